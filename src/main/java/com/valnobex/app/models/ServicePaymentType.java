/*
 * Describes a paid service by its id, name and type, plus a list of Param settings. The list is
 * stored and returned as the same reference, so changes made through getSettings show in this
 * object.
 */
package com.valnobex.app.models;

import java.util.ArrayList;

/**
 * A paid service that adverts can carry, with its settings.
 */
public class ServicePaymentType {

    private String id;
    private String name;
    private String type;
    /**
     * This is null until setSettings is called, so null and an empty list are different states
     * here.
     */
    private ArrayList<Param> settings;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Param> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<Param> settings) {
        this.settings = settings;
    }

}
