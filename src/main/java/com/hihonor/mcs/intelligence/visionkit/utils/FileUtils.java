/*
 * Helper methods for Android app assets and local files: copying assets into app storage, reading
 * asset text, properties or lines, checking whether assets exist, listing assets, deleting
 * directory trees, renaming files, and comparing a file's SHA-256 digest with an expected hex
 * string. All members are static and share no mutable state; the constants set buffer sizes and
 * the digest algorithm. Asset access mostly goes through generateAssetManager, which wraps
 * context.getAssets() in an Optional, and closeStream or closeSilently close streams while logging
 * close failures instead of throwing. readProperties calls checkAssetsFileExists before
 * loadAssetsProperties, so a properties file is read only when its exact name appears at the top
 * level of the assets. Most methods report failure by logging and returning false, an empty value
 * or null; copyAssets rethrows its IOException instead.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SyncFailedException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

/**
 * FileUtils open interface
 *
 */
public class FileUtils {
    /**
     * log flag
     */
    private static final String TAG = "FileUtils";
    /**
     * Chunk size in bytes for the copy loop in copyAssets.
     */
    private static final int INT_SIZE = 2048;
    private static final int READ_INPUT_END_FLAG = -1;
    /**
     * Initial StringBuilder capacity in getJsonFileContent; the builder grows beyond it when a
     * file is larger.
     */
    private static final int EXPECTED_BUFFER_DATA = 3096;
    /**
     * Line length of 1024 characters; getJsonFileContent keeps lines of any length.
     */
    private static final int MAX_DATA = 1024;
    /**
     * Chunk size in bytes for copyAssetsFileToStorage and for feeding file bytes to the digest in
     * verifyFileIntegrity.
     */
    private static final int BUFFER = 10240;
    private static final String MODEL_VERIFY_STYLE = "SHA-256";
    /**
     * Turns each signed digest byte into an int in 0..255 before hex formatting, so byte -1
     * becomes 255 and prints as ff.
     */
    private static final int SHA256_MASK = 0xff;
    /**
     * End-of-stream value returned by read, used as the loop sentinel in verifyFileIntegrity.
     */
    private static final int INT_MINUS_ONE = -1;

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private FileUtils() {
    }

