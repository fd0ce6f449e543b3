/*
 * Holds image-labeling output (label contents, categories and an image feature vector) and
 * converts it between Bundles, Gson JSON and a VisionResult. convertToVisionResult reads the reply
 * either as a JSON string, when the feature flag is set, or as a nested Bundle through fromBundle.
 * Either way the parsed object is temporary: setDetectResult copies its non-empty lists into this
 * instance, which is what the VisionResult wraps. convertToBundle writes the same three keys
 * fromBundle reads, omitting any list that is null or empty.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * image label返回数据
 *
 */
public class LabelResult implements IDataProcessor<LabelResult> {
    private static final String TAG = "LabelResult";

    /**
     * These SerializedName keys are the JSON names Gson uses on the feature-return path; the
     * Bundle path uses separate label_bundle_key_result_* keys.
     */
    @SerializedName("labelContent")
    private List<LabelDetectInfo> mLabelContents = null;

    @SerializedName("category")
    private List<LabelDetectInfo> mCategorys = null;

    @SerializedName("imageFeature")
    private List<Float> mImageFeature = null;

    public LabelResult() {
    }

    /**
     * Copies each category into a new LabelDetectInfo holding only confidence and identification,
     * so no element objects are shared with the parsed result; mCategorys is replaced, not
     * appended to.
     */
    private void addCategories(LabelResult labelResult) {
        List<LabelDetectInfo> categorys = new ArrayList<>();
        for (LabelDetectInfo category : labelResult.getCategories()) {
            LabelDetectInfo categoryTemp = new LabelDetectInfo();
            categoryTemp.setConfidence(category.getConfidence());
            categoryTemp.setIdentification(category.getIdentification());
            categorys.add(categoryTemp);
        }
        mCategorys = categorys;
    }

    /**
     * Copies the list, so later changes to the parsed result's list do not reach this instance.
     */
    private void addImageFeature(LabelResult labelResult) {
        mImageFeature = new ArrayList<>(labelResult.getImageFeature());
    }

    /**
     * Same copying as addCategories, applied to label contents.
     */
    private void addLabels(LabelResult labelResult) {
        List<LabelDetectInfo> labels = new ArrayList<>();
        for (LabelDetectInfo labelContent : labelResult.getLabelContent()) {
            LabelDetectInfo labelDetectInfoTemp = new LabelDetectInfo();
            labelDetectInfoTemp.setConfidence(labelContent.getConfidence());
            labelDetectInfoTemp.setIdentification(labelContent.getIdentification());
            labels.add(labelDetectInfoTemp);
        }
        mLabelContents = labels;
    }

    /**
     * from bundle to LabelResult
     *
     * @param bundle 结果 bundle
     * @return labelResult LabelResult
     */
    public static LabelResult fromBundle(Bundle bundle) {
        // A null bundle returns null, and setDetectResult then leaves the receiving instance
        // untouched.
        if (bundle == null) {
            return null;
        }
        LabelResult result = new LabelResult();

        ArrayList<Parcelable> parcelables = bundle.getParcelableArrayList("label_bundle_key_result_category");
        // A missing or empty list leaves mCategorys null rather than empty.
        if (parcelables != null && !parcelables.isEmpty()) {
            List<LabelDetectInfo> categories = new ArrayList<>();
            for (Parcelable parcelable : parcelables) {
                // Non-Bundle entries reach LabelDetectInfo.fromBundle as null; any entry
                // converting to null is skipped.
                Bundle category = (parcelable instanceof Bundle ? (Bundle) parcelable : null);
                LabelDetectInfo labelDetectInfo = LabelDetectInfo.fromBundle(category);
                if (labelDetectInfo != null) {
                    categories.add(labelDetectInfo);
                }
            }
            result.setCategories(categories);
        }

        // Label contents follow the same rules as categories.
        ArrayList<Parcelable> labelsBundle = bundle.getParcelableArrayList("label_bundle_key_result_labelcontent");
        if (labelsBundle != null && !labelsBundle.isEmpty()) {
            List<LabelDetectInfo> labelContent = new ArrayList<>();
            for (Parcelable parcelable : labelsBundle) {
                Bundle labelBundle = (parcelable instanceof Bundle ? (Bundle) parcelable : null);
                LabelDetectInfo labelDetectInfo = LabelDetectInfo.fromBundle(labelBundle);
                if (labelDetectInfo != null) {
                    labelContent.add(labelDetectInfo);
                }
            }
            result.setLabelContent(labelContent);
        }

        // The feature vector travels as a primitive float array and is boxed in order, so {0.5f,
        // 0.25f} becomes a List of 0.5 and 0.25.
        float[] floatArray = bundle.getFloatArray("label_bundle_key_result_imagefeature");
        if (floatArray != null && floatArray.length > 0) {
            List<Float> imageFeature = new ArrayList<>();
            for (int i = 0; i < floatArray.length; i++) {
                imageFeature.add(floatArray[i]);
            }
            result.setImageFeature(imageFeature);
        }
        return result;
    }

