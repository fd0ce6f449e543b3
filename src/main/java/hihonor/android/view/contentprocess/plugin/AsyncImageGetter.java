/*
 * getBitmapAsync queues each request on one executor shared by every instance, and load picks the
 * source from the URL prefix; a caught IOException or RuntimeException is logged with the token's
 * package name and becomes a null result.
 */
package hihonor.android.view.contentprocess.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import hihonor.android.view.contentprocess.utils.ActivityToken;
import hihonor.android.view.contentprocess.utils.ReflectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the image behind a web page's URL off the caller's thread and hands the bitmap, or null
 * when it cannot be had, to the host's callback on the main thread. http(s) URLs are fetched,
 * "data:" URLs decoded from base64, and other URIs (content, file) read through the resolver.
 */
public class AsyncImageGetter {
    private static final String TAG = "AsyncImageGetter";
    private static final int TIMEOUT_MS = 10000;
    /**
     * Static and single-threaded, so requests run one at a time in submission order, and a slow
     * download holds up every later request from every instance.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final ActivityToken mToken;
    private final ViewContentProcessor.OnImageFetchedCallback mCallback;

    public AsyncImageGetter(Context context, ActivityToken token,
                            ViewContentProcessor.OnImageFetchedCallback callback) {
        mContext = context;
        mToken = token;
        mCallback = callback;
    }

    public void getBitmapAsync(String url) {
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = load(url);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "load image failed for " + (mToken == null ? null : mToken.getPackageName())
                        + ": " + e.getMessage());
            }
            final Bitmap result = bitmap;
            if (mCallback != null) {
                // Posted with null as well when the load failed; a Handler on the main looper runs
                // the callback on the UI thread, and a null callback skips the post.
                new Handler(Looper.getMainLooper()).post(() -> ReflectUtils.invokeOnImageFetched(mCallback, result));
            }
        });
    }

    private Bitmap load(String url) throws IOException {
        if (url.startsWith("data:")) {
            // Everything after the first comma is the payload, so for "data:image/png;base64,ABCD"
            // the decoder gets "ABCD"; with no comma indexOf gives -1 and the whole string is
            // decoded, and bad base64 throws IllegalArgumentException, caught as a
            // RuntimeException.
            byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream closes first through try-with-resources, then the connection is
                // released, whether decoding returned or threw.
                connection.disconnect();
            }
        }
        // Any other scheme, such as content or file, goes to the resolver; a null stream yields a
        // null bitmap instead of an exception.
        try (InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(url))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        }
    }
}
