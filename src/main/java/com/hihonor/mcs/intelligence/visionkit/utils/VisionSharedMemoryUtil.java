/*
 * Passes images and byte arrays through Android SharedMemory regions stored as Parcelable entries
 * in a Bundle. Writing copies a Bitmap's raw pixels out and creates a region exactly that size,
 * fills it through a read-write mapping and puts it under the caller's key;
 * putBitmapAndSizeToBundle also stores origin_width and origin_height. Reading maps the region
 * read-only, copies at most 128 MiB, unmaps it and may close it, then loads the bytes into a new
 * Bitmap of the stored size. The reader must pass the Bitmap.Config the pixels were written in.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

/**
 * the common utils for bitmap
 *
 */
public class VisionSharedMemoryUtil {
    private static final String TAG = "VisionSharedMemoryUtil";
    /**
     * 128 MiB (134217728 bytes): the largest region readBytesFromBufferWithLength will copy, and
     * the bound isFileSizeExceedsLimit checks against.
     */
    private static final int MAX_INPUT_DATA_SIZE = 128 * 1024 * 1024;

    private VisionSharedMemoryUtil() {
    }

    /**
     * 将图片转换为字节数组
     *
     * @param image    图片
     * @param isRecycleImage 转换后是否回收图片
     * @return 字节数组
     */
    private static byte[] convertBitmapToBytes(Bitmap image, boolean isRecycleImage) {
        if (image == null) {
            return null;
        }
        byte[] result = null;
        try {
            // Sized by getByteCount, i.e. row bytes times height; a 100x50 ARGB_8888 bitmap gives
            // 20000 bytes, and array() returns this backing array without another copy.
            ByteBuffer buffer = ByteBuffer.allocate(image.getByteCount());
            image.copyPixelsToBuffer(buffer);
            if (buffer != null) {
                result = buffer.array();
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            VisionLog.error(TAG, "copyPixelsToBuffer fail," + "exception: " + e.getMessage());
        } finally {
            // Runs on success and failure alike, so with the flag set the caller's bitmap is
            // recycled and must not be used after this call.
            if (isRecycleImage) {
                recycleBitmap(image);
            }
        }
        return result;
    }

    /**
     * 将图片转换为字节数组，并放入指定的Bundle
     *
     * @param bundle    结果Bundle
     * @param image     图片
     * @param bundleKey Bundle存储Key
     * @param isRecycleImage 转换后是否回收图片
     * @return 共享内存
     */
    public static SharedMemory convertBitmapToBytesAndPutToBundle(Bundle bundle, Bitmap image,
        String bundleKey, boolean isRecycleImage) {
        if (bundle == null) {
            VisionLog.error(TAG, "resultBundle is null");
            return null;
        }
        // These early returns leave the bitmap untouched even when isRecycleImage is true; only a
        // call that reaches the conversion can recycle it.
        if (!BitmapUtils.checkImageValid(image)) {
            VisionLog.error(TAG, "bitmap is null when convertBitmapToBytesAndPutToBundle");
            return null;
        }
        if (TextUtils.isEmpty(bundleKey)) {
            VisionLog.error(TAG, "bundleKey is null");
            return null;
        }
        byte[] bytes = convertBitmapToBytes(image, isRecycleImage);
        if (bytes == null || bytes.length == 0) {
            VisionLog.error(TAG, "bytes is null when convertBitmapToBytesAndPutToBundle");
            return null;
        }
        // The region name is the key followed by the bundle's hash code, e.g. key img and hash
        // 12345 give img12345. Unlike putBitmapAndSizeToBundle, no width or height is written
        // here, so the bitmap getters in this class return null for this bundle unless
        // origin_width and origin_height are set some other way.
        String sharedMemoryName = bundleKey + bundle.hashCode();
        return putBytesToBundle(bundle, sharedMemoryName, bundleKey, bytes);
    }

    /**
     * 字节数组转图片
     *
     * @param bytes     字节数组
     * @param width     源图宽
     * @param height    源图高
     * @param bitmapConfig config
     * @return Bitmap 图片
     */
    private static Bitmap convertBytesToBitmap(byte[] bytes, int width, int height,
        Bitmap.Config bitmapConfig) {
        // 参数合法性校验
        if (height == 0 || width == 0 || bytes == null || bytes.length <= 0) {
            VisionLog.error(TAG, "image input params is invalid");
            return null;
        }
        if (bitmapConfig == null) {
            VisionLog.error(TAG, "config is invalid");
            return null;
        }
        VisionLog.info(TAG, "bitmap config: " + bitmapConfig);
        Bitmap bm = Bitmap.createBitmap(width, height, bitmapConfig);
        // The array must hold at least width x height x bytes per pixel of the config, e.g. 32
        // bytes for 4x2 ARGB_8888; if it is shorter copyPixelsFromBuffer throws, and the catch
        // recycles the new bitmap and returns null.
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            bm.copyPixelsFromBuffer(buffer);
        } catch (RuntimeException e) {
            VisionLog.error(TAG, "convert bytes to bitmap failed," + e.getMessage());
            recycleBitmap(bm);
            return null;
        }
        return bm;
    }

