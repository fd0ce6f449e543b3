/*
 * Stand-in for the content providers of the vision engine app (com.hihonor.visionengine): the resource check
 * (content://com.hihonor.vision.utils.CheckResourceProvider) answers whether a model path exists on this device; the
 * stand-in holds no preset models and no feature-extract models (content://com.hihonor.visionengine/featureExtract/...),
 * so those queries find nothing.
 */
package com.hihonor.visionengine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

public class VisionEngineProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("checkPathExist".equals(method)) {
            String path = extras == null ? null : extras.getString("bundle_extra_model_path");
            result.putBoolean("bundle_result_is_model_exist", path != null && new File(path).exists());
        } else if (method.endsWith("ModelVersion")) {
            result.putStringArrayList("bundle_result_get_model_version", new ArrayList<>());
        } else {
            return null;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
