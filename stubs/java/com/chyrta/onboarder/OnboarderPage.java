package com.chyrta.onboarder;

/**
 * Stand-in for OnboarderPage (com.chyrta.onboarder), a library no registry serves. One page of an
 * OnboarderActivity: title, description, image (a drawable resource) and the colours (colour
 * resource ids) and description text size (sp) it is shown with.
 */
public class OnboarderPage {

    private final String title;
    private final String description;
    private final int imageResourceId;
    private int backgroundColor = android.R.color.white;
    private int titleColor = android.R.color.black;
    private int descriptionColor = android.R.color.black;
    private int descriptionTextSize = 16;

    public OnboarderPage(String title, String description, int imageResourceId) {
        this.title = title;
        this.description = description;
        this.imageResourceId = imageResourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionTextSize(int descriptionTextSize) {
        this.descriptionTextSize = descriptionTextSize;
    }

    public int getDescriptionTextSize() {
        return descriptionTextSize;
    }
}
