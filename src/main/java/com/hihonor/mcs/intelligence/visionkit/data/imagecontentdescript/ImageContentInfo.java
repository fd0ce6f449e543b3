/*
 * Carries an image description through a Bundle under one key, image_content_descript_result.
 * convertToVisionResult fills content on this same instance and returns it, so read content only
 * after a conversion that succeeded.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * The description of an image's content.
 */
public class ImageContentInfo implements IDataProcessor<ImageContentInfo> {
    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("image_content_descript_result", content);
        return bundle;
    }

    /**
     * 101 for a null bundle or one without "resultCode"; the description only with code 0.
     */
    @Override
    public VisionResult<ImageContentInfo> convertToVisionResult(Bundle bundle) {
        // Example: a bundle with resultCode 0 yields this object; any other code, or a null
        // bundle, yields a null payload and leaves content unchanged.
        int resultCode = bundle == null ? 101 : bundle.getInt("resultCode", 101);
        if (resultCode != 0) {
            return new VisionResult<>(resultCode, null);
        }
        content = bundle.getString("image_content_descript_result", "");
        return new VisionResult<>(resultCode, this);
    }
}
