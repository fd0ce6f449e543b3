/*
 * Carries a social analysis request (person graph, profile and type string) as one JSON string in
 * a Bundle. convertToBundle writes the whole object with the shared Gson instance.
 * convertToVisionResult parses that string back into a new request, using code 200 for a null
 * Bundle and 0 otherwise.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import android.os.Bundle;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

public class SocialAnalysisRequest implements IDataProcessor<SocialAnalysisRequest> {
    private static final String TAG = "SocialAnalysisRequest";
    /**
     * Both conversions use this one Gson from GsonUtil, so writing and reading apply the same
     * settings.
     */
    private static final Gson GSON_INSTANCE = GsonUtil.getInstance();
    private PersonGraph personGraph;
    private Profile profile;
    private String type;

    public PersonGraph getPersonGraph() {
        return personGraph;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getType() {
        return type;
    }

    public void setPersonGraph(PersonGraph personGraph) {
        this.personGraph = personGraph;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // Nested PersonGraph and Profile objects are serialized inside the same string, under the
        // key that convertToVisionResult reads.
        String request = GSON_INSTANCE.toJson(this);
        bundle.putString("social_analysis_request", request);
        return bundle;
    }

    @Override
    public VisionResult<SocialAnalysisRequest> convertToVisionResult(Bundle bundle) {
        int errorCode;
        if (bundle == null) {
            VisionLog.error(TAG, "input bundle is null");
            errorCode = 200;
            return new VisionResult<>(errorCode, null);
        } else {
            String socialAnalysisRequestStr =
                    bundle.getString("social_analysis_request");
            SocialAnalysisRequest socialAnalysisRequest =
                    GSON_INSTANCE.fromJson(socialAnalysisRequestStr, SocialAnalysisRequest.class);
            // Code 0 is set without inspecting the parsed request; if the key is absent, Gson maps
            // the null string to a null request.
            errorCode = 0;
            return new VisionResult<>(errorCode, socialAnalysisRequest);
        }
    }
}
