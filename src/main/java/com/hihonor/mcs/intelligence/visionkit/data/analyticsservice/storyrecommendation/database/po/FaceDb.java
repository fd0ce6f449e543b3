package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

/**
 * Row of Face: a face in a photo, where it is, who it is (tagId), age, gender and portrait score.
 */
public class FaceDb {
    public int _id;

    public String localId;

    public String hash;

    public String path;

    public int localFaceId;

    public float conf;

    public float coordinateX;

    public float coordinateY;

    public float height;

    public float width;

    public int gender;

    public int age;

    public String tagId;

    public float portraitScore;
}