    /**
     * 从Bundle中获取共享内存中的字节数组，并转化成Bitmap，同时回收共享内存
     *
     * @param bundle    输入Bundle
     * @param bundleKey 获取共享内存的Bundle Key
     * @param config    bitmap config
     * @return Image
     */
    public static Bitmap getBitmapFromBundleAndRelease(Bundle bundle, String bundleKey,
        Bitmap.Config config) {
        if (bundle == null || TextUtils.isEmpty(bundleKey) || config == null) {
            VisionLog.error(TAG, "input params is invalid");
            return null;
        }
        // getParcelable yields null for an absent key, which readMemo turns into null bytes; the
        // region is released before the size check, so it is closed even when this method returns
        // null.
        SharedMemory sharedMemory = bundle.getParcelable(bundleKey);
        byte[] imageBytes = getBytesFromSharedMemoryAndRelease(sharedMemory);
        // Bundle.getInt returns 0 for a missing key, so a bundle without origin_width or
        // origin_height fails the check below.
        int imageWidth = bundle.getInt("origin_width");
        int imageHeight = bundle.getInt("origin_height");
        if (imageHeight == 0 || imageWidth == 0 || imageBytes == null || imageBytes.length <= 0) {
            VisionLog.error(TAG, "image params is invalid");
            return null;
        }
        return convertBytesToBitmap(imageBytes, imageWidth, imageHeight, config);
    }

    /**
     * 从Bundle中获取共享内存中的字节数组，并转化成Bitmap，不回收共享内存
     *
     * @param bundle    输入Bundle
     * @param bundleKey 获取共享内存的Bundle Key
     * @param config    bitmap config
     * @return Image
     */
    public static Bitmap getBitmapFromBundleWithoutRelease(Bundle bundle, String bundleKey,
        Bitmap.Config config) {
        if (bundle == null || TextUtils.isEmpty(bundleKey) || config == null) {
            VisionLog.error(TAG, "input params is invalid when getBitmapFromBundleWithoutRelease");
            return null;
        }
        SharedMemory sharedMemory = bundle.getParcelable(bundleKey);
        // The region is unmapped after the read but left open; closing it, for example with
        // releaseMemory, stays with the caller.
        byte[] imageBytes = getBytesFromSharedMemoryWithoutRelease(sharedMemory);
        int imageWidth = bundle.getInt("origin_width");
        int imageHeight = bundle.getInt("origin_height");
        if (imageHeight == 0 || imageWidth == 0 || imageBytes == null || imageBytes.length <= 0) {
            VisionLog.error(TAG, "bitmap size or imageBytes is invalid when getBitmapFromBundle");
            return null;
        }
        return convertBytesToBitmap(imageBytes, imageWidth, imageHeight, config);
    }

