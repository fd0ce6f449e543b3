/*
 * Stores FaceTagInfo rows, each a tagId with groupTag, relation and name strings, and supports
 * batch insert, single delete, full clear and lookup by tagId through Room. The constructor
 * prepares an insert adapter, a tagId-based delete adapter and a reusable whole-table delete. The
 * write methods run these inside transactions that roll back on exceptions. queryPerson reads back
 * at most one row by tagId.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;

import java.util.List;

public final class FaceTagInfoDao_Impl implements FaceTagInfoDao {
    private final EntityDeletionOrUpdateAdapter<FaceTagInfoDb> __deletionAdapterOfFaceTagInfoDb;

    private final EntityInsertionAdapter<FaceTagInfoDb> __insertionAdapterOfFaceTagInfoDb;

    private final RoomDatabase __db;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FaceTagInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // A row that conflicts on a unique key replaces the stored one instead of raising an
        // error, so re-inserting with the same key overwrites the earlier values.
        this.__insertionAdapterOfFaceTagInfoDb =
                new EntityInsertionAdapter<FaceTagInfoDb>(__db) {
                    @Override
                    public String createQuery() {
                        return "INSERT OR REPLACE INTO `FaceTagInfo` (`tagId`,`groupTag`,`relation`,`name`) VALUES (?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, FaceTagInfoDb value) {
                        // Each of the four strings may be null and is then bound as SQL NULL, and
                        // index order follows the column list in createQuery.
                        if (value.tagId == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.tagId);
                        }
                        if (value.groupTag == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.groupTag);
                        }
                        if (value.relation == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.relation);
                        }
                        if (value.name == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.name);
                        }
                    }
                };
        this.__deletionAdapterOfFaceTagInfoDb =
                new EntityDeletionOrUpdateAdapter<FaceTagInfoDb>(__db) {
                    @Override
                    public String createQuery() {
                        // Deletion matches only on tagId, so a null tagId deletes nothing because
                        // NULL = NULL is not true in SQL.
                        return "DELETE FROM `FaceTagInfo` WHERE `tagId` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, FaceTagInfoDb value) {
                        if (value.tagId == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.tagId);
                        }
                    }
                };
        this.__preparedStmtOfDeleteAll =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM FaceTagInfo";
                    }
                };
    }

    @Override
    public void insertFaceTagInfoList(List<FaceTagInfoDb> faceTagInfoDbList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The list is inserted inside one transaction, so if any element throws, nothing from
            // the list is kept.
            this.__insertionAdapterOfFaceTagInfoDb.insert(faceTagInfoDbList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteFaceTagInfo(FaceTagInfoDb faceTagInfoDb) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle deletes the single passed object, and the transaction commits only when
            // handle returns without throwing.
            this.__deletionAdapterOfFaceTagInfoDb.handle(faceTagInfoDb);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after it ends,
        // so the shared statement is returned even if the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public FaceTagInfoDb queryPerson(String tagId) {
        FaceTagInfoDb _result;
        // A null tagId is bound as NULL and matches no row, so the method returns null.
        String _sql = "SELECT * FROM FaceTagInfo WHERE tagId = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tagId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tagId);
        }
        this.__db.assertNotSuspendingTransaction();
        // The false argument requests the cursor directly rather than a copied one, and null
        // passes no cancellation signal.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Indexes are resolved by column name, so the mapping holds whatever order SELECT *
            // returns; a missing column throws.
            int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
            int _cursorIndexOfGroupTag = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTag");
            int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // Only the first row is read, and with no ORDER BY, which row comes first among
            // several matches is up to SQLite. No match returns null.
            if (_cursor.moveToFirst()) {
                _result = new FaceTagInfoDb();
                _result.tagId = _cursor.getString(_cursorIndexOfTagId);
                _result.groupTag = _cursor.getString(_cursorIndexOfGroupTag);
                _result.relation = _cursor.getString(_cursorIndexOfRelation);
                _result.name = _cursor.getString(_cursorIndexOfName);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The pooled query goes back after the cursor is closed and must not be used after
            // release.
            _statement.release();
        }
    }
}
