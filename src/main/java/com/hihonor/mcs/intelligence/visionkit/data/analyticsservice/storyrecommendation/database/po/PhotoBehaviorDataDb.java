package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

/**
 * Row of PhotoBehaviorData: how the user treats one photo (edits, shares, views, zooms, last view,
 * favourite) and its beauty score.
 */
public class PhotoBehaviorDataDb {
    public String localId;

    public String hash;

    public String path;

    public int edit;

    public int share;

    public int expo;

    public int expoEffective;

    public int enlarge;

    public long lastExpo;

    public boolean isFav;

    public float beautyScore;
}
