/*
 * Uri helpers: one copies a content Uri's bytes into a given File through the content resolver,
 * the other tests whether a Uri's last path segment contains a dot.
 */
package com.hihonor.hntransgate.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileUtils {

    /**
     * Errors are logged, and a destination file that failed partway through the copy is deleted.
     */
    public static void writeFile(Context context, Uri uri, File file) {
        ContentResolver resourceResolver = context.getContentResolver();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = resourceResolver.openInputStream(uri);
            // No file is created in this case, since the output stream is opened only after this
            // check.
            if (inputStream == null) {
                Log.e("FileUtils", "Failed to open input stream for URI");
                return;
            }
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies in 1 KB chunks until read returns -1.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e("FileUtils", e.getMessage());
            // Deletes only if the output stream was opened, so a file that existed before is not
            // removed when opening the input failed.
            if (outputStream != null && file.exists() && !file.delete()) {
                Log.e("FileUtils", "Failed to delete incomplete file");
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e("FileUtils", e.getMessage());
            }
        }
    }

    /**
     * Example: ".../photo.jpg" → true; ".../v1.2/photo" → false, since only the last segment is
     * checked; a leading dot as in ".nomedia" also counts.
     */
    public static boolean hasFileExtension(Uri uri) {
        if (uri.getPath() == null) {
            return false;
        }
        String fileName = uri.getLastPathSegment();
        return fileName != null && fileName.contains(".");
    }
}
