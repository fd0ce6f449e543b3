/*
 * Room data-access implementation for the PersonRelation table. Each write method opens its own
 * transaction on the shared RoomDatabase and runs one adapter or prepared statement inside it. It
 * marks the transaction successful only after that work returns, so an exception leaves it rolled
 * back. Inserts and deletes go through entity adapters built once in the constructor. Clearing the
 * table reuses one shared DELETE statement.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonRelationDb;

import java.util.List;

public final class PersonRelationDao_Impl implements PersonRelationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PersonRelationDb> __insertionAdapterOfPersonRelationDb;

  private final EntityDeletionOrUpdateAdapter<PersonRelationDb> __deletionAdapterOfPersonRelationDb;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public PersonRelationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonRelationDb = new EntityInsertionAdapter<PersonRelationDb>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an _id of 0 as NULL, so a new object is not stored under id 0. Under
        // OR REPLACE, a row that conflicts with an existing unique key is overwritten instead of
        // failing.
        return "INSERT OR REPLACE INTO `PersonRelation` (`_id`,`source`,`target`,`close`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonRelationDb value) {
        stmt.bindLong(1, value._id);
        // A null source or target is written as SQL NULL rather than passed to bindString.
        if (value.source == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.source);
        }
        if (value.target == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.target);
        }
        stmt.bindDouble(4, value.close);
      }
    };
    this.__deletionAdapterOfPersonRelationDb = new EntityDeletionOrUpdateAdapter<PersonRelationDb>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PersonRelation` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonRelationDb value) {
        // Rows are matched only by _id; source, target and close are ignored. An object carrying a
        // given _id removes whatever row holds that id.
        stmt.bindLong(1, value._id);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PersonRelation";
        return _query;
      }
    };
  }

  @Override
  public void insertPersonRelation(final List<PersonRelationDb> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPersonRelationDb.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePersonRelation(final List<PersonRelationDb> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per element. The surrounding transaction
      // makes the whole list succeed or fail together.
      __deletionAdapterOfPersonRelationDb.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is returned for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Runs the same shared DELETE as nukeTable, removing every row.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }
}
