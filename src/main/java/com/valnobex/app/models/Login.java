/*
 * Plain mutable holder with no checks. ListAgentsAdvertsAdapter rebuilds it with Gson from the
 * JSON stored under the "login" setting, and hands it to the contact and phone dialogs.
 */
package com.valnobex.app.models;

/**
 * The signed-in user with the counts of favourites and alerts.
 */
public class Login {

    private String name;
    private String email;
    /**
     * These are plain ints, so a count missing from the stored JSON reads as 0.
     */
    private int favAdNumber;
    private int alertsNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getFavAdNumber() {
        return favAdNumber;
    }

    public void setFavAdNumber(int favAdNumber) {
        this.favAdNumber = favAdNumber;
    }

    public int getAlertsNumber() {
        return alertsNumber;
    }

    public void setAlertsNumber(int alertsNumber) {
        this.alertsNumber = alertsNumber;
    }

}
