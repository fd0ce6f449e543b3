/*
 * Negotiates compressed HTTP bodies for an OkHttp-based network strategy: interceptRequest
 * advertises br and gzip in Accept-Encoding, and interceptResponse swaps a br or gzip body for a
 * stream that decodes as it is read. The rebuilt response drops Content-Encoding and
 * Content-Length so later readers see plain bytes of unknown length. Constructing the strategy
 * also registers an empty IReportInfo with the ReportManager singleton.
 */
package com.hihonor.hm.networkkit.strategies;

import android.text.TextUtils;

import com.hihonor.hm.networkkit.base.AbsNetworkStrategy;
import com.hihonor.hm.networkkit.report.IReportInfo;
import com.hihonor.hm.networkkit.report.ReportManager;
import com.hihonor.hm.networkkit.util.NKLogger;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.BufferedSource;
import okio.GzipSource;

import org.brotli.dec.BrotliInputStream;

public class BrotliStrategy extends AbsNetworkStrategy {
    private static final String LOG_TAG = "BrotliStrategy";

    public BrotliStrategy() {
        // Runs on every construction, so each new instance appends one more provider to the shared
        // list.
        addStrategyReportInfo();
    }

    private void addStrategyReportInfo() {
        ReportManager.getInstance().addReportInfoProvider(new IReportInfo() {
        });
    }

    private final String EVENT_DATA_DNS_VERSION = "brotli_strategy_version";

    @Override
    public String getName() {
        return "brotli";
    }

    @Override
    public Response interceptResponse(Response response) throws IOException {
        NKLogger.d(LOG_TAG, "interceptResponse: brotli");

        // Skip responses without a body
        if (!HttpHeaders.hasBody(response)) {
            return response;
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            NKLogger.d(LOG_TAG, "interceptResponse: response body is null");
            return response;
        }

        String contentEncoding = response.header("Content-Encoding");
        if (TextUtils.isEmpty(contentEncoding)) {
            NKLogger.d(LOG_TAG, "interceptResponse: response is not compressed");
            return response;
        }

        // Decompress response body
        BufferedSource source;
        // Matching is exact and case-sensitive: a combined value such as "gzip, br", or "GZIP",
        // reaches the else branch and the response is returned still encoded.
        if ("br".equals(contentEncoding)) {
            source = decompressBrotli(responseBody.source());
        } else if ("gzip".equals(contentEncoding)) {
            source = decompressGzip(responseBody.source());
        } else {
            // Not compressed with Brotli or gzip, return original response
            return response;
        }

        NKLogger.d(LOG_TAG, "interceptResponse: response is compressed: Content-Encoding = " + contentEncoding);

        // Create new response (remove Content-Encoding and Content-Length headers)
        ResponseBody decompressedBody = ResponseBody.create(responseBody.contentType(), -1L, source);
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(decompressedBody)
                .build();
    }

    private BufferedSource decompressBrotli(BufferedSource source) throws IOException {
        // Bridges okio to java.io and back: the upstream source is read as an InputStream, decoded
        // by BrotliInputStream as bytes are pulled, then rewrapped as a buffered okio source.
        return okio.Okio.buffer(okio.Okio.source(new BufferedInputStream(new BrotliInputStream(source.inputStream()))));
    }

    private BufferedSource decompressGzip(BufferedSource source) {
        // GzipSource inflates on read and checks the gzip header and trailer, so bad data raises
        // IOException while the body is consumed rather than here.
        return okio.Okio.buffer(new GzipSource(source));
    }

    @Override
    public Request interceptRequest(Request request) {
        NKLogger.d(LOG_TAG, "interceptRequest: brotli");
        String acceptEncoding = request.header("Accept-Encoding");
        NKLogger.d(LOG_TAG, "interceptRequest: Accept-Encoding = " + acceptEncoding);
        Request newRequest;
        // Worked cases: no header gives "br,gzip", "gzip" gives "gzip,br", "deflate" gives
        // "deflate,br,gzip"; exactly "br" is handed to the base class untouched.
        if (acceptEncoding == null) {
            newRequest = request.newBuilder()
                    .header("Accept-Encoding", "br,gzip")
                    .build();
        } else {
            if ("br".equals(acceptEncoding)) {
                return super.interceptRequest(request);
            } else if ("gzip".equals(acceptEncoding)) {
                newRequest = request.newBuilder()
                        .header("Accept-Encoding", acceptEncoding + ",br")
                        .build();
            } else {
                newRequest = request.newBuilder()
                        .header("Accept-Encoding", acceptEncoding + ",br,gzip")
                        .build();
            }
        }
        return newRequest;
    }
}
