/*
 * Persists detected faces in the Face table and answers three read queries over them through Room.
 * The constructor prepares an insert adapter, an _id-based delete adapter and a reusable DELETE
 * FROM Face statement, and the write methods run these inside a transaction that rolls back on any
 * exception. Each read method takes a pooled RoomSQLiteQuery, binds its argument, runs it on the
 * database and releases both cursor and query in a finally block. queryFaces maps every column
 * back into FaceDb objects, while getHashCount and queryValidAgeNum read a single count from the
 * first row.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;

import java.util.ArrayList;
import java.util.List;

public final class FaceDao_Impl implements FaceDao {
    private final EntityDeletionOrUpdateAdapter<FaceDb> __deletionAdapterOfFaceDb;

    private final EntityInsertionAdapter<FaceDb> __insertionAdapterOfFaceDb;

    private final RoomDatabase __db;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FaceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Conflicting rows are replaced rather than rejected. nullif turns a bound _id of 0 into
        // NULL and passes other values through, e.g. 0 becomes NULL and 17 stays 17; what a NULL
        // _id becomes is left to the table definition.
        this.__insertionAdapterOfFaceDb =
                new EntityInsertionAdapter<FaceDb>(__db) {
                    @Override
                    public String createQuery() {
                        return "INSERT OR REPLACE INTO `Face` (`_id`,`localId`,`hash`,`path`,`localFaceId`,`conf`,`coordinateX`,`coordinateY`,`height`,`width`,`gender`,`age`,`tagId`,`portraitScore`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, FaceDb value) {
                        // Parameter indexes follow the column list in createQuery one to one, so
                        // adding or reordering a column means changing both together.
                        stmt.bindLong(1, value._id);
                        if (value.localId == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.localId);
                        }
                        if (value.hash == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.hash);
                        }
                        if (value.path == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.path);
                        }
                        stmt.bindLong(5, value.localFaceId);
                        // Values bound here with bindDouble are read back with getFloat in
                        // queryFaces.
                        stmt.bindDouble(6, value.conf);
                        stmt.bindDouble(7, value.coordinateX);
                        stmt.bindDouble(8, value.coordinateY);
                        stmt.bindDouble(9, value.height);
                        stmt.bindDouble(10, value.width);
                        stmt.bindLong(11, value.gender);
                        stmt.bindLong(12, value.age);
                        if (value.tagId == null) {
                            stmt.bindNull(13);
                        } else {
                            stmt.bindString(13, value.tagId);
                        }
                        stmt.bindDouble(14, value.portraitScore);
                    }
                };
        this.__deletionAdapterOfFaceDb =
                new EntityDeletionOrUpdateAdapter<FaceDb>(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM `Face` WHERE `_id` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, FaceDb value) {
                        // Only _id is bound, so the other fields of the passed FaceDb have no
                        // effect on which row is deleted.
                        stmt.bindLong(1, value._id);
                    }
                };
        this.__preparedStmtOfDeleteAll =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM Face";
                    }
                };
    }

    @Override
    public void insertFace(List<FaceDb> faceDbList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If any element fails to insert, setTransactionSuccessful is skipped and
            // endTransaction rolls back every row of the list.
            this.__insertionAdapterOfFaceDb.insert(faceDbList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteFace(List<FaceDb> faceDbList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete once per element, and all deletions commit together
            // or are rolled back together if one throws.
            this.__deletionAdapterOfFaceDb.handleMultiple(faceDbList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it returns for reuse even when the delete fails.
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
    public List<FaceDb> queryFaces(String hash) {
        // hash is compared with =, so a null argument is bound as NULL and matches no row, giving
        // an empty list rather than the faces with a null hash.
        String _sql = "SELECT * FROM Face WHERE hash = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (hash == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, hash);
        }
        this.__db.assertNotSuspendingTransaction();
        // The false argument asks DBUtil for the cursor itself rather than a copy, and null means
        // no cancellation signal.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indexes are looked up once before iterating, and a missing column throws
            // IllegalArgumentException instead of reading the wrong column.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
            int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            int _cursorIndexOfLocalFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFaceId");
            int _cursorIndexOfConf = CursorUtil.getColumnIndexOrThrow(_cursor, "conf");
            int _cursorIndexOfCoordinateX =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "coordinateX");
            int _cursorIndexOfCoordinateY =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "coordinateY");
            int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
            int _cursorIndexOfPortraitScore =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "portraitScore");
            // The list is presized to the row count, and no matches yields an empty list, not
            // null.
            List<FaceDb> _result = new ArrayList<FaceDb>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FaceDb _item = new FaceDb();
                _item._id = _cursor.getInt(_cursorIndexOfId);
                _item.localId = _cursor.getString(_cursorIndexOfLocalId);
                _item.hash = _cursor.getString(_cursorIndexOfHash);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.localFaceId = _cursor.getInt(_cursorIndexOfLocalFaceId);
                _item.conf = _cursor.getFloat(_cursorIndexOfConf);
                _item.coordinateX = _cursor.getFloat(_cursorIndexOfCoordinateX);
                _item.coordinateY = _cursor.getFloat(_cursorIndexOfCoordinateY);
                _item.height = _cursor.getFloat(_cursorIndexOfHeight);
                _item.width = _cursor.getFloat(_cursorIndexOfWidth);
                _item.gender = _cursor.getInt(_cursorIndexOfGender);
                _item.age = _cursor.getInt(_cursorIndexOfAge);
                _item.tagId = _cursor.getString(_cursorIndexOfTagId);
                _item.portraitScore = _cursor.getFloat(_cursorIndexOfPortraitScore);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed before the query is released, which returns the pooled
            // RoomSQLiteQuery; it must not be used afterwards.
            _statement.release();
        }
    }

    @Override
    public Integer getHashCount() {
        Integer _result;
        // Counts distinct non-null hash values across all faces, e.g. hashes a, a, b and NULL give
        // 2.
        String _sql = "SELECT COUNT(DISTINCT hash) FROM Face";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // The value is read from column 0 of the first row and becomes null only if that cell
            // is NULL or no row comes back.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getInt(0);
                }
                return _result;
            }
            _result = null;
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Integer queryValidAgeNum(String tagId) {
        Integer _result;
        // Counts faces of one tagId whose age is positive, e.g. ages 0, 25 and 31 for the same
        // tagId give 2. A null tagId matches nothing and gives 0.
        String _sql = "SELECT COUNT(_id) FROM Face WHERE tagId = ? And age > 0";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tagId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tagId);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getInt(0);
                }
                return _result;
            }
            _result = null;
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
