/*
 * Keeps one shared instance that turns a face bitmap into a JPEG in the app cache, uploads it with
 * its session metadata to the risk-check path through PKI-authenticated access, and maps auth and
 * cloud codes to vision result codes. A caller first calls buildUploadParams to write the file,
 * then passes the returned params to uploadFileBytesSync, which sends the file and always deletes
 * it afterwards. So each params object serves one upload only. The class holds no mutable state;
 * auth goes through AntiReplayCloudManager.
 */
package com.hihonor.mcs.intelligence.visionkit.tool;

import android.content.Context;
import android.graphics.Bitmap;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessFileRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.mcs.intelligence.visionkit.cloud.AntiReplayCloudManager;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Cloud side of face generation: device auth, and the risk check of a picture uploaded as JPEG.
 */
public final class FaceGenerateCloudTool {
    private static final String TAG = "FaceGenerateCloudTool";

    private static final String RISK_CONTROL_PATH = "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/face/risk";

    /**
     * Passed as the access context's timeout for every risk-check upload.
     */
    private static final int UPLOAD_TIME_OUT = 10000;

    private static final int JPEG_QUALITY = 95;

    private static final FaceGenerateCloudTool INSTANCE = new FaceGenerateCloudTool();

    private FaceGenerateCloudTool() {
    }

    public static FaceGenerateCloudTool getInstance() {
        return INSTANCE;
    }

    /**
     * Cloud code "0" is success; any other code is a cloud failure (1011).
     */
    public static int cloudCodeConvertToVisionResultCode(String cloudCode) {
        // The literal is on the left, so a null code gives 1011 instead of throwing; "0" gives 0,
        // while "00" or "" gives 1011.
        return "0".equals(cloudCode) ? 0 : 1011;
    }

    public IntelligentAccessAuthResp auth(Context context) {
        return AntiReplayCloudManager.getInstance().auth(context, 1);
    }

    /**
     * Vision result code of a failed auth.
     */
    public int covertAuthCode(int authCode) {
        // Any code other than these three, including one AuthCodeDesc does not list, falls through
        // to 3101.
        if (authCode == AuthCodeDesc.AUTH_FAILED.getCode()) {
            return 3001;
        } else if (authCode == AuthCodeDesc.NET_DISCONNECT.getCode()) {
            return 3003;
        } else if (authCode == AuthCodeDesc.GET_CERT_FAILED_OF_PKI.getCode()) {
            return 3005;
        }
        return 3101;
    }

    /**
     * Writes the picture to a JPEG in the cache; null when it cannot be written.
     */
    public UpLoadFileParams buildUploadParams(Context context, String businessName, Bitmap bitmap, int type,
        String sessionId) {
        // The file is named by the current time and stays in the cache until uploadFileBytesSync
        // deletes it.
        File file = new File(context.getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // When compress returns false, the partly written file is deleted before returning
            // null, so no empty upload is built.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                if (!file.delete()) {
                    VisionLog.warn(TAG, "upload file not deleted");
                }
                return null;
            }
        } catch (IOException e) {
            VisionLog.error(TAG, "write upload file failed: " + e.getMessage());
            return null;
        }
        // The returned params own the file; it is deleted by uploadFileBytesSync, so the params
        // must not be reused after one upload.
        return new UpLoadFileParams(businessName, file, type, sessionId);
    }

    /**
     * Uploads the file for the risk check and deletes it; null when the meta data cannot be built.
     */
    public IntelligentAccessResponse uploadFileBytesSync(UpLoadFileParams params) {
        try {
            // put declares JSONException, which is caught below. The metadata carries the session,
            // business name and type as JSON text next to the file.
            JSONObject metaData = new JSONObject().put("sessionId", params.getSessionId())
                .put("businessName", params.getBusinessName()).put("type", params.getType());
            IntelligentAccessContext context = new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI)
                .setPath(RISK_CONTROL_PATH).setTimeOut(UPLOAD_TIME_OUT).setIsAuthV2(true).build();
            IntelliAccessFileRequest request = new IntelliAccessFileRequest.Builder().setMetaData(metaData.toString())
                .setFiles(Collections.singletonList(params.getFile())).build();
            // The service's response is returned as is; any exception other than JSONException
            // propagates, but the finally block still runs first.
            return IntelligentAccessService.getInstance().uploadFilesSync(context, request);
        } catch (JSONException e) {
            VisionLog.error(TAG, "build meta data failed");
            return null;
        } finally {
            // The finally block runs after the upload returns or throws, so the cached JPEG is
            // removed on success, failure and metadata error alike.
            if (!params.getFile().delete()) {
                VisionLog.warn(TAG, "upload file not deleted");
            }
        }
    }
}
