/*
 * Declares storage calls for FaceDb rows: batch insert and delete, clearing all rows, lookup of
 * faces by hash, and two counts returned as boxed Integers.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;

import java.util.List;

/**
 * Access to Face.
 */
public interface FaceDao {
    void insertFace(List<FaceDb> faceDbList);

    void deleteFace(List<FaceDb> faceDbList);

    void deleteAll();

    List<FaceDb> queryFaces(String hash);

    Integer getHashCount();

    Integer queryValidAgeNum(String tagId);
}
