/*
 * Mutable holder for one alert's criteria, filled through setters and read through getters. No
 * method checks or converts a field, and none links one field to another. Rooms, prices and
 * surfaces are kept as text. The location can be described at once by text, four levels, a list of
 * ids, a list of LatLng points and a PointSearch, and nothing here chooses among them.
 */
package com.valnobex.app.models;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

/**
 * The criteria of an alert as they are sent to be saved.
 */
public class CreateAlert {

    private String name;
    private String operationType;
    /**
     * operationType and operationTypeId are separate fields; setting one does not update the
     * other.
     */
    private String operationTypeId;
    private String locationText;
    private String locationLevel1;
    private String locationLevel2;
    private String locationLevel3;
    /**
     * The four location levels are separate Strings, and a level left unset stays null.
     */
    private String locationLevel4;
    private String rooms;
    private String bathrooms;
    /**
     * The price and surface bounds are text. Nothing here parses them or checks that the minimum
     * is below the maximum, and an empty bound stays as given.
     */
    private String priceMin;
    private String priceMax;
    private String surfaceMin;
    private String surfaceMax;
    /**
     * propertyType and propertyTypeId, like propertySubtype and propertySubtypeId, are independent
     * lists; nothing keeps their lengths or their order matched.
     */
    private ArrayList<String> propertyType;
    private ArrayList<String> propertyTypeId;
    private ArrayList<String> propertySubtype;
    private ArrayList<String> propertySubtypeId;
    private ArrayList<String> locationIds;
    /**
     * LatLng values are immutable, but the list that holds them belongs to the caller, so adding a
     * point to it later changes this alert.
     */
    private ArrayList<LatLng> polyLoc;
    private PointSearch pointSearch;
    private String valorLocalizacion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationTypeId() {
        return operationTypeId;
    }

    public void setOperationTypeId(String operationTypeId) {
        this.operationTypeId = operationTypeId;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getLocationLevel1() {
        return locationLevel1;
    }

    public void setLocationLevel1(String locationLevel1) {
        this.locationLevel1 = locationLevel1;
    }

    public String getLocationLevel2() {
        return locationLevel2;
    }

    public void setLocationLevel2(String locationLevel2) {
        this.locationLevel2 = locationLevel2;
    }

    public String getLocationLevel3() {
        return locationLevel3;
    }

    public void setLocationLevel3(String locationLevel3) {
        this.locationLevel3 = locationLevel3;
    }

    public String getLocationLevel4() {
        return locationLevel4;
    }

    public void setLocationLevel4(String locationLevel4) {
        this.locationLevel4 = locationLevel4;
    }

    public String getRooms() {
        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public String getBathrooms() {
        return bathrooms;
    }

    public void setBathrooms(String bathrooms) {
        this.bathrooms = bathrooms;
    }

    public String getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(String priceMin) {
        this.priceMin = priceMin;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }

    public String getSurfaceMin() {
        return surfaceMin;
    }

    public void setSurfaceMin(String surfaceMin) {
        this.surfaceMin = surfaceMin;
    }

    public String getSurfaceMax() {
        return surfaceMax;
    }

    public void setSurfaceMax(String surfaceMax) {
        this.surfaceMax = surfaceMax;
    }

    public ArrayList<String> getPropertyType() {
        return propertyType;
    }

    /**
     * The setter keeps the caller's list, not a copy, and the getter hands back that same list, so
     * editing either one changes the alert; null is stored as given.
     */
    public void setPropertyType(ArrayList<String> propertyType) {
        this.propertyType = propertyType;
    }

    public ArrayList<String> getPropertyTypeId() {
        return propertyTypeId;
    }

    public void setPropertyTypeId(ArrayList<String> propertyTypeId) {
        this.propertyTypeId = propertyTypeId;
    }

    public ArrayList<String> getPropertySubtype() {
        return propertySubtype;
    }

    public void setPropertySubtype(ArrayList<String> propertySubtype) {
        this.propertySubtype = propertySubtype;
    }

    public ArrayList<String> getPropertySubtypeId() {
        return propertySubtypeId;
    }

    public void setPropertySubtypeId(ArrayList<String> propertySubtypeId) {
        this.propertySubtypeId = propertySubtypeId;
    }

    public ArrayList<String> getLocationIds() {
        return locationIds;
    }

    /**
     * Like the other lists, locationIds is null until it is set, so callers reading it must allow
     * for that.
     */
    public void setLocationIds(ArrayList<String> locationIds) {
        this.locationIds = locationIds;
    }

    public ArrayList<LatLng> getPolyLoc() {
        return polyLoc;
    }

    public void setPolyLoc(ArrayList<LatLng> polyLoc) {
        this.polyLoc = polyLoc;
    }

    public PointSearch getPointSearch() {
        return pointSearch;
    }

    /**
     * The PointSearch is kept by reference, like the lists.
     */
    public void setPointSearch(PointSearch pointSearch) {
        this.pointSearch = pointSearch;
    }

    public void setValorLocalizacion(String valorLocalizacion) {
        this.valorLocalizacion = valorLocalizacion;
    }

}
