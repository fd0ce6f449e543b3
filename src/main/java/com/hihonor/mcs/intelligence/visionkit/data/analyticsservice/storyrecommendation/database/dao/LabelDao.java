/*
 * Declares storage calls for LabelDb rows: batch insert, single-row delete, clearing all rows, and
 * lookup of one row by its int labelId.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;

import java.util.List;

/**
 * Access to Label.
 */
public interface LabelDao {
    void insertLabelList(List<LabelDb> labelDbList);

    void deleteLabel(LabelDb labelDb);

    void deleteAll();

    LabelDb queryLabel(int labelId);
}
