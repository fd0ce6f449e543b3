/*
 * Stores Label rows, each an integer labelId with six integer attributes (labelType, edit, share,
 * expoEffective, enlarge, fav), and reads one back by labelId through Room. The constructor sets
 * up an insert adapter, a labelId-based delete adapter and a reusable whole-table delete
 * statement. The write methods run inside a transaction that commits only when the step completes.
 * queryLabel uses a pooled RoomSQLiteQuery that is released after its cursor is closed.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;

import java.util.List;

public final class LabelDao_Impl implements LabelDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LabelDb> __insertionAdapterOfLabelDb;

    private final EntityDeletionOrUpdateAdapter<LabelDb> __deletionAdapterOfLabelDb;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LabelDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // On a unique-key conflict the existing row is replaced, so the most recently inserted
        // values win.
        this.__insertionAdapterOfLabelDb =
                new EntityInsertionAdapter<LabelDb>(__db) {
                    @Override
                    public String createQuery() {
                        return "INSERT OR REPLACE INTO `Label` (`labelId`,`labelType`,`edit`,`share`,`expoEffective`,`enlarge`,`fav`) VALUES (?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, LabelDb value) {
                        // All seven fields are ints widened to long for binding in the column
                        // order of createQuery, and there are no nulls to handle.
                        stmt.bindLong(1, value.labelId);
                        stmt.bindLong(2, value.labelType);
                        stmt.bindLong(3, value.edit);
                        stmt.bindLong(4, value.share);
                        stmt.bindLong(5, value.expoEffective);
                        stmt.bindLong(6, value.enlarge);
                        stmt.bindLong(7, value.fav);
                    }
                };
        this.__deletionAdapterOfLabelDb =
                new EntityDeletionOrUpdateAdapter<LabelDb>(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM `Label` WHERE `labelId` = ?";
                    }

                    // Only labelId is bound, so the six attribute fields of the passed LabelDb
                    // play no part in which row is deleted.
                    @Override
                    public void bind(SupportSQLiteStatement stmt, LabelDb value) {
                        stmt.bindLong(1, value.labelId);
                    }
                };
        this.__preparedStmtOfDeleteAll =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM Label";
                    }
                };
    }

    @Override
    public void insertLabelList(List<LabelDb> labelDbList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If any label fails to insert, setTransactionSuccessful is skipped and endTransaction
            // rolls back the whole list.
            this.__insertionAdapterOfLabelDb.insert(labelDbList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteLabel(LabelDb labelDb) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Deletes the row matching labelDb.labelId, and if none matches, the transaction still
            // commits with nothing changed.
            this.__deletionAdapterOfLabelDb.handle(labelDb);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally after
        // it, so it returns for reuse even when the delete throws.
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
    public LabelDb queryLabel(int labelId) {
        LabelDb _result;
        String _sql = "SELECT * FROM Label WHERE labelId = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // labelId is a primitive int, so unlike the string lookups no null branch is needed.
        _statement.bindLong(1, labelId);
        this.__db.assertNotSuspendingTransaction();
        // The false argument takes the cursor as returned rather than a copy, and null means the
        // query has no cancellation signal.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "labelId");
            int _cursorIndexOfLabelType = CursorUtil.getColumnIndexOrThrow(_cursor, "labelType");
            int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "edit");
            int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
            int _cursorIndexOfExpoEffective =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "expoEffective");
            int _cursorIndexOfEnlarge = CursorUtil.getColumnIndexOrThrow(_cursor, "enlarge");
            int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
            // Only the first matching row is mapped, and an unknown labelId yields null, so
            // callers must check before using the result.
            if (_cursor.moveToFirst()) {
                _result = new LabelDb();
                _result.labelId = _cursor.getInt(_cursorIndexOfLabelId);
                _result.labelType = _cursor.getInt(_cursorIndexOfLabelType);
                _result.edit = _cursor.getInt(_cursorIndexOfEdit);
                _result.share = _cursor.getInt(_cursorIndexOfShare);
                _result.expoEffective = _cursor.getInt(_cursorIndexOfExpoEffective);
                _result.enlarge = _cursor.getInt(_cursorIndexOfEnlarge);
                _result.fav = _cursor.getInt(_cursorIndexOfFav);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor first and then releasing the query returns the statement to
            // Room's pool.
            _cursor.close();
            _statement.release();
        }
    }
}
