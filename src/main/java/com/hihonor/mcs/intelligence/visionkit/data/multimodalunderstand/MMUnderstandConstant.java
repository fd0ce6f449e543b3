package com.hihonor.mcs.intelligence.visionkit.data.multimodalunderstand;

import android.net.Uri;

/**
 * The gallery's analysis tables that multimodal understanding reads: media (hash and size by
 * media id), faces by hash, and the stored OCR "magic text" by hash.
 */
public final class MMUnderstandConstant {
    private static final String GALLERY_AUTHORITY = "content://com.hihonor.photos.cv/";

    public static final Uri GALLERY_MEDIA_URI = Uri.parse(GALLERY_AUTHORITY + "media");

    public static final String[] MEDIA_PROJECTION = {"hash", "width", "height"};

    public static final Uri FACE_URI = Uri.parse(GALLERY_AUTHORITY + "face");

    public static final String[] FACE_PROJECTION = {"face_id", "scale_x", "scale_y", "scale_width",
        "scale_height", "yaw", "pitch", "roll", "gender", "eyes_state"};

    public static final Uri T_OCR_RESULT_URI = Uri.parse(GALLERY_AUTHORITY + "t_ocr_result");

    public static final String[] OCR_PROJECTION = {"magic_text"};

    private MMUnderstandConstant() {
    }
}
