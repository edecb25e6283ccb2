/*
 * Holds an agency's id, name, web URL, logo URL and address, plus two boolean flags, showAddress
 * and showWebUrl, that are stored beside the address and web URL. The class only stores these
 * values, and the flags are false until set.
 */
package com.valnobex.app.models;

public class Agency {

    private String id;
    private String name;
    private String urlAgency;
    private String urlLogoAgency;
    private String address;
    /**
     * Stored separately from address and never checked against it, so the flag can be true while
     * address is null.
     */
    private boolean showAddress;
    /**
     * Kept independently of urlAgency; nothing here links the flag to whether a URL is present.
     */
    private boolean showWebUrl;

    public boolean isShowWebUrl() {
        return showWebUrl;
    }

    public void setShowWebUrl(boolean showWebUrl) {
        this.showWebUrl = showWebUrl;
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUrlLogoAgency() {
        return urlLogoAgency;
    }

    public void setUrlLogoAgency(String urlLogoAgency) {
        this.urlLogoAgency = urlLogoAgency;
    }

    public String getUrlAgency() {
        return urlAgency;
    }

    public void setUrlAgency(String urlAgency) {
        this.urlAgency = urlAgency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
