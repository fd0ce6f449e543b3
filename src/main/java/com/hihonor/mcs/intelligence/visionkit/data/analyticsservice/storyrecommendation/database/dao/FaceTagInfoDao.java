/*
 * Declares storage calls for FaceTagInfoDb rows: a batch insert, a single-row delete, clearing all
 * rows, and lookup of one row by tagId.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;

import java.util.List;

/**
 * Access to FaceTagInfo.
 */
public interface FaceTagInfoDao {
    void insertFaceTagInfoList(List<FaceTagInfoDb> faceTagInfoDbList);

    void deleteFaceTagInfo(FaceTagInfoDb faceTagInfoDb);

    void deleteAll();

    FaceTagInfoDb queryPerson(String tagId);
}
