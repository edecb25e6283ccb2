/*
 * Mutable holder for the details of a new account, all kept as strings with plain accessors. No
 * field is checked for format, presence or length.
 */
package com.valnobex.app.models;

/**
 * A new private account as it is sent to sign up.
 */
public class Register {

    /**
     * The account type is a free string, and nothing here limits its values.
     */
    private String type;
    private String email;
    private String pwd;
    private String name;
    /**
     * Only the identifier of the location is carried, not a Location object.
     */
    private String locationId;
    private String phone;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
