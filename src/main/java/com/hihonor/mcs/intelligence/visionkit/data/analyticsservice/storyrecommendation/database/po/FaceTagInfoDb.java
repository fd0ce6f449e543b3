package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

/**
 * Row of FaceTagInfo: a person's group, relation to the user and name.
 */
public class FaceTagInfoDb {
    public String tagId;

    public String groupTag;

    public String relation;

    public String name;
}
