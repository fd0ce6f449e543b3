/* Stand-in for the Honor OS framework's FileUtilsEx: copies a file with android.os.FileUtils. */
package com.hihonor.android.os;

import android.os.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtilsEx {
    public static boolean copyFile(File srcFile, File destFile) {
        try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(destFile)) {
            FileUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
