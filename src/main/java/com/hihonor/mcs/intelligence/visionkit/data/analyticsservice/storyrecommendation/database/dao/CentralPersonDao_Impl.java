/*
 * Stores and removes CentralPerson rows, each a tagId with a floating-point centralPersonRank,
 * through Room on the RoomDatabase passed to the constructor. The constructor builds one insert
 * adapter, one delete adapter and one shared whole-table delete statement, and the three DAO
 * methods only run them. Each method first asserts it is not inside a suspending transaction. It
 * then wraps its work in a transaction that commits only if the step finishes without throwing.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.CentralPersonDb;

import java.util.List;

public final class CentralPersonDao_Impl implements CentralPersonDao {
    private final EntityDeletionOrUpdateAdapter<CentralPersonDb> __deletionAdapterOfCentralPersonDb;

    private final EntityInsertionAdapter<CentralPersonDb> __insertionAdapterOfCentralPersonDb;

    private final RoomDatabase __db;

    private final SharedSQLiteStatement __preparedStmtOfNukeTable;

    public CentralPersonDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // A row that conflicts with an existing one on a unique key replaces it instead of raising
        // an error.
        this.__insertionAdapterOfCentralPersonDb =
                new EntityInsertionAdapter<CentralPersonDb>(__db) {
                    @Override
                    public String createQuery() {
                        return "INSERT OR REPLACE INTO `CentralPerson` (`tagId`,`centralPersonRank`)"
                                + " VALUES (?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, CentralPersonDb value) {
                        // A null tagId is bound as SQL NULL, and the rank field is written to the
                        // centralPersonRank column.
                        if (value.tagId == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.tagId);
                        }
                        stmt.bindDouble(2, value.rank);
                    }
                };
        // Rows are matched by tagId equality, and since NULL = NULL is never true in SQL, an
        // object with a null tagId deletes nothing.
        this.__deletionAdapterOfCentralPersonDb =
                new EntityDeletionOrUpdateAdapter<CentralPersonDb>(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM `CentralPerson` WHERE `tagId` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, CentralPersonDb value) {
                        if (value.tagId == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.tagId);
                        }
                    }
                };
        this.__preparedStmtOfNukeTable =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM CentralPerson";
                    }
                };
    }

    @Override
    public void insertCentralPerson(List<CentralPersonDb> centralPersonPoList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If any row in the list fails, the exception skips setTransactionSuccessful and
            // endTransaction rolls back the whole batch, so the list is stored all or nothing.
            this.__insertionAdapterOfCentralPersonDb.insert(centralPersonPoList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteCentralPerson(List<CentralPersonDb> centralPersonPoList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfCentralPersonDb.handleMultiple(centralPersonPoList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void nukeTable() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is compiled once and reused, so it is released in the finally block
        // after endTransaction; that way the next caller can acquire it even when the delete
        // throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfNukeTable.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfNukeTable.release(_stmt);
        }
    }
}
