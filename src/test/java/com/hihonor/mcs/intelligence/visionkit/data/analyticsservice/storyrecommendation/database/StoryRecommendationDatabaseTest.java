/*
 * Exercises the story-recommendation Room-style database through its four DAOs: faces, labels,
 * face tags and photo behaviour. All DAO calls run inside VisionEngineFixture.offMain and return
 * their values in one Object array. The main test thread then asserts on those values by index.
 * Inserts, counts, queries and deletes are interleaved, so each index captures the state at a
 * specific point.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.hntransgate.TestProcess;
import com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryRecommendationDatabaseTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * Builds a face row with a fixed confidence of 0.5, so only hash, tag and age vary between
     * rows.
     */
    private static FaceDb face(String hash, String tagId, int age) {
        FaceDb face = new FaceDb();
        face.hash = hash;
        face.tagId = tagId;
        face.age = age;
        face.conf = 0.5f;
        return face;
    }

    @Test
    public void storesAndQueriesPhotosFacesAndLabels() throws Exception {
        StoryRecommendationDatabase db = StoryRecommendationDatabase.getInstance(RuntimeEnvironment.getApplication());
        Object[] out = VisionEngineFixture.offMain(() -> {
            // Hash a gets two t1 faces, one with age 0, and hash b gets one t2 face aged 41.
            db.faceDao().insertFace(Arrays.asList(face("a", "t1", 30), face("a", "t1", 0), face("b", "t2", 41)));
            List<FaceDb> facesOfA = db.faceDao().queryFaces("a");
            // Two distinct hashes, a and b, give a count of 2.
            Integer hashes = db.faceDao().getHashCount();
            // Only the face aged 30 counts for t1; the age-0 face is not counted.
            Integer agedOfT1 = db.faceDao().queryValidAgeNum("t1");
            // Removes one of a's two faces. The list captured earlier still holds two, but the
            // fresh query in the result array finds one.
            db.faceDao().deleteFace(Collections.singletonList(facesOfA.get(0)));

            LabelDb label = new LabelDb();
            label.labelId = 7;
            label.share = 2;
            db.labelDao().insertLabelList(Collections.singletonList(label));
            label.share = 3;
            // Inserting label 7 again with share 3 must overwrite the first row, since
            // queryLabel(7) later returns 3.
            db.labelDao().insertLabelList(Collections.singletonList(label));

            FaceTagInfoDb person = new FaceTagInfoDb();
            person.tagId = "t1";
            person.name = "Ann";
            db.faceTagInfoDao().insertFaceTagInfoList(Collections.singletonList(person));

            PhotoBehaviorDataDb photo = new PhotoBehaviorDataDb();
            photo.hash = "a";
            photo.isFav = true;
            photo.lastExpo = 1700000000000L;
            db.photoBehaviorDataDao().insertPhotoBehaviorDataList(Collections.singletonList(photo));
            PhotoBehaviorDataDb stored = db.photoBehaviorDataDao().queryPhotoBehavior("a");
            // After deleting by hash, queryPhotoBehavior("a") returns null, while the copy read
            // before the delete keeps its values.
            db.photoBehaviorDataDao().deletePhotoBehaviorDataByHash("a");
            // Order: faces of a, hash count, aged-face count for t1, faces of a after delete,
            // label share, person name, stored photo, photo after delete.
            return new Object[] {facesOfA, hashes, agedOfT1, db.faceDao().queryFaces("a").size(),
                db.labelDao().queryLabel(7).share, db.faceTagInfoDao().queryPerson("t1").name, stored,
                db.photoBehaviorDataDao().queryPhotoBehavior("a")};
        });
        List<FaceDb> facesOfA = (List<FaceDb>) out[0];
        assertEquals(2, facesOfA.size());
        // _id is never set by face(), so a positive value shows the database assigned it on
        // insert.
        assertTrue(facesOfA.get(0)._id > 0);
        assertEquals(0.5f, facesOfA.get(0).conf, 0f);
        assertEquals(2, out[1]);
        assertEquals(1, out[2]);
        assertEquals(1, out[3]);
        assertEquals(3, out[4]);
        assertEquals("Ann", out[5]);
        PhotoBehaviorDataDb stored = (PhotoBehaviorDataDb) out[6];
        assertTrue(stored.isFav);
        assertEquals(1700000000000L, stored.lastExpo);
        assertNull(out[7]);
    }
}