    /**
     * copyAssets
     *
     * @param context context
     * @param name name
     * @exception IOException IOException
     */
    public static void copyAssets(final Context context, final String name) throws IOException {
        // Only the last path segment names the copy, so the asset "models/a.bin" is written to
        // filesDir/a.bin.
        final File file = new File(name);
        final File dest = new File(context.getFilesDir(), file.getName());
        // An existing file of that name ends the call at once; its contents are not compared with
        // the asset.
        if (dest.exists()) {
            return;
        }
        FileOutputStream mFileOutputStream = null;
        InputStream mInputStream = null;
        try {
            mFileOutputStream = new FileOutputStream(dest);
            // If resources or the asset manager are missing, nothing is copied and the destination
            // file just created stays empty; later calls then return early because it exists.
            if (context.getResources() != null &&
                    context.getResources().getAssets() != null) {
                mInputStream = context.getResources().getAssets().open(name);
                final byte[] buffer = new byte[INT_SIZE];
                int read = -1;
                while ((read = mInputStream.read(buffer)) != -1) {
                    mFileOutputStream.write(buffer, 0, read);
                }
            }
            mFileOutputStream.close();
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (final IOException e) {
            // Open and read failures are logged, the incomplete target is removed so a later call
            // copies again, and the exception is rethrown to the caller.
            Log.e(TAG, e.getMessage());
            // The output stream is closed before delete so no open handle remains on the file
            // being removed.
            closeSilently(mFileOutputStream);
            if (!dest.delete()) {
                Log.e(TAG, "copyAssets: failed to remove incomplete target");
            }
            throw e;
        } finally {
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
        }
    }

    /**
     * readProperties
     *
     * @param context context
     * @param fileName fileName
     * @return readProperties
     */
    public static Map<String, String> readProperties(final Context context, final String fileName) {
        if (context == null) {
            VisionLog.error(TAG, "context is null");
            return Collections.emptyMap();
        }
        // Existence is checked against the top-level asset listing, so a name with a directory
        // such as "conf/a.properties" yields an empty map here.
        if (!checkAssetsFileExists(context, fileName)) {
            return Collections.emptyMap();
        }
        final AssetManager assetManager = context.getAssets();
        final Properties properties = loadAssetsProperties(assetManager, fileName);
        if (properties == null) {
            VisionLog.error(TAG, fileName + "properties is null");
            return Collections.emptyMap();
        }
        // Keys and values are copied as strings into a new HashMap, so changes to the returned map
        // do not touch the Properties object.
        final Map<String, String> resultMap = new HashMap<>();
        final Set<Entry<Object, Object>> entrySet = properties.entrySet();
        for (final Entry<Object, Object> entry : entrySet) {
            resultMap.put(entry.getKey().toString(), entry.getValue().toString());
        }
        VisionLog.info(TAG, String.format(Locale.ENGLISH, "%s size:%d", fileName, resultMap.size()));
        return resultMap;
    }

    /**
     * checkAssetsFileExists
     *
     * @param context context
     * @param fileName fileName
     * @return checkAssetsFileExists
     */
    public static boolean checkAssetsFileExists(final Context context, final String fileName) {
        // Each failure path sets a message and falls through to the single log-and-return-false at
        // the end; an empty listing logs and returns on its own.
        String errorMessage;
        if (context == null) {
            errorMessage = "context is null";
        } else {
            final AssetManager assetManager = context.getAssets();
            if (assetManager == null || TextUtils.isEmpty(fileName)) {
                errorMessage = "input param maybe null in loadAssetsProperties";
            } else {
                try {
                    // list("") returns only the names at the top level of the assets, and matching
                    // is exact and case-sensitive.
                    final String[] files = assetManager.list("");
                    if (files == null || files.length == 0) {
                        VisionLog.error(TAG, "Assets has no files");
                        return false;
                    }
                    return Arrays.stream(files).anyMatch(file -> TextUtils.equals(file, fileName));
                } catch (IOException e) {
                    errorMessage = "getAssets file exception: " + e.getLocalizedMessage();
                }
            }
        }
        VisionLog.error(TAG, errorMessage);
        return false;
    }

    /**
     * mkDirs
     *
     * @param path path
     * @return mkDirs
     */
    public static boolean mkDirs(final String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        final File file = new File(path);
        // Returns true for any existing path, including a regular file rather than a directory.
        if (file.exists()) {
            return true;
        }
        // Creates missing parent directories as well; false means some directory could not be
        // made.
        return file.mkdirs();
    }

    /**
     * copyAssetsFileToStorage
     *
     * @param context context
     * @param assetFile assetFile
     * @param destFile destFile
     * @return copyAssetsFileToStorage
     */
    public static boolean copyAssetsFileToStorage(
            final Context context, final String assetFile, final File destFile) {
        InputStream inputStream = null;

        final Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
        if (!optionalAssetManager.isPresent()) {
            VisionLog.error(TAG, "copyAssetsFileToStorage: asset manager generate failed");
            return false;
        }

        FileOutputStream fileOutputStream = null;
        boolean isCopySuccess = false;

        try {
            // FileOutputStream truncates destFile, so an existing file there is overwritten.
            inputStream = optionalAssetManager.get().open(assetFile);
            fileOutputStream = new FileOutputStream(destFile);
            final byte[] buffer = new byte[BUFFER];
            int read = -1;
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }

            // Syncing pushes the written bytes to storage before success is reported; a sync
            // failure is only logged and the copy still counts as successful.
            final FileDescriptor fd = fileOutputStream.getFD();
            if (fd != null) {
                try {
                    fd.sync();
                } catch (SyncFailedException e) {
                    VisionLog.error(TAG, "sync failed exception");
                }
            }
            VisionLog.debug(TAG, "copy file success: " + assetFile);
            isCopySuccess = true;
        } catch (IOException e) {
            // On a read or write failure the method returns false and whatever was already written
            // to destFile stays in place.
            VisionLog.error(TAG, "copy file failed: " + assetFile, e);
        } finally {
            // Both streams are closed on success and on failure; closeStream accepts null when
            // opening failed.
            closeStream(inputStream);
            closeStream(fileOutputStream);
        }

        return isCopySuccess;
    }