    /**
     * Copies only lists that are present and non-empty, so a list missing from the reply keeps
     * whatever this instance already held instead of clearing it.
     */
    private void setDetectResult(LabelResult labelResult) {
        if (labelResult != null && labelResult.getLabelContent() != null && labelResult.getLabelContent().size() > 0) {
            addLabels(labelResult);
        }
        if (labelResult != null && labelResult.getCategories() != null && labelResult.getCategories().size() > 0) {
            addCategories(labelResult);
        }
        if (labelResult != null && labelResult.getImageFeature() != null && labelResult.getImageFeature().size() > 0) {
            addImageFeature(labelResult);
        }
    }

    @Override
    public Bundle convertToBundle() {
        Bundle resultBundle = new Bundle();
        // Null or empty lists are left out, so a round trip through fromBundle turns an empty list
        // into null.
        if (this.mCategorys != null && !this.mCategorys.isEmpty()) {
            ArrayList<Bundle> categoryBundle = new ArrayList<>();
            for (LabelDetectInfo labelListInfo : this.mCategorys) {
                categoryBundle.add(labelListInfo.toBundle());
            }
            resultBundle.putParcelableArrayList("label_bundle_key_result_category", categoryBundle);
        }
        if (this.mLabelContents != null && !this.mLabelContents.isEmpty()) {
            ArrayList<Bundle> labelContentBundle = new ArrayList<>();
            for (LabelDetectInfo labelContentInfo : this.mLabelContents) {
                labelContentBundle.add(labelContentInfo.toBundle());
            }
            resultBundle.putParcelableArrayList("label_bundle_key_result_labelcontent", labelContentBundle);
        }
        if (this.mImageFeature != null && !this.mImageFeature.isEmpty()) {
            // Unboxes the list into a float array, the reverse of the conversion in fromBundle.
            float[] imageFeature = new float[this.mImageFeature.size()];
            for (int i = 0; i < this.mImageFeature.size(); i++) {
                imageFeature[i] = this.mImageFeature.get(i);
            }
            resultBundle.putFloatArray("label_bundle_key_result_imagefeature", imageFeature);
        }
        return resultBundle;
    }

    @Override
    public VisionResult<LabelResult> convertToVisionResult(Bundle bundle) {
        // 101 is returned when the bundle is null or carries no resultCode.
        int resultCode = 101;
        if (bundle != null) {
            // Sets the class loader so Parcelable entries can be unmarshalled with this library's
            // classes.
            bundle.setClassLoader(LabelResult.class.getClassLoader());
            resultCode = bundle.getInt("resultCode", 101);
            LabelResult labelResult;
            // The flag decides the format of the image_label_detect entry: a JSON string when
            // true, a nested Bundle when false or absent.
            boolean isReturnFeatures = bundle.getBoolean("key_image_label_detect_is_return_feature", false);
            VisionLog.info(TAG, "labelResult isReturnFeatures: " + isReturnFeatures);
            if (isReturnFeatures) {
                String imageLabelDetectLabelString = bundle.getString("image_label_detect");
                // A null or empty string skips parsing; this instance's lists stay as they were
                // and the result code is still returned.
                if (imageLabelDetectLabelString != null && !TextUtils.isEmpty(imageLabelDetectLabelString)) {
                    Gson gson = new Gson();
                    // Gson fills a temporary instance by the SerializedName keys; setDetectResult
                    // then copies from it.
                    labelResult = gson.fromJson(imageLabelDetectLabelString, LabelResult.class);
                    setDetectResult(labelResult);
                }
            } else {
                labelResult = LabelResult.fromBundle(bundle.getBundle("image_label_detect"));
                setDetectResult(labelResult);
            }
        }
        // Wraps this instance, not the parsed temporary, so callers get the copied lists.
        return new VisionResult<>(resultCode, this);
    }

    public List<LabelDetectInfo> getCategories() {
        return mCategorys;
    }

    public List<Float> getImageFeature() {
        return mImageFeature;
    }

    public List<LabelDetectInfo> getLabelContent() {
        return mLabelContents;
    }

    public void setCategories(List<LabelDetectInfo> list) {
        mCategorys = list;
    }

    public void setImageFeature(List<Float> list) {
        mImageFeature = list;
    }

    public void setLabelContent(List<LabelDetectInfo> list) {
        mLabelContents = list;
    }

    @Override
    public String toString() {
        return "LabelResult{" + "mCategorys=" + mCategorys + ", mLabelContents=" + mLabelContents + ", mImageFeature=" + mImageFeature + '}';
    }
}
