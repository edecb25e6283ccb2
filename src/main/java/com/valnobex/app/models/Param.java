package com.valnobex.app.models;

/**
 * One setting of a paid service: a text, an image URL or a colour, by type.
 */
public class Param {

    private String name;
    private String type;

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

}
