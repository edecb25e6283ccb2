/*
 * Pairs an int level, which is 0 until set, with a list of TypeResultData entries stored and
 * returned by reference.
 */
package com.valnobex.app.models;

import java.util.ArrayList;

public class LocDataLevel {

    private int level;
    private ArrayList<TypeResultData> locs;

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
