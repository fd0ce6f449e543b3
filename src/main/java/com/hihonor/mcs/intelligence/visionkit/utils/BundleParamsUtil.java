/*
 * Moves image bytes between processes and reorders YUV 4:2:0 chroma. getParcelFileDescriptor
 * copies a byte array into shared memory and returns a duplicated descriptor for it.
 * readFileDescriptor reads a descriptor back into a byte array until end of stream. nV12ToNV21 and
 * nv21ToNv12 keep the luma plane and swap each interleaved chroma byte pair. No state is shared,
 * so the methods can be called in any order.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 接收数据
 *
 */
public class BundleParamsUtil {
    private static final int ERROR_SIZE = -1;

    private static final int INT_ONE = 1;
    private static final int INT_TWO = 2;
    private static final int INT_THREE = 3;
    private static final int INT_FOUR = 4;
    private static final int INT_THOUSAND = 1024;

    private static final String TAG = "BundleParamsUtil";

    private BundleParamsUtil() {
    }

    /**
     * 获取Bytes的文件描述信息
     *
     * @param context   context
     * @param fileBytes fileBytes
     * @return ParcelFileDescriptor
     */
    public static ParcelFileDescriptor getParcelFileDescriptor(Context context, byte[] fileBytes) {
        if (fileBytes == null) {
            return null;
        }
        MemoryFile memoryFile = null;
        ParcelFileDescriptor pfd = null;
        try {
            // The shared region is named after the calling package and sized exactly to the input,
            // and the whole array is written at offset zero.
            memoryFile = new MemoryFile(context.getPackageName(), fileBytes.length);
            memoryFile.writeBytes(fileBytes, 0, 0, fileBytes.length);
            // The descriptor is fetched through reflection. A failure here or while writing is
            // only logged and leaves the result null.
            Method method = memoryFile.getClass().getDeclaredMethod("getFileDescriptor");
            FileDescriptor fileDescriptor = null;
            if (method.invoke(memoryFile) instanceof FileDescriptor) {
                fileDescriptor = (FileDescriptor) method.invoke(memoryFile);
                // The duplicate is a separate descriptor, so it stays open after the memory file
                // is closed below.
                pfd = ParcelFileDescriptor.dup(fileDescriptor);
            }

        } catch (NoSuchMethodException | IOException | IllegalAccessException | InvocationTargetException e) {
            VisionLog.error(TAG, "write memoryFile exception=" + e.getMessage());
        }

        // This sits outside the try block, so the memory file is closed on both the success and
        // the failure path.
        if (memoryFile != null) {
            memoryFile.close();
        }
        return pfd;
    }

    /**
     * nV12ToNV21
     *
     * @param nv12 nv12
     * @param nv21 nv21
     * @param w    w
     * @param h    h
     */
    public static void nV12ToNV21(byte[] nv12, byte[] nv21, int w, int h) {
        if (nv21 == null || nv12 == null) {
            return;
        }
        // Luma size in bytes. The chroma pairs start right after it.
        int videoSize = w * h;
        System.arraycopy(nv12, 0, nv21, 0, videoSize);
        for (int i = 0; i < videoSize; i++) {
            nv21[i] = nv12[i];
        }
        // swap each uv pair into vu order
        for (int i = 0; i < videoSize / 2 - 1; i += 2) {
            // Each NV21 pair takes its first byte from the second NV12 byte. Only i below
            // videoSize / 2 - 1 is visited: for a 4x2 frame videoSize is 8, so i takes 0 and 2,
            // covering both pairs at bytes 8 to 11.
            nv21[videoSize + i] = nv12[videoSize + i + 1];
        }
        for (int i = 0; i < videoSize / 2 - 1; i += 2) {
            // Second half of the swap, filling the odd byte of each pair from the even NV12 byte.
            nv21[videoSize + i + 1] = nv12[videoSize + i];
        }
    }

    /**
     * NV21 yyyyvu 转换为NV12 yyyyuv
     * yyyyvu to yyyyuv
     *
     * @param data 源数据
     * @return NV12
     */
    public static byte[] nv21ToNv12(byte[] data) {
        int length;
        byte[] nv21 = data;
        // A null or empty input is returned as is, without a copy.
        if (nv21 == null || ((length = nv21.length) <= 0)) {
            return nv21;
        }
        // yyyyvu to yyyyuv
        byte[] nv12 = new byte[length];
        // Assumes the chroma fills the last third of the buffer, as in 4:2:0 data. For a 4x2 frame
        // of 12 bytes, uvStart is 8 and the loop swaps bytes 8/9 and 10/11.
        int uvStart = length * INT_TWO / INT_THREE;
        System.arraycopy(nv21, 0, nv12, 0, uvStart);
        for (int i = uvStart; i < length - 1; i += INT_TWO) {
            nv12[i + 1] = nv21[i];
            nv12[i] = nv21[i + 1];
        }
        return nv12;
    }

    /**
     * 获取文件描述的数据
     *
     * @param pfd pfd
     * @return bitmap
     */
    public static byte[] readFileDescriptor(ParcelFileDescriptor pfd) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] ret;
        try {
            fis = new FileInputStream(pfd.getFileDescriptor());
            bos = new ByteArrayOutputStream();

            // Reads in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[INT_FOUR * INT_THOUSAND];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            ret = bos.toByteArray();
            fis.close();
            bos.close();
        } catch (IOException e) {
            VisionLog.error(TAG, "readFileDescriptor exception=" + e.getMessage());
            // On a read failure an empty array is returned instead of the partial data.
            ret = new byte[0];
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, "close bitmap stream failed!");
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, "close bitmap stream failed!");
                }
            }
        }
        return ret;
    }
}
