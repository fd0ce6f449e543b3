/*
 * Wraps the list of style categories returned by a style query. convertToBundle puts the
 * categories under "imageStyleDescriptResult" when they are present. convertToVisionResult reads
 * that key from a reply into a fresh collection and leaves this instance untouched. It logs an
 * error for a nonzero code or an empty result.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

/**
 * 图片风格列表。
 */
@Keep
public class ImageStyleCollection implements IDataProcessor<ImageStyleCollection> {
    private static final String TAG = "ImageStyleCollection";

    private ArrayList<ImageStyleCategory> category;

    @NonNull
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        if (category != null) {
            // With no categories set, the Bundle is returned empty rather than holding a null
            // list.
            bundle.putParcelableArrayList("imageStyleDescriptResult", category);
        }
        return bundle;
    }

    @NonNull
    @Override
    public VisionResult<ImageStyleCollection> convertToVisionResult(@Nullable Bundle bundle) {
        // A null bundle and a missing "resultCode" both give 101, which also keeps a null bundle
        // out of the success branch below.
        int resultCode = bundle == null ? 101 : bundle.getInt("resultCode", 101);
        ImageStyleCollection collection = new ImageStyleCollection();
        if (resultCode == 0) {
            ArrayList<ImageStyleCategory> list = bundle.getParcelableArrayList(
                "imageStyleDescriptResult");
            // An absent or empty list is still stored and returned with code 0; only a log entry
            // marks it.
            collection.setCategory(list);
            if (list == null || list.isEmpty()) {
                VisionLog.error(TAG, "result error");
            }
        } else {
            VisionLog.error(TAG, "imageStyle queryStyleList error, result: " + resultCode);
        }
        // The result wraps the new collection, so on a nonzero code its category is null.
        return new VisionResult<>(resultCode, collection);
    }

    public ArrayList<ImageStyleCategory> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<ImageStyleCategory> category) {
        this.category = category;
    }
}
