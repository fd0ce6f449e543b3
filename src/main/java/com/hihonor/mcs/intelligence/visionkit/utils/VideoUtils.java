/*
 * Opens a URI string for reading through the context's ContentResolver and returns the raw
 * FileDescriptor. The owning ParcelFileDescriptor is kept in a static field until close() runs.
 * Only the latest handle is held, so use one descriptor at a time: open it, read from it, then
 * close it.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * video utils
 *
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";
    private static ParcelFileDescriptor pfd;

    /**
     * Get the video file descriptor
     *
     * @param uriString video path
     * @param activity  context
     * @return fileDescriptor
     */
    public static FileDescriptor getFileDescriptor(String uriString, Context activity) {
        // Cleared first so that a failed open leaves null here and returns null, rather than
        // handing back an earlier handle.
        pfd = null;
        try {
            pfd = activity.getContentResolver().openFileDescriptor(Uri.parse(uriString), "r");
        } catch (FileNotFoundException e) {
            VisionLog.error(TAG, "Load File: Load file failed ! ");
        } catch (SecurityException e) {
            VisionLog.error(TAG, "Load File: No permission ! ");
        }
        if (pfd == null) {
            VisionLog.warn(TAG, "openFileDescriptor error");
            return null;
        }
        // The returned descriptor belongs to pfd and is closed when close() closes pfd.
        FileDescriptor fd = pfd.getFileDescriptor();
        return fd;
    }

    /**
     * fd close
     */
    public static void close() {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                VisionLog.error(TAG, e.getMessage());
            }
        }
        pfd = null;
    }
}
