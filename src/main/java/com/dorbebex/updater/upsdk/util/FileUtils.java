/*
 * Streams a file through SHA-256 in 8 KB chunks and formats the digest as hex.
 */
package com.dorbebex.updater.upsdk.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers of the updater SDK.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Lower-case hex SHA-256 of the file, or null when it cannot be read.
     */
    public static String getFileSha256(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the file, which stops the loop.
            while ((count = in.read(buffer)) > 0) {
                md.update(buffer, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff keeps negative bytes positive, and %02x pads to two digits, so
                // the 32 digest bytes make 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            // A missing file, a null path and a read error all end here and return null.
            AppLog.warn(TAG, "getFileSha256 error " + e);
        }
        return null;
    }
}
