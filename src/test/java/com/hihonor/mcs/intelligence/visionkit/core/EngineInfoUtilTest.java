/*
 * Checks EngineInfoUtil against an installed engine package whose metadata bundle holds one JSON
 * string per engine, plus a pipe-separated feature-version string. The resource-check provider is
 * registered before the lookups. The test then checks single and multi-feature availability,
 * feature-version parsing, engine version names, plugin versions by package, and
 * PluginMetaDataUtil.compareVersion ordering.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.hihonor.hntransgate.TestProcess;
import com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture;
import com.hihonor.mcs.intelligence.visionkit.utils.PluginMetaDataUtil;
import com.hihonor.visionengine.VisionEngineProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EngineInfoUtilTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void readsEngineStateFromTheEnginePackage() throws Exception {
        Bundle metaData = new Bundle();
        // A real temporary file, so with_model points at a path that exists, while missing_model
        // points at one that does not.
        File model = File.createTempFile("model", ".bin");
        metaData.putString("with_model", "{\"versionName\":\"2.1.0\",\"resourcePath\":\"" + model.getPath() + "\"}");
        metaData.putString("missing_model", "{\"versionName\":\"2.1.0\",\"resourcePath\":\"/no/such/model\"}");
        // Has a resource path but no versionName; the expected result is UN_SUPPORT.
        metaData.putString("unconfigured", "{\"resourcePath\":\"" + model.getPath() + "\"}");
        metaData.putString("face_detect_engine", "{\"versionName\":\"1\",\"features\":[\"face_detect_feature\"]}");
        // Only the ocr entry survives, reported as 1234000, with its last three digits zeroed. The
        // label:12 entry and the colon-less broken entry add nothing to the map.
        metaData.putString("feature_versions", "ocr:1234567|label:12|broken");
        Application app = VisionEngineFixture.install(metaData);
        Robolectric.setupContentProvider(VisionEngineProvider.class, "com.hihonor.vision.utils.CheckResourceProvider");

        assertEquals(FeatureAbility.SUPPORT, EngineInfoUtil.getAvailability(app, "with_model"));
        assertEquals(FeatureAbility.MODEL_UN_DOWNLOADED, EngineInfoUtil.getAvailability(app, "missing_model"));
        assertEquals(FeatureAbility.UN_SUPPORT, EngineInfoUtil.getAvailability(app, "unconfigured"));
        assertEquals(Collections.singletonMap("face_detect_feature", FeatureAbility.SUPPORT),
            EngineInfoUtil.getMulAvailability(app, "face_detect_engine"));
        assertEquals(Collections.singletonMap("ocr", "1234000"), EngineInfoUtil.getFeatureVersion(app, "feature_versions"));
        assertEquals("2.1.0", EngineInfoUtil.getPluginEngineVersionInfo(app, "with_model"));
        // The fixture's engine package reports version 0, while a package that is not installed
        // gives -1.
        assertEquals(0, EngineInfoUtil.queryPluginVersion(app, ServiceManager.ENGINE_PACKAGE, "vision_plugin"));
        assertEquals(-1, EngineInfoUtil.queryPluginVersion(app, "com.example.absent", "vision_plugin"));

        // Returns true only when the first version is newer: 1.3 beats 1.2.9 by its second
        // segment, while 1.2 is not newer than 1.2.5 and 1.9 is not newer than 2.0.
        assertTrue(PluginMetaDataUtil.compareVersion("1.3", "1.2.9"));
        assertFalse(PluginMetaDataUtil.compareVersion("1.2", "1.2.5"));
        assertFalse(PluginMetaDataUtil.compareVersion("1.9", "2.0"));
    }
}