    /**
     * Expects a non-null context; of the callers, readFromAssetsBy checks this before calling.
     */
    private static Optional<AssetManager> generateAssetManager(Context context) {
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            VisionLog.error(TAG, "assetManager is null");
            return Optional.empty();
        }
        return Optional.of(assetManager);
    }

    /**
     * readFromAssetsBy
     *
     * @param context context
     * @param srcPath srcPath
     * @param encoding encoding
     * @return file content, or empty string on failure
     */
    public static String readFromAssetsBy(
            final Context context, final String srcPath, final String encoding) {
        VisionLog.debug(TAG, "readFromAssetsBy, fileName: " + srcPath + ", charsetName: " + encoding);
        InputStream inputStream = null;
        try {
            if (context == null) {
                VisionLog.error(TAG, "context is null");
                return "";
            }

            Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
            if (!optionalAssetManager.isPresent()) {
                VisionLog.error(TAG, "readFromAssetsBy: asset manager generate failed");
                return "";
            }

            inputStream = optionalAssetManager.get().open(srcPath);
            if (inputStream == null) {
                VisionLog.error(TAG, "inputStream is null");
                return "";
            }
            // The whole asset is read in one call sized by available(); if read returns a
            // different count, the method returns "" rather than partial text.
            final int size = inputStream.available();
            final byte[] bytes = new byte[size];
            if (size != inputStream.read(bytes)) {
                VisionLog.error(TAG, "read failed: " + size);
                return "";
            }
            // encoding is a charset name; an unknown name throws UnsupportedEncodingException, an
            // IOException caught below, so the result is "".
            return new String(bytes, encoding);
        } catch (final IOException e) {
            VisionLog.error(TAG, "IOException");
        } finally {
            closeStream(inputStream);
        }

        // Reached only after an IOException has been logged.
        return "";
    }

    /**
     * closeSilently
     *
     * @param closeable closeable
     */
    public static void closeSilently(Closeable closeable) {
        // Unlike closeStream, this logs through android.util.Log with only the exception message.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, String.format(Locale.ROOT, "closeSilently got exception: %s", e.getMessage()));
        }
    }

    /**
     * closeStream
     *
     * @param stream stream
     */
    public static void closeStream(Closeable stream) {
        // Close failures are logged with the exception and swallowed, so a finally block calling
        // this never throws.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                VisionLog.error(TAG, "File stream close exception", e);
            }
        }
    }

    /**
     * get istrue the file exist
     *
     * @param context context
     * @param fileName fileName
     * @return boolean
     */
    public static boolean isAssetsFileExist(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            VisionLog.info(TAG, "isAssetsFileExist: fileName is empty");
            return false;
        }

        AssetManager assetManager;
        Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
        if (optionalAssetManager.isPresent()) {
            assetManager = optionalAssetManager.get();
        } else {
            VisionLog.error(TAG, "isAssetsFileExist: asset manager generate failed");
            return false;
        }

        InputStream inputStream = null;
        try {
            // Opening succeeds for paths inside asset subdirectories too, unlike
            // checkAssetsFileExists, which checks only top-level names; the stream serves only as
            // a test and is closed in finally.
            inputStream = assetManager.open(fileName);
            return true;
        } catch (IOException e) {
            VisionLog.error(TAG, "isAssetsFileExist: " + fileName, e);
        } finally {
            closeStream(inputStream);
        }

        return false;
    }

    /**
     * get json file content
     *
     * @param jsonFile json file
     * @return jsonString json string
     */
    public static Optional<String> getJsonFileContent(File jsonFile) {
        VisionLog.debug(TAG, "getJsonFileContent called");
        if (jsonFile == null) {
            VisionLog.error(TAG, "jsonFile is null");
            return Optional.empty();
        }
        StringBuilder stringBuilder = new StringBuilder(EXPECTED_BUFFER_DATA);
        // The try-with-resources closes the reader, the decoder and the file stream in reverse
        // order on every path.
        try (FileInputStream input = new FileInputStream(jsonFile);
             InputStreamReader inputStreamReader = new InputStreamReader(input, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(inputStreamReader)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are removed: lines "{" and "\"a\":1}" give "{\"a\":1}".
                stringBuilder.append(line);
            }
        } catch (FileNotFoundException e) {
            // FileInputStream also throws this when the path is a directory or cannot be opened
            // for reading.
            VisionLog.error(TAG, "read Json failed:FileNotFoundException");
            return Optional.empty();
        } catch (IOException e) {
            VisionLog.error(TAG, "read Json failed:IOException");
            return Optional.empty();
        }
        // An empty file gives Optional.of(""), not an empty Optional.
        return Optional.of(stringBuilder.toString());
    }

    /**
     * loadAssetsProperties
     *
     * @param assetManager assetManager
     * @param fileName fileName
     * @return loadAssetsProperties
     */
    public static Properties loadAssetsProperties(
            final AssetManager assetManager, final String fileName) {
        // Invalid input returns null, not an empty Properties, so callers must null-check as
        // readProperties does.
        Properties properties = null;
        if (assetManager == null || TextUtils.isEmpty(fileName)) {
            VisionLog.warn(TAG, "input param maybe null in loadAssetsProperties");
            return null;
        }
        try (InputStream inputStream = assetManager.open(fileName)) {
            properties = new Properties();
            properties.load(inputStream);
            closeStream(inputStream);
        } catch (IOException | IllegalArgumentException e) {
            // If open fails, null is returned; if load fails midway, the Properties object already
            // created is returned holding whatever entries were parsed.
            VisionLog.error(TAG, e.getClass().getSimpleName() + "in loadAssetsProperties");
        }
        return properties;
    }

    /**
     * delete file recursion
     *
     * @param localPath delete path
     * @return boolean
     */
    public static boolean deleteFiles(String localPath) {
        // The path is NFKC-normalized before use, so compatibility characters such as fullwidth
        // letters are folded to their plain forms.
        localPath = Normalizer.normalize(localPath, Normalizer.Form.NFKC);
        // The trailing separator is harmless for files, because the File constructor drops
        // trailing separators when normalizing the path.
        if (!localPath.endsWith(File.separator)){
            localPath += File.separator;
        }
        final File path = new File(localPath);
        // A path that does not exist returns false, so deleting something already gone is reported
        // as failure.
        if (!path.exists()) {
            return false;
        }
        // Children are deleted depth-first before the directory itself, because File.delete cannot
        // remove a non-empty directory.
        if (path.isDirectory() && path.listFiles() != null) {
            final File[] childFiles = path.listFiles();
            if (childFiles != null) {
                for (final File childFile : childFiles) {
                    // The first child that cannot be deleted stops the walk and returns false,
                    // leaving the remaining entries in place.
                    if (!deleteFiles(childFile.getPath())) {
                        return false;
                    }
                }
            }
        }
        return path.delete();
    }

    /**
     * read assets file to lines
     *
     * @param context context
     * @param srcPath srcPath
     * @return read assets file to lines
     */
    public static List<String> readAssetsFile2Lines(final Context context, final String srcPath) {
        if (context == null || srcPath == null || srcPath.isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> res = new ArrayList<>();
        final AssetManager am = context.getAssets();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // am.open also accepts paths inside asset subdirectories.
            inputStream = am.open(srcPath);
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // readLine strips line terminators; if reading fails midway, the lines read so far are
            // still returned.
            String line = reader.readLine();
            while (line != null) {
                res.add(line);
                line = reader.readLine();
            }
        } catch (final java.io.IOException e) {
            VisionLog.error(TAG, e.getMessage());
        } finally {
            // Both the raw stream and the reader are closed, each with its own handler, so a
            // failure closing one does not skip the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final java.io.IOException e) {
                    VisionLog.error(TAG, " inputStream.close() IOException: " + e.getMessage());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final java.io.IOException e) {
                    VisionLog.error(TAG, " reader.close() IOException: " + e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * rename file
     *
     * @param oldPath oldPath
     * @param newPath newPath
     * @return rename file
     */
    public static boolean renameFile(String oldPath, final String newPath) {
        if (TextUtils.isEmpty(oldPath)) {
            return false;
        }

        if (TextUtils.isEmpty(newPath)) {
            return false;
        }

        File sourceFile = new File(oldPath);
        File destFile = new File(newPath);
        // An existing destination makes the rename fail instead of being overwritten.
        if (destFile.exists()) {
            return false;
        }
        // File.renameTo returns false instead of throwing when the move cannot be done, for
        // example between filesystems.
        return sourceFile.renameTo(destFile);
    }

    /**
     * verifyFileIntegrity
     *
     * @param fileName
     * @param sha256
     * @return matchResult
     */
    public static boolean verifyFileIntegrity(String fileName, String sha256) {
        boolean matchResult = false;
        if (TextUtils.isEmpty(fileName)){
            VisionLog.warn(TAG,"file path empty");
            return matchResult;
        }

        if (TextUtils.isEmpty(sha256)){
            VisionLog.warn(TAG,"sha256 is empty");
            return matchResult;
        }

        File file = new File(fileName);
        // The path must exist, be readable and be a regular file; a directory is rejected here
        // before any stream is opened.
        if (!file.exists() || !file.canRead() || !file.isFile()){
            VisionLog.warn(TAG,String.format(Locale.ROOT, "file not exist:%s", file.getName()));
            return matchResult;
        }
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fileInputStream)) {
            MessageDigest messageDigest = MessageDigest.getInstance(MODEL_VERIFY_STYLE);
            byte[] buffer = new byte[BUFFER];
            int size = INT_MINUS_ONE;
            // The file is hashed in 10240-byte chunks, so its size does not limit memory use.
            while ((size = bis.read(buffer)) != INT_MINUS_ONE) {
                messageDigest.update(buffer, 0, size);
            }

            // SHA-256 yields 32 bytes, which the loop below turns into 64 lowercase hex
            // characters.
            byte[] digestBuffer = messageDigest.digest();
            StringBuilder digestSign = new StringBuilder();
            for (byte b : digestBuffer) {
                digestSign.append(String.format(Locale.ROOT, "%02x", b & SHA256_MASK));
            }

            // The comparison ignores case, so an uppercase expected hash matches; any surrounding
            // whitespace in sha256 makes it fail.
            matchResult = sha256.equalsIgnoreCase(digestSign.toString());
            VisionLog.info(TAG, "name: " + fileName + " matchResult: " + matchResult);

            // On a mismatch both the computed and the expected hash are logged for comparison.
            if (!matchResult) {
                VisionLog.info(TAG, String.format(Locale.ROOT,
                        "file: %s digestSign %s recordSign5: %s ", file, digestSign, sha256));
            }
        } catch (FileNotFoundException e) {
            VisionLog.error(TAG,"FileNotFoundException");
        } catch (NoSuchAlgorithmException e) {
            VisionLog.error(TAG,"NoSuchAlgorithmException");
        } catch (IOException e) {
            VisionLog.error(TAG,"IOException");
        }

        return matchResult;
    }

    /**
     * isReadFile
     *
     * @param filePath filePath
     * @return whether the path is a readable regular file
     */
    public static boolean isReadFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        final File file = new File(filePath);
        try {
            // SecurityException comes from a security manager that denies read access to the path.
            return file.canRead() && file.isFile();
        } catch (SecurityException securityException) {
            VisionLog.error(TAG, "security exception");
            return false;
        }
    }

    /**
     * get file from assets
     *
     * @param context context
     * @param path path
     * @return file str array
     */
    public static Optional<String[]> getFileFromAssets(Context context, String path) {
        Optional<AssetManager> optionalAssetManager = generateAssetManager(context);
        if (optionalAssetManager.isPresent()) {
            try {
                // list returns the names directly under path, not full paths; "" lists the top
                // level of the assets.
                String[] fileList = optionalAssetManager.get().list(path);
                return Optional.of(fileList);
            } catch (IOException e) {
                VisionLog.error(TAG, "get file from assets failed", e);
            }
        } else {
            VisionLog.error(TAG, "getFileFromAssets: asset manager generate failed");
        }

        return Optional.empty();
    }
}
