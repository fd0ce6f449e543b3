package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

/**
 * Row of CentralPerson: a person (face tag) and how central it is to the user's photos.
 */
public class CentralPersonDb {
    public String tagId;

    public float rank;
}
