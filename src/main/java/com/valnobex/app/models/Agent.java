/*
 * Plain holder for an agent's details. Each field is a String, set and read only through its
 * accessors with no checks, so it stays null until its setter runs, and a setter stores null or
 * empty text as given.
 */
package com.valnobex.app.models;

/**
 * An agent of the agency that publishes an advert.
 */
public class Agent {

    /**
     * The id is kept as text, not as a number.
     */
    private String id;
    private String name;
    private String urlPhoto;
    private String mail;
    private String phone;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
