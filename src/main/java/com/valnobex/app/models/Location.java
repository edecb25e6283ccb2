package com.valnobex.app.models;

/**
 * A location as shown to the user, with the value the listing filters on, or a point.
 */
public class Location {

    private String name;
    private String value;
    private PointSearch pointSearch;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public PointSearch getPointSearch() {
        return pointSearch;
    }

    public void setPointSearch(PointSearch pointSearch) {
        this.pointSearch = pointSearch;
    }

}
