/*
 * Room's concrete database: it creates the six tables on a fresh file, drops and recreates them
 * when the version changes, registers them with the invalidation tracker, and hands out one lazily
 * built DAO per table kind. TABLES is the shared list behind dropping, tracking and clearing, so a
 * new table must be added there as well as to CREATE_TABLES.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.CentralPersonDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.CentralPersonDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceTagInfoDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceTagInfoDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.LabelDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.LabelDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonRelationDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonRelationDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoBehaviorDataDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoBehaviorDataDao_Impl;

/**
 * The tables of {@link StoryRecommendationDatabase} and its DAOs. A version change rebuilds the
 * tables.
 */
public final class StoryRecommendationDatabase_Impl extends StoryRecommendationDatabase {
    /**
     * Raising this makes onUpgrade run, which deletes every row of every table rather than
     * migrating it.
     */
    private static final int VERSION = 1;

    /**
     * Names must match the CREATE statements exactly; a table missing here is neither dropped on
     * upgrade, tracked, nor cleared.
     */
    private static final String[] TABLES = {"CentralPerson", "Face", "FaceTagInfo", "Label", "PersonRelation",
        "PhotoBehaviorData"};

    /**
     * IF NOT EXISTS lets onCreate rerun over tables that already exist. Face and PersonRelation
     * get an autoincrement _id; the other tables are keyed by a column of their own, so
     * PhotoBehaviorData allows one row per hash and Label one per labelId.
     */
    private static final String[] CREATE_TABLES = {
        "CREATE TABLE IF NOT EXISTS `CentralPerson` (`tagId` TEXT, `centralPersonRank` REAL NOT NULL,"
            + " PRIMARY KEY(`tagId`))",
        "CREATE TABLE IF NOT EXISTS `Face` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localId` TEXT,"
            + " `hash` TEXT, `path` TEXT, `localFaceId` INTEGER NOT NULL, `conf` REAL NOT NULL,"
            + " `coordinateX` REAL NOT NULL, `coordinateY` REAL NOT NULL, `height` REAL NOT NULL,"
            + " `width` REAL NOT NULL, `gender` INTEGER NOT NULL, `age` INTEGER NOT NULL, `tagId` TEXT,"
            + " `portraitScore` REAL NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `FaceTagInfo` (`tagId` TEXT, `groupTag` TEXT, `relation` TEXT,"
            + " `name` TEXT, PRIMARY KEY(`tagId`))",
        "CREATE TABLE IF NOT EXISTS `Label` (`labelId` INTEGER NOT NULL, `labelType` INTEGER NOT NULL,"
            + " `edit` INTEGER NOT NULL, `share` INTEGER NOT NULL, `expoEffective` INTEGER NOT NULL,"
            + " `enlarge` INTEGER NOT NULL, `fav` INTEGER NOT NULL, PRIMARY KEY(`labelId`))",
        "CREATE TABLE IF NOT EXISTS `PersonRelation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + " `source` TEXT, `target` TEXT, `close` REAL NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `PhotoBehaviorData` (`localId` TEXT, `hash` TEXT, `path` TEXT,"
            + " `edit` INTEGER NOT NULL, `share` INTEGER NOT NULL, `expo` INTEGER NOT NULL,"
            + " `expoEffective` INTEGER NOT NULL, `enlarge` INTEGER NOT NULL, `lastExpo` INTEGER NOT NULL,"
            + " `isFav` INTEGER NOT NULL, `beautyScore` REAL NOT NULL, PRIMARY KEY(`hash`))"
    };

    /**
     * Each DAO is built on first request and reused; volatile makes a DAO set by one thread
     * visible to others.
     */
    private volatile CentralPersonDao centralPersonDao;

    private volatile FaceDao faceDao;

    private volatile FaceTagInfoDao faceTagInfoDao;

    private volatile LabelDao labelDao;

    private volatile PersonRelationDao personRelationDao;

    private volatile PhotoBehaviorDataDao photoBehaviorDataDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version passed here is what SQLite compares against the file's stored version to
        // choose onCreate or onUpgrade.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(VERSION) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs in CREATE_TABLES order; the tables declare no foreign keys, so the order
                // does not matter.
                for (String sql : CREATE_TABLES) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // Drops in TABLES order and then recreates, so any upgrade, e.g. from 1 to 2,
                // starts from empty tables.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                onCreate(db);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room needs this on each open so changes to the tracked tables reach its
                // observers.
                internalInitInvalidationTracker(db);
            }
        };
        // The name comes from the configuration, that is DATABASE_NAME as given to
        // Room.databaseBuilder.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
            .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers can only watch tables listed in TABLES.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Rows are deleted but the tables stay; all six deletes share one transaction, so an
        // exception before setTransactionSuccessful rolls every one back.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            // In finally, endTransaction always closes the transaction, committing only when it
            // was marked successful.
            endTransaction();
        }
    }

    @Override
    public CentralPersonDao centralPersonDao() {
        if (centralPersonDao == null) {
            centralPersonDao = new CentralPersonDao_Impl(this);
        }
        return centralPersonDao;
    }

    @Override
    public FaceDao faceDao() {
        if (faceDao == null) {
            faceDao = new FaceDao_Impl(this);
        }
        return faceDao;
    }

    @Override
    public FaceTagInfoDao faceTagInfoDao() {
        if (faceTagInfoDao == null) {
            faceTagInfoDao = new FaceTagInfoDao_Impl(this);
        }
        return faceTagInfoDao;
    }

    @Override
    public LabelDao labelDao() {
        if (labelDao == null) {
            labelDao = new LabelDao_Impl(this);
        }
        return labelDao;
    }

    @Override
    public PersonRelationDao personRelationDao() {
        if (personRelationDao == null) {
            personRelationDao = new PersonRelationDao_Impl(this);
        }
        return personRelationDao;
    }

    /**
     * Same lazy pattern as the getters above.
     */
    @Override
    public PhotoBehaviorDataDao photoBehaviorDataDao() {
        if (photoBehaviorDataDao == null) {
            photoBehaviorDataDao = new PhotoBehaviorDataDao_Impl(this);
        }
        return photoBehaviorDataDao;
    }
}
