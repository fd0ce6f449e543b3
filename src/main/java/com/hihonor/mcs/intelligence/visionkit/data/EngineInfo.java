/*
 * Reads one engine's description out of a meta-data Bundle once, at construction, and exposes it
 * through getters. The Bundle value under the engine name is parsed as a JSON object; for example
 * {"versionName":"1.0","features":["a","b"]} gives version "1.0", a null resource path and the
 * list [a, b].
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One engine's entry in the vision engine package's meta-data: the value under the engine name is
 * a JSON object {"versionName": ..., "resourcePath": ..., "features": [...]}. A missing or
 * unreadable entry leaves every field null.
 */
public class EngineInfo {
    private static final String TAG = "EngineInfo";

    private final String engineName;

    private String versionName;

    private String resourcePath;

    private List<String> features;

    public EngineInfo(Bundle metaData, String engineName) {
        this.engineName = engineName;
        // A null Bundle and a missing key both stop here, so the object keeps only its engine
        // name.
        String json = metaData == null ? null : metaData.getString(engineName);
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            versionName = object.optString("versionName", null);
            resourcePath = object.optString("resourcePath", null);
            // features stays null, not an empty list, when the key is absent or its value is not
            // an array.
            JSONArray array = object.optJSONArray("features");
            if (array != null) {
                features = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    features.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            VisionLog.error(TAG, "engine info of " + engineName + " is not json");
        }
    }

    public String getEngineName() {
        return engineName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public List<String> getFeatures() {
        return features;
    }
}
