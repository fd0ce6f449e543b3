/*
 * Room data-access implementation for PhotoBehaviorData rows. Each row holds per-photo counters, a
 * last-exposure value, a favourite flag and a beauty score, and rows are looked up and deleted by
 * hash. Writes run inside a transaction on the shared RoomDatabase that is marked successful only
 * after the statement returns, so a failure rolls it back. List inserts and deletes go through
 * entity adapters built in the constructor, while single-hash and full-table deletes reuse shared
 * prepared statements. The one read maps the first matching row back into an entity.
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

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;

import java.util.List;

public final class PhotoBehaviorDataDao_Impl implements PhotoBehaviorDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PhotoBehaviorDataDb> __insertionAdapterOfPhotoBehaviorDataDb;

  private final EntityDeletionOrUpdateAdapter<PhotoBehaviorDataDb> __deletionAdapterOfPhotoBehaviorDataDb;

  private final SharedSQLiteStatement __preparedStmtOfDeletePhotoBehaviorDataByHash;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PhotoBehaviorDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhotoBehaviorDataDb = new EntityInsertionAdapter<PhotoBehaviorDataDb>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a row that conflicts with an existing unique key overwrites
        // the old row instead of failing.
        return "INSERT OR REPLACE INTO `PhotoBehaviorData` (`localId`,`hash`,`path`,`edit`,`share`,`expo`,`expoEffective`,`enlarge`,`lastExpo`,`isFav`,`beautyScore`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoBehaviorDataDb value) {
        // Each nullable string column is bound as SQL NULL when its field is null; the numeric
        // fields are bound without a null check.
        if (value.localId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.localId);
        }
        if (value.hash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hash);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        stmt.bindLong(4, value.edit);
        stmt.bindLong(5, value.share);
        stmt.bindLong(6, value.expo);
        stmt.bindLong(7, value.expoEffective);
        stmt.bindLong(8, value.enlarge);
        stmt.bindLong(9, value.lastExpo);
        final int _tmp;
        // SQLite has no boolean type, so isFav is stored as 1 for true and 0 for false.
        // queryPhotoBehavior reverses this by treating any nonzero value as true.
        _tmp = value.isFav ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindDouble(11, value.beautyScore);
      }
    };
    this.__deletionAdapterOfPhotoBehaviorDataDb = new EntityDeletionOrUpdateAdapter<PhotoBehaviorDataDb>(__db) {
      @Override
      public String createQuery() {
        // List deletion matches on hash alone, not localId, so every row sharing that hash is
        // removed.
        return "DELETE FROM `PhotoBehaviorData` WHERE `hash` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhotoBehaviorDataDb value) {
        // A null hash binds NULL, and since hash = NULL is never true in SQL, that element deletes
        // nothing.
        if (value.hash == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.hash);
        }
      }
    };
    this.__preparedStmtOfDeletePhotoBehaviorDataByHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PhotoBehaviorData WHERE hash = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PhotoBehaviorData";
        return _query;
      }
    };
  }

  @Override
  public void insertPhotoBehaviorDataList(final List<PhotoBehaviorDataDb> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhotoBehaviorDataDb.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePhotoBehaviorDataList(final List<PhotoBehaviorDataDb> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPhotoBehaviorDataDb.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePhotoBehaviorDataByHash(final String hash) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotoBehaviorDataByHash.acquire();
    // Binding happens before beginTransaction. The statement is released in finally whether or not
    // the delete succeeds.
    if (hash == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, hash);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePhotoBehaviorDataByHash.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Clears every row of PhotoBehaviorData in one statement, inside its own transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public PhotoBehaviorDataDb queryPhotoBehavior(final String hash) {
    final String _sql = "SELECT * FROM PhotoBehaviorData WHERE hash = ?";
    // The query object comes from Room's pool, sized for one argument, and must be released; the
    // finally block does this after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before any read; a missing column throws
      // instead of reading the wrong position.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "edit");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
      final int _cursorIndexOfExpo = CursorUtil.getColumnIndexOrThrow(_cursor, "expo");
      final int _cursorIndexOfExpoEffective = CursorUtil.getColumnIndexOrThrow(_cursor, "expoEffective");
      final int _cursorIndexOfEnlarge = CursorUtil.getColumnIndexOrThrow(_cursor, "enlarge");
      final int _cursorIndexOfLastExpo = CursorUtil.getColumnIndexOrThrow(_cursor, "lastExpo");;
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "isFav");;
      final int _cursorIndexOfBeautyScore = CursorUtil.getColumnIndexOrThrow(_cursor, "beautyScore");;
      final PhotoBehaviorDataDb _result;
      // Only the first row is mapped. If several rows share the hash the rest are ignored, and if
      // none match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new PhotoBehaviorDataDb();
        _result.localId = _cursor.getString(_cursorIndexOfLocalId);
        _result.hash = _cursor.getString(_cursorIndexOfHash);
        _result.path = _cursor.getString(_cursorIndexOfPath);
        _result.edit = _cursor.getInt(_cursorIndexOfEdit);
        _result.share = _cursor.getInt(_cursorIndexOfShare);
        _result.expo = _cursor.getInt(_cursorIndexOfExpo);
        _result.expoEffective = _cursor.getInt(_cursorIndexOfExpoEffective);
        _result.enlarge = _cursor.getInt(_cursorIndexOfEnlarge);
        _result.lastExpo = _cursor.getLong(_cursorIndexOfLastExpo);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFav);
        _result.isFav = _tmp != 0;
        _result.beautyScore = _cursor.getFloat(_cursorIndexOfBeautyScore);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, so the result set is freed before
      // the query object goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