    /**
     * 获取共享内存中的字节数组并释放共享内存
     *
     * @param sharedMemory 共享内存
     * @return bytes
     */
    public static byte[] getBytesFromSharedMemoryAndRelease(SharedMemory sharedMemory) {
        byte[] maskBytes = null;
        try {
            maskBytes = readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException e) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + e.getMessage());
        } finally {
            // In finally so the region is closed after a failed or null read too; releaseMemory
            // ignores null.
            releaseMemory(sharedMemory);
        }
        return maskBytes;
    }

    /**
     * 获取共享内存中的字节数组并不释放共享内存
     *
     * @param sharedMemory 共享内存
     * @return bytes
     */
    public static byte[] getBytesFromSharedMemoryWithoutRelease(SharedMemory sharedMemory) {
        byte[] maskBytes = null;
        try {
            maskBytes = readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException e) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + e.getMessage());
        }
        return maskBytes;
    }

    /**
     * 回收图片
     *
     * @param bitmap 图片
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 判断文件大小是否超出限制
     *
     * @param dataSize 大小
     * @return 结果
     */
    public static boolean isFileSizeExceedsLimit(int dataSize) {
        // Strictly greater, so exactly 128 MiB is still within the limit.
        return dataSize > MAX_INPUT_DATA_SIZE;
    }

    /**
     * 将图片和相关信息放到Bundle中,尺寸信息用origin_width和origin_height
     *
     * @param bundle           输出Bundle
     * @param image            图片
     * @param bundleKey        图片放入共享内存的Bundle Key
     * @param sharedMemoryName 共享内存名
     * @param isRecycleImage   是否回收输入的图片
     * @return 共享内存
     */
    public static SharedMemory putBitmapAndSizeToBundle(Bundle bundle, Bitmap image,
        String bundleKey,
        String sharedMemoryName, boolean isRecycleImage) {
        // An invalid bitmap returns before the recycle handling below, so it is never recycled
        // here.
        if (!BitmapUtils.checkImageValid(image)) {
            VisionLog.error(TAG, "bitmap is invalid when putBitmapAndSizeToBundle");
            return null;
        }
        // 参数合法性校验
        if (bundle == null || TextUtils.isEmpty(bundleKey) || TextUtils.isEmpty(sharedMemoryName)) {
            VisionLog.error(TAG, "input params is invalid");
            if (isRecycleImage) {
                recycleBitmap(image);
            }
            return null;
        }
        // put image attributes
        bundle.putInt("origin_width", image.getWidth());
        bundle.putInt("origin_height", image.getHeight());
        // With isRecycleImage set the bitmap is recycled here, after its width and height have
        // been read above.
        byte[] imageBytes = convertBitmapToBytes(image, isRecycleImage);
        if (imageBytes == null || imageBytes.length == 0) {
            VisionLog.error(TAG, "image bytes is null");
            return null;
        }
        return putBytesToBundle(bundle, sharedMemoryName, bundleKey, imageBytes);
    }

    /**
     * 将字节数组放入共享内存 并把共享内存放到Bundle中
     *
     * @param bundle           输出Bundle
     * @param sharedMemoryName 共享内存唯一标识
     * @param bundleKey        放入Bundle的Key
     * @param byteArray        字节数组
     * @return SharedMemory
     */
    public static SharedMemory putBytesToBundle(Bundle bundle, String sharedMemoryName,
        String bundleKey, byte[] byteArray) {
        if (bundle == null || TextUtils.isEmpty(sharedMemoryName) || TextUtils.isEmpty(bundleKey)) {
            VisionLog.error(TAG, "putBytesToBundle failed! illegal args");
            return null;
        }
        // On failure the bundle is not changed; on success the returned object is the same
        // instance stored under bundleKey, so closing it closes that entry's region.
        SharedMemory sharedMemory = putBytesToSharedMemory(sharedMemoryName, byteArray);
        if (sharedMemory != null) {
            bundle.putParcelable(bundleKey, sharedMemory);
        } else {
            VisionLog.error(TAG, "sharedMemory is invalid");
        }
        return sharedMemory;
    }

    /**
     * 将字节数组放入共享内存
     *
     * @param sharedMemoryName 共享内存唯一标识
     * @param byteArray        字节数组
     * @return sharedMemory 返回共享内存
     */
    public static SharedMemory putBytesToSharedMemory(String sharedMemoryName, byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0 || TextUtils.isEmpty(sharedMemoryName)) {
            VisionLog.error(TAG, "putBytesToSharedMemory failed! illegal args");
            return null;
        }
        SharedMemory sharedMemory = null;
        int shareMemorySize = byteArray.length;
        try {
            // The region is exactly byteArray.length bytes, so the write below fills it
            // completely.
            sharedMemory = SharedMemory.create(sharedMemoryName, shareMemorySize);
            int writeToMemoPosition = writeToMemo(byteArray, sharedMemory);
            // writeToMemo returns the buffer position after put, which equals byteArray.length
            // when every byte fits; a position beyond the region size releases the region and
            // yields null.
            if (shareMemorySize < writeToMemoPosition) {
                VisionLog.error(TAG, "shareMemorySize should not less than writeToMemoPosition!");
                releaseMemory(sharedMemory);
                return null;
            }
            VisionLog.info(TAG, "putBytesToSharedMemory done. " + shareMemorySize);
        } catch (ErrnoException | BufferOverflowException | ReadOnlyBufferException e) {
            VisionLog.error(TAG, "putBytesToSharedMemory exception: " + e.getMessage());
        }
        return sharedMemory;
    }

    /**
     * 根据给定长度从输入的ByteBuffer中读取数据
     *
     * @param byteBuffer        输入ByteBuffer
     * @param byteArrayLengthIn 字节数据的大小
     * @return 字节数组
     */
    private static byte[] readBytesFromBufferWithLength(ByteBuffer byteBuffer, int byteArrayLengthIn) {
        if (byteBuffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readBytesFromBufferWithLength");
            return null;
        }
        int byteArrayLength = byteArrayLengthIn;
        VisionLog.info(TAG, "buffer len: " + byteArrayLength);
        // Rejects non-positive lengths and anything above 128 MiB, returning null so readMemo logs
        // and passes null on.
        if (byteArrayLength <= 0 || byteArrayLength > MAX_INPUT_DATA_SIZE) {
            return null;
        }
        byte[] dataByte = new byte[byteArrayLength];
        // Throws BufferUnderflowException if fewer than byteArrayLength bytes remain; readMemo
        // passes the whole limit from position 0, and the public readers catch it.
        byteBuffer.get(dataByte, 0, byteArrayLength);
        return dataByte;
    }

    /**
     * 从共享内存中读取数据
     *
     * @param sharedMemory 共享内存
     * @return 字节数组
     */
    private static byte[] readMemo(SharedMemory sharedMemory) throws ErrnoException {
        if (sharedMemory == null) {
            VisionLog.error(TAG, "read failed: sharedMemory is null,when readMemoWithBufferLimit");
            return null;
        }
        // An ErrnoException from mapping propagates to the public readers, which catch it and
        // return null.
        ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
        if (byteBuffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readMemoWithBufferLimit");
            return null;
        }
        // The limit of a fresh mapping is the region size, so the whole region is copied.
        int byteArrayLength = byteBuffer.limit();
        byte[] dataByte;
        try {
            dataByte = readBytesFromBufferWithLength(byteBuffer, byteArrayLength);
        } finally {
            // Unmapped in finally so a failed copy does not leave the mapping behind; the copied
            // array stays valid after unmapping.
            SharedMemory.unmap(byteBuffer);
        }
        if (dataByte == null) {
            VisionLog.error(TAG, "read failed: dataByte is null,when readMemoWithBufferLimit");
            return null;
        }
        return dataByte;
    }

    /**
     * 将字节数组写入共享内存
     *
     * @param byteArray    字节数组
     * @param sharedMemory 共享内存
     * @return 写入地址
     * @throws ErrnoException e
     */
    public static int writeToMemo(byte[] byteArray, SharedMemory sharedMemory) throws ErrnoException {
        if (byteArray == null || byteArray.length == 0 || sharedMemory == null) {
            VisionLog.error(TAG, "write graph or sharedMemory is null.");
            return 0;
        }
        // put throws BufferOverflowException if the array is longer than the region;
        // putBytesToSharedMemory catches it.
        ByteBuffer buffer = sharedMemory.mapReadWrite();
        try {
            buffer.put(byteArray);
            // The position is read before the finally block unmaps the buffer, so the returned
            // value is taken while the mapping still exists.
            return buffer.position();
        } finally {
            SharedMemory.unmap(buffer);
        }
    }

    /**
     * 释放共享内存
     *
     * @param sharedMemory 共享内存
     */
    public static void releaseMemory(SharedMemory sharedMemory) {
        if (sharedMemory == null) {
            return;
        }
        // Mapping and unmapping sit in the try so that close() in finally still runs when mapping
        // fails; after this call the object is closed.
        try {
            // 需将MappedByteBuffer通过mapReadOnly()再次返回
            ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
            // 随后将byteBuffer作为参数传入SharedMemory的unmap()方法完成内存的释放
            SharedMemory.unmap(byteBuffer);
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "release sharedMemory failure." + e.getMessage());
        } finally {
            sharedMemory.close();
        }
    }

    /**
     * 解除共享内存映射
     *
     * @param sharedMemory 共享内存
     * @return 是否成功
     */
    public static boolean unmapMemory(SharedMemory sharedMemory) {
        // Unlike releaseMemory, this only maps and unmaps and leaves the region open; true means
        // the read-only mapping was created and unmapped.
        try {
            if (sharedMemory == null) {
                VisionLog.error(TAG, "sharedMemory is null");
                // 参数错误
                return false;
            }
            // 需将MappedByteBuffer通过mapReadOnly()再次返回
            ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
            if (byteBuffer == null) {
                VisionLog.error(TAG, "maskByteBuffer is null");
                return false;
            }
            // 随后将byteBuffer作为参数传入SharedMemory的unmap()方法完成内存的释放
            SharedMemory.unmap(byteBuffer);
            return true;
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "unmap sharedMemory failure");
            return false;
        }
    }
}
