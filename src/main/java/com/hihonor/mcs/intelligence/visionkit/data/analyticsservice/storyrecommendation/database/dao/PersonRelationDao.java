/*
 * Declares storage calls for PersonRelationDb rows: batch insert and batch delete by list, plus
 * two whole-table calls, nukeTable and deleteAll.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonRelationDb;

import java.util.List;

/**
 * Access to PersonRelation.
 */
public interface PersonRelationDao {
    void insertPersonRelation(List<PersonRelationDb> list);

    void deletePersonRelation(List<PersonRelationDb> list);

    void nukeTable();

    void deleteAll();
}
