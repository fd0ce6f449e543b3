/*
 * Declares storage calls for PhotoBehaviorDataDb rows, which can be removed by list, by hash or
 * all at once; a single row is looked up by its hash string.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;

import java.util.List;

/**
 * Access to PhotoBehaviorData.
 */
public interface PhotoBehaviorDataDao {
    void insertPhotoBehaviorDataList(List<PhotoBehaviorDataDb> list);

    void deletePhotoBehaviorDataList(List<PhotoBehaviorDataDb> list);

    void deletePhotoBehaviorDataByHash(String hash);

    void deleteAll();

    PhotoBehaviorDataDb queryPhotoBehavior(String hash);
}
