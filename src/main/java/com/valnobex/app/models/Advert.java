/*
 * Holds one advert's data as fields with plain getters and setters, and has no logic or
 * validation. Most values, including price, rooms, baths and built area, are kept as strings, so
 * any parsing or formatting is done by callers. An advert can nest further Advert objects in
 * propertyTypes, and it refers to an Agency and a list of Agent objects. Lists are stored and
 * returned by reference, so changing a returned list also changes the advert.
 */
package com.valnobex.app.models;

import java.util.ArrayList;

public class Advert {
    /**
     * Being an int, it reads 0 until a value is set.
     */
    private int idCustomer; // id cliente del anuncio
    private String urlValnobex;
    private String idAdvertDevelopment;
    private String idAdvert;
    private String title;
    private String subtitle;
    private String price;
    private String urlMainImage;
    private String rooms;
    private String baths;
    private String areaBuilt;
    private ArrayList<String> imagesList;
    private String location;
    private String description;
    private String address;
    /**
     * Kept exactly as given, as strings. No count or order is checked here.
     */
    private ArrayList<String> coordenate;
    private String urlLogoAgency;
    private String price2;  //Información adicional del precio, para el caso de alquiler (Mensual / anual)
    private String pricePerUnit;    //Precio por m2/hectarea
    /**
     * Set independently of imagesList, so it can differ from imagesList.size().
     */
    private int picsNumber; //Numero total de imagenes asociadas al anuncio
    private String highlightType;   //Canal de promocion (destacado, lujo, top100, etc)
    private String urlMarker;   // imagen a mostrar si la promocion va al marker
    private String propertyType;    //Tipo de inmueble
    private String referenceNumber; // Referencia del anuncio
    private Agency agency;
    private ArrayList<String> specifications;
    /**
     * Read through isDevelopment() and written through setIsDevelopment(). It is false until set.
     */
    private boolean isDevelopment;
    /**
     * Nests adverts of this same type, so a tree of any depth can be built. Nothing here stops a
     * list from containing its own advert.
     */
    private ArrayList<Advert> propertyTypes;
    private ArrayList<Agent> agents;
    private String updated;
    private ArrayList<String> adCharacteristics;
    /**
     * Public, unlike the other fields, so it can be changed directly as well as through
     * setPaymentAd. isPaymentAd reads the same field.
     */
    public boolean paymentAd;
    private ArrayList<String> serviceTypeIds;//Ids de servicios consultados por el anuncio en tiempo real
    private String distanceTocenter; //Distancia del anuncio calculada respecto al centro activo para anuncios obtenidos por geolocalización



    public String getUrlValnobex() {
        return urlValnobex;
    }

    public void setUrlValnobex(String urlValnobex) {
        this.urlValnobex = urlValnobex;
    }

    public int getIdCustomer() {
        return idCustomer;
    }

    public void setIdCustomer(int idCustomer) {
        this.idCustomer = idCustomer;
    }

    public String getIdAdvert() {
        return idAdvert;
    }

    public void setIdAdvert(String idAdvert) {
        this.idAdvert = idAdvert;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrlMainImage() {
        return urlMainImage;
    }

    public void setUrlMainImage(String urlMainImage) {
        this.urlMainImage = urlMainImage;
    }

    public String getBaths() {
        return baths;
    }

    public void setBaths(String baths) {
        this.baths = baths;
    }

    public ArrayList<String> getCoordenate() {
        return coordenate;
    }

    public void setCoordenate(ArrayList<String> coordenate) {
        this.coordenate = coordenate;
    }

    public String getRooms() {
        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public String getAreaBuilt() {
        return areaBuilt;
    }

    public void setAreaBuilt(String areaBuilt) {
        this.areaBuilt = areaBuilt;
    }

    public ArrayList<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(ArrayList<String> imagesList) {
        this.imagesList = imagesList;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }



    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlLogoAgency() {
        return urlLogoAgency;
    }

    public void setUrlLogoAgency(String urlLogoAgency) {
        this.urlLogoAgency = urlLogoAgency;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    /**
     * Returns the stored count and does not compute it from imagesList.
     */
    public int getPicsNumber() {
        return picsNumber;
    }

    public void setPicsNumber(int picsNumber) {
        this.picsNumber = picsNumber;
    }

    public String getPricePerUnit() {
        return pricePerUnit;
    }

    public void setPricePerUnit(String pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    public String getHighlightType() {
        return highlightType;
    }

    public void setHighlightType(String highlightType) {
        this.highlightType = highlightType;
    }

    /**
     * Note the accessor pair: this getter is isDevelopment(), while the setter is
     * setIsDevelopment().
     */
    public boolean isDevelopment() {
        return this.isDevelopment;
    }

    public void setIsDevelopment(boolean isDevelopment) {
        this.isDevelopment = isDevelopment;
    }

    /**
     * Returns the live list, so adding to it adds nested adverts to this advert.
     */
    public ArrayList<Advert> getPropertyTypes() {
        return propertyTypes;
    }

    public void setPropertyTypes(ArrayList<Advert> propertyTypes) {
        this.propertyTypes = propertyTypes;
    }

    public String getIdAdvertDevelopment() {
        return idAdvertDevelopment;
    }

    public void setIdAdvertDevelopment(String idAdvertDevelopment) {
        this.idAdvertDevelopment = idAdvertDevelopment;
    }

    public ArrayList<String> getAdCharacteristics() {
        return adCharacteristics;
    }

    public void setAdCharacteristics(ArrayList<String> adCharacteristics) {
        this.adCharacteristics = adCharacteristics;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public ArrayList<Agent> getAgents() {
        return agents;
    }

    public void setAgents(ArrayList<Agent> agents) {
        this.agents = agents;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<String> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(ArrayList<String> specifications) {
        this.specifications = specifications;
    }

    public Agency getAgency() {
        return agency;
    }

    public void setAgency(Agency agency) {
        this.agency = agency;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getUrlMarker() {
        return urlMarker;
    }

    public void setUrlMarker(String urlMarker) {
        this.urlMarker = urlMarker;
    }

    /**
     * Returns the public paymentAd field, so a direct write to that field shows up here.
     */
    public boolean isPaymentAd() {
        return paymentAd;
    }

    public void setPaymentAd(boolean paymentAd) {
        this.paymentAd = paymentAd;
    }

    public ArrayList<String> getServiceTypeIds() {
        return serviceTypeIds;
    }

    public void setServiceTypeIds(ArrayList<String> serviceTypeIds) {
        this.serviceTypeIds = serviceTypeIds;
    }

    public String getDistanceTocenter() {
        return distanceTocenter;
    }

    /**
     * Stores the string as given. No distance is calculated in this class.
     */
    public void setDistanceTocenter(String distanceTocenter) {
        this.distanceTocenter = distanceTocenter;
    }
}
