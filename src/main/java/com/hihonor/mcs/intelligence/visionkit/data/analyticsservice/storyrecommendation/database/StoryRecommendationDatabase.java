/*
 * Process-wide Room database for story recommendation: getInstance builds it once and hands the
 * same object to every caller, and the abstract DAO getters, filled in by the generated subclass,
 * give access to its six DAOs.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.CentralPersonDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceTagInfoDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.LabelDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonRelationDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoBehaviorDataDao;

/**
 * The story-recommendation database: faces and persons of the user's photos, their relations, and
 * how the user treats photos and labels. Room builds {@link StoryRecommendationDatabase_Impl}.
 * Queries block, so they must not run on the main thread.
 */
public abstract class StoryRecommendationDatabase extends RoomDatabase {
    /**
     * File name of the database in the app's database directory; Room.databaseBuilder uses it.
     */
    static final String DATABASE_NAME = "story_recommendation.db";

    private static volatile StoryRecommendationDatabase instance;

    public static StoryRecommendationDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the second check inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (StoryRecommendationDatabase.class) {
                if (instance == null) {
                    // Only the application context is kept, and only the first caller's context is
                    // used; later arguments are ignored.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                        StoryRecommendationDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract CentralPersonDao centralPersonDao();

    public abstract FaceDao faceDao();

    public abstract FaceTagInfoDao faceTagInfoDao();

    public abstract LabelDao labelDao();

    public abstract PersonRelationDao personRelationDao();

    public abstract PhotoBehaviorDataDao photoBehaviorDataDao();
}
