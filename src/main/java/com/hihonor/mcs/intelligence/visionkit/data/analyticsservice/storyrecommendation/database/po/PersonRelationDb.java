package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

/**
 * Row of PersonRelation: how close two persons are.
 */
public class PersonRelationDb {
    public int _id;

    public String source;

    public String target;

    public float close;
}
