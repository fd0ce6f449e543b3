package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

/**
 * Row of Label: how the user treats photos of a label (edits, shares, effective views, zooms,
 * favourites).
 */
public class LabelDb {
    public int labelId;

    public int labelType;

    public int edit;

    public int share;

    public int expoEffective;

    public int enlarge;

    public int fav;
}
