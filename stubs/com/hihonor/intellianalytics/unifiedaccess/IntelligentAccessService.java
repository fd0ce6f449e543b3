/*
 * Stand-in for the intelligent-analytics unified cloud access SDK: requests go by plain HTTP POST to the host that the
 * system property "intelligent.access.host" names (default this machine, http://127.0.0.1:8080) plus the request path;
 * device authentication is not rebuilt and always succeeds.
 */
package com.hihonor.intellianalytics.unifiedaccess;

import android.content.Context;

import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessFileRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IntelligentAccessService {
    public static final String HOST_PROPERTY = "intelligent.access.host";

    private static final String DEFAULT_HOST = "http://127.0.0.1:8080";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final IntelligentAccessService INSTANCE = new IntelligentAccessService();

    public static IntelligentAccessService getInstance() {
        return INSTANCE;
    }

    public IntelligentAccessAuthResp auth(Context context) {
        return new IntelligentAccessAuthResp(AuthCodeDesc.AUTH_SUCCESS.getCode());
    }

    public IntelligentAccessResponse requestSync(IntelligentAccessContext context, String body) {
        return post(context, RequestBody.create(JSON, body));
    }

    public IntelligentAccessResponse uploadFilesSync(IntelligentAccessContext context, IntelliAccessFileRequest request) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("metaData", request.getMetaData());
        for (File file : request.getFiles()) {
            body.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        return post(context, body.build());
    }

    private IntelligentAccessResponse post(IntelligentAccessContext context, RequestBody body) {
        Request.Builder request = new Request.Builder()
            .url(System.getProperty(HOST_PROPERTY, DEFAULT_HOST) + context.getPath()).post(body);
        context.getHeaders().forEach(request::header);
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(context.getTimeOut(), TimeUnit.MILLISECONDS).build();
        try (Response response = client.newCall(request.build()).execute()) {
            int code = response.isSuccessful() ? AccessCodeDesc.SUCCESS.getCode() : AccessCodeDesc.ACCESS_FAILED.getCode();
            return new IntelligentAccessResponse(code, response.message(), response.body().string());
        } catch (IOException e) {
            return new IntelligentAccessResponse(AccessCodeDesc.NET_DISCONNECT.getCode(), e.getMessage(), null);
        }
    }
}
