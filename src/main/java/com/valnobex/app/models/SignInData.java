/*
 * Holds three TypeResultData lists and an int level for sign-in data, with no logic. The lists
 * stay null until their setters run and are returned by reference, and level reads 0 until set.
 */
package com.valnobex.app.models;

import java.util.ArrayList;

public class SignInData {

    private ArrayList<TypeResultData> agencyTypes;
    private ArrayList<TypeResultData> locs;
    /**
     * The field name and both accessors share this exact spelling, so all three must change
     * together.
     */
    private ArrayList<TypeResultData> recommnedations;
    private int level;

    public ArrayList<TypeResultData> getRecommnedations() {
        return recommnedations;
    }

    public void setRecommnedations(ArrayList<TypeResultData> recommnedations) {
        this.recommnedations = recommnedations;
    }

    public ArrayList<TypeResultData> getAgencyTypes() {
        return agencyTypes;
    }

    public void setAgencyTypes(ArrayList<TypeResultData> agencyTypes) {
        this.agencyTypes = agencyTypes;
    }

    public ArrayList<TypeResultData> getLocs() {
        return locs;
    }

    public void setLocs(ArrayList<TypeResultData> locs) {
        this.locs = locs;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


}
