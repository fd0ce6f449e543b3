/*
 * Declares storage calls for CentralPersonDb rows: batch insert and batch delete by list, plus
 * nukeTable for the whole table.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.CentralPersonDb;

import java.util.List;

/**
 * Access to CentralPerson.
 */
public interface CentralPersonDao {
    void insertCentralPerson(List<CentralPersonDb> centralPersonPoList);

    void deleteCentralPerson(List<CentralPersonDb> centralPersonPoList);

    void nukeTable();
}
