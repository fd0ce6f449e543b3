/*
 * Keeps a per-user cache of PNG icon files under the app's files directory, with static helpers to
 * fill, check and clear it. getLocalIconDir builds and creates the directory, and setLocalIconPath
 * derives a file path inside it. Three writers can fill such a path: from a remote URL, from a
 * Drawable, or from an asset or local file. Each writer re-encodes the image to PNG and recycles
 * its own Bitmap in a finally block. isFileExist lets callers skip icons that are missing or
 * empty, and the two delete helpers remove single files or the subdirectories of the cache.
 */
package com.hihonor.hntransgate.iconcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class HispIconCache {

    private static final String TAG = "HispIconCache";

    /**
     * Maps a string key to a built-in drawable resource id; the static block below fills it once,
     * when the class loads.
     */
    private static Map mService = new HashMap<>();

    static {
        mService.put("com.hihonor.collectcenter", R.drawable.global_favorites);
    }

    /**
     * Deletes each subdirectory of the icon directory along with the files directly inside it;
     * plain files in the icon directory itself are filtered out and kept. Deletion goes only one
     * level deep, so a subdirectory that still holds anything after its files are removed fails to
     * delete, and this is only logged. A null listing, returned when the directory cannot be read,
     * ends the method quietly.
     */
    public static void deleteLanguageDir(Context context) {
        String preLanguageFileDir = getLocalIconDir(context);
        File[] langFiles = new File(preLanguageFileDir).listFiles(dir -> dir.exists() && dir.isDirectory());
        if (langFiles == null) {
            return;
        }
        for (File langFile : langFiles) {
            File[] fileChildren = langFile.listFiles();
            if (fileChildren == null) {
                continue;
            }
            for (File iconFile : fileChildren) {
                if (!iconFile.delete()) {
                    Log.e(TAG, "iconFile delete fail : " + iconFile.getName());
                }
            }
            if (!langFile.delete()) {
                Log.e(TAG, "dir delete fail : " + langFile.getName());
            }
        }
    }

    /**
     * delete icon local
     *
     * @param filename filename
     */
    public static void deleteLocalIcon(String filename) {
        File file = new File(filename);
        // Directories are refused here, so only a regular file is ever deleted; a failure is
        // logged, not thrown.
        if (!file.exists() || file.isDirectory()) {
            Log.w(TAG, "file do not exist");
            return;
        }
        if (!file.delete()) {
            Log.w(TAG, filename + " delete failed");
        }
    }

    /**
     * download icon by drawable
     * @param drawableIcon drawableIcon
     * @param localFile localFile
     * @return true, if success
     */
    public static boolean downIconFromDrawable(Drawable drawableIcon, String localFile) {
        boolean isSuccess = false;
        Bitmap iconBitMap = null;
        if (drawableIcon == null) {
            Log.e(TAG, "drawable is null");
            return false;
        }
        // The output file is opened before the drawable type is checked. A drawable that is not a
        // BitmapDrawable, or has no bitmap, therefore leaves an empty file at localFile and
        // returns false, and isFileExist treats that zero-length file as absent.
        try (FileOutputStream fos = new FileOutputStream(localFile)) {
            if (drawableIcon instanceof BitmapDrawable) {
                Bitmap original = ((BitmapDrawable) drawableIcon).getBitmap();
                // Working on a copy means the finally block recycles only this copy, never the
                // bitmap the drawable still owns.
                if (original != null) {
                    // 创建可变的Bitmap副本
                    iconBitMap = original.copy(Bitmap.Config.ARGB_8888, true);
                }
            }
            if (iconBitMap != null && !iconBitMap.isRecycled()) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                iconBitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                isSuccess = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "downHispIcon file not found exception: " + localFile) ;
        } catch (MalformedURLException e) {
            Log.e(TAG, "downHispIcon malformed url exception: " + localFile) ;
        } catch (IOException e) {
            Log.e(TAG, "downHispIcon io exception: " + localFile) ;
        } catch (Exception e) {
            Log.e(TAG, "downHispIcon exception: " + e.getMessage()) ;
        } finally {
            CommonUtils.recycleBitmap(iconBitMap);
        }
        return isSuccess;
    }

    /**
     * download icon from url
     * @param url url
     * @param localFile localFile
     * @return true, if success
     */
    public static boolean downIconFromHisp(String url, String localFile) {
        Bitmap iconBitMap = null;
        // The image is written to a sibling .tmp file first, so a failed download never leaves a
        // partial icon at localFile. The finally block removes the temp file on every path; after
        // a successful rename it no longer exists.
        File tempFile = new File(localFile + ".tmp");
        try {
            URL myUrl = new URL(url);
            URLConnection conn = myUrl.openConnection();
            // Connect and read each time out after 3000 ms, which surfaces as an IOException
            // caught below.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);

            // getContentLength is -1 when the server sends no length, and that turns off the size
            // check below.
            int contentLength = conn.getContentLength();
            try (InputStream inputStream = conn.getInputStream()) {
                // 创建内存流来存储下载的数据
                try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    // 读取输入流并写入到内存流
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }
                    // 获取下载的完整数据
                    byte[] downloadedData = byteArrayOutputStream.toByteArray();
                    // 验证文件大小是否匹配
                    if (contentLength != -1 && downloadedData.length != contentLength) {
                        // For example, a declared length of 5000 with 4096 bytes received returns
                        // false before any file is written.
                        Log.e(TAG, "downHispIcon File size mismatch, download incomplete");
                        return false;
                    }
                    // 从内存数据创建Bitmap
                    iconBitMap = BitmapFactory.decodeByteArray(downloadedData, 0, downloadedData.length);
                    // decodeByteArray returns null for data that is not a decodable image, so
                    // nothing is written in that case.
                    if (iconBitMap == null) {
                        Log.e(TAG, "downHispIcon Failed to decode bitmap from downloaded data");
                        return false;
                    }
                    // 将Bitmap保存到本地文件
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        boolean success = iconBitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        if (!success) {
                            Log.e(TAG, "downHispIcon Failed to compress bitmap to file");
                            return false;
                        }
                        fos.flush();
                    }
                }
            }
            // 重命名为目标图标文件
            File iconFile = new File(localFile);
            // The existing icon is deleted first because File.renameTo is not guaranteed to
            // replace an existing target; if that delete fails, the old icon stays in place.
            if (iconFile.exists() && !iconFile.delete()) {
                Log.e(TAG, "downHispIcon Failed to delete existing file: " + localFile);
                return false;
            }
            boolean renameSuccess = tempFile.renameTo(iconFile);
            if (!renameSuccess) {
                Log.e(TAG, "downHispIcon Failed to rename temp file to target file");
                return false;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "downHispIcon file not found exception: " + localFile) ;
            return false;
        } catch (MalformedURLException e) {
            Log.e(TAG, "downHispIcon malformed url exception: " + localFile) ;
            return false;
        } catch (IOException e) {
            Log.e(TAG, "downHispIcon io exception: " + localFile) ;
            return false;
        } finally {
            // Runs on every return, including the early false returns inside the try, so the temp
            // file and the decoded bitmap are released on each path.
            if (tempFile.exists() && !tempFile.delete()) {
                Log.w(TAG, "downHispIcon delete temp file Failed: " + localFile + ".tmp") ;
            }
            CommonUtils.recycleBitmap(iconBitMap);
        }

        return true;
    }

    /**
     * get LocalPath    filesDir/userId/icons
     *
     * @return 图标下载至本地路径
     */
    public static String getLocalIconDir(Context context) {
        // Icons are kept per Android user; for example, user 0 gives <filesDir>/0/icons. A failed
        // mkdirs is only logged and the path is still returned, so later writes into it may throw
        // FileNotFoundException.
        int userId = ActivityManagerEx.getCurrentUser();
        // 获取应用内部存储的 files 目录
        String iconPathInfo = context.getFilesDir().getPath() + File.separator;
        File iconDir = new File(iconPathInfo, userId + "/icons/" );
        // 判断当前目录是否存在,不存在则创建
        if (!iconDir.exists() && !iconDir.mkdirs()) {
            Log.e(TAG, "mk image dir failed");
        }
        return iconDir.getPath();
    }

    /**
     * 本地文件路径是否存在
     *
     * @param fileName 文件路径
     * @return 是否存在
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(fileName);
        if (!file.exists() || file.isDirectory()) {
            return false;
        }
        // A zero-length file counts as absent, so an empty or truncated write is treated as not
        // cached.
        if (file.length() <= 0) {
            Log.e(TAG, "file length is zero. fileName:" + fileName);
            return false;
        }
        return true;
    }

    /**
     * 保存内置到本地
     *
     * @param isCfgPic 图标加载模式
     * @param source 图标路径
     * @param downLoadPath 下载至路径
     * @param context context
     * @return 是否保存成功
     */
    public static boolean saveLocalServiceIcon(boolean isCfgPic, String source, String downLoadPath, Context context) {
        if (context == null) {
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        Bitmap iconBitMap = null;
        try {
            // When isCfgPic is true, source is a filesystem path; otherwise it is an asset name
            // opened from the app's assets.
            if (isCfgPic) {
                in = new FileInputStream(source);
            } else {
                in = context.getResources().getAssets().open(source);
            }
            // The BitmapDrawable(InputStream) constructor decodes the stream, and getBitmap is
            // null if decoding failed, which the next check reports.
            BitmapDrawable bd = new BitmapDrawable(in);
            iconBitMap = bd.getBitmap();
            if (iconBitMap == null) {
                Log.e(TAG, "saveLocalServiceIcon decode failed: " + source + ". isCfgPic: " + isCfgPic);
                return false;
            }
            // The output file is created only after a successful decode, so a source that cannot
            // be decoded leaves no file behind.
            out = new FileOutputStream(downLoadPath);
            iconBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveLocalServiceIcon failed: " + source + ". isCfgPic: " + isCfgPic);
            return false;
        } finally {
            // The streams are closed by hand in reverse order of opening; a close failure is
            // logged and does not change the returned value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "out close file Exception");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "InputStream close file Exception");
                }
            }
            CommonUtils.recycleBitmap(iconBitMap);
        }
        return true;
    }

    /**
     * Builds <icon dir>/<serviceId>.png; for example, serviceId abc gives
     * <filesDir>/0/icons/abc.png for user 0, and the call also creates the icon directory if it is
     * missing. Returns null when either argument is null.
     */
    public static String setLocalIconPath(String serviceId, Context context) {
        if (serviceId == null || context == null) {
            Log.e(TAG, "serviceId url or context is null");
            return null;
        }

        String dir = getLocalIconDir(context);
        return dir + File.separator + serviceId + ".png";
    }
}
