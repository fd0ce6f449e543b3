/*
 * Moves byte arrays through SharedMemory regions using a simple layout: writeToMemo stores a
 * 4-byte length header followed by the payload, and readMemo reads that header and then exactly
 * that many bytes. putBytesToSharedMemory allocates a region sized to the payload plus spare bytes
 * and fills it, the putBytesToBundle variants store that region in a Bundle, and the getBytes
 * variants read it back, differing in whether the region is released afterwards and whether a
 * header is expected. Reads over 128 MiB are refused.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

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
 * SharedMemoryUtil
 */
@Deprecated
public class SharedMemoryUtil {
    private static final String TAG = "SharedMemoryUtil";

    /**
     * 128 MiB, that is 134,217,728 bytes; a length equal to this still passes
     * isFileSizeExceedsLimit.
     */
    private static final int MAX_INPUT_DATA_SIZE = 128 * 1024 * 1024;

    // Extra bytes allocated in the SharedMemory beyond the image data
    private static final int REDUNDANT_SHARE_MEM_SIZE = 8;

    private SharedMemoryUtil() {
    }

    /**
     * get bytes from sharedMemory.
     *
     * @param sharedMemory sharedMemory
     * @return byte[]
     */
    public static byte[] getBytesFromSharedMemory(SharedMemory sharedMemory) {
        try {
            // The finally block unmaps and closes the region whether the read succeeds or fails,
            // so the caller must not use sharedMemory afterwards; read errors come back as null.
            return readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException e) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + e.getMessage());
            return null;
        } finally {
            releaseMemory(sharedMemory);
        }
    }

    /**
     * get bytes from sharedMemory.
     *
     * @param sharedMemory sharedMemory
     * @return byte[]
     */
    public static byte[] getBytesFromSharedMemoryWithBufferLimit(SharedMemory sharedMemory) {
        byte[] bytes = null;
        try {
            // Reads the whole mapped region with no length header and leaves the region open, so
            // the caller keeps ownership and must close it.
            bytes = readMemoWithBufferLimit(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException e) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + e.getMessage());
        }
        return bytes;
    }

    /**
     * get bytes from sharedMemory without release.
     *
     * @param sharedMemory sharedMemory
     * @return byte[]
     */
    public static byte[] getBytesFromSharedMemoryWithoutRelease(SharedMemory sharedMemory) {
        byte[] bytes = null;
        try {
            // Same headered read as getBytesFromSharedMemory, but the region stays open for the
            // caller to reuse or release.
            bytes = readMemo(sharedMemory);
        } catch (ErrnoException | BufferUnderflowException e) {
            VisionLog.error(TAG, "getBytesFromSharedMemory failed! exception:" + e.getMessage());
        }
        return bytes;
    }

    /**
     * whether the size is legal
     *
     * @param size image size
     * @return boolean
     */
    public static boolean isFileSizeExceedsLimit(int size) {
        return size > MAX_INPUT_DATA_SIZE;
    }

    /**
     * put bytes to bundle
     *
     * @param bundle     bundle
     * @param key        key
     * @param imageBytes imageBytes
     */
    public static void putBytesToBundle(Bundle bundle, String key, byte[] imageBytes) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            VisionLog.error(TAG, "putBytesToBundle failed! illegal args");
            return;
        }
        // Nothing is added to the bundle when the bytes are null or empty or allocation fails; the
        // region is named after this class.
        SharedMemory sharedMemory = SharedMemoryUtil.putBytesToSharedMemory(imageBytes);
        if (sharedMemory != null) {
            bundle.putParcelable(key, sharedMemory);
        }
    }

    /**
     * put bytes to bundle
     *
     * @param bundle     bundle
     * @param key        key
     * @param imageBytes imageBytes
     */
    public static void putBytesToBundleWithShareMemoryKey(Bundle bundle, String key,
            byte[] imageBytes) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            VisionLog.error(TAG, "putBytesToBundle failed! illegal args");
            return;
        }
        // Here the key also serves as the name of the memory region.
        SharedMemory sharedMemory = SharedMemoryUtil.putBytesToSharedMemory(key, imageBytes);
        if (sharedMemory != null) {
            bundle.putParcelable(key, sharedMemory);
        }
    }

    /**
     * put bytes to SharedMemory
     *
     * @param ashmemName ashmem name
     * @param imageBytes image bytes
     * @return sharedMemory
     */
    public static SharedMemory putBytesToSharedMemory(String ashmemName, byte[] imageBytes) {
        SharedMemory sharedMemory = null;
        if (imageBytes == null || imageBytes.length == 0) {
            VisionLog.error(TAG, "putBytesToSharedMemory failed! illegal args");
            return null;
        }
        int size = imageBytes.length;
        try {
            // The eight spare bytes cover the 4-byte length header: a 1000-byte payload gets a
            // 1008-byte region, and writeToMemo then ends at position 1004.
            final int shareMemorySize = REDUNDANT_SHARE_MEM_SIZE + size;
            sharedMemory = SharedMemory.create(ashmemName, shareMemorySize);
            int writeToMemoPosition = writeToMemo(imageBytes, sharedMemory);
            // Compares the region size with the end position of the write; if the write ended past
            // the region, the region is released and null returned.
            if (shareMemorySize < writeToMemoPosition) {
                VisionLog.error(TAG, "shareMemorySize should not less than writeToMemoPosition!");
                releaseMemory(sharedMemory);
                return null;
            }
            VisionLog.debug(TAG, "putBytesToSharedMemory done. " + size);
        } catch (ErrnoException | BufferOverflowException | ReadOnlyBufferException e) {
            VisionLog.error(TAG, "putBytesToSharedMemory exception: " + e.getMessage());
        }
        return sharedMemory;
    }

    /**
     * put bytes to SharedMemory
     *
     * @param imageBytes image bytes
     * @return sharedMemory
     */
    public static SharedMemory putBytesToSharedMemory(byte[] imageBytes) {
        return putBytesToSharedMemory(TAG, imageBytes);
    }

    /**
     * read bytes from buffer
     *
     * @param byteBuffer buffer
     * @param len buffer len
     * @return byte[]
     */
    private static byte[] readBytesFromBufferWithLength(ByteBuffer byteBuffer, int len) {
        if (byteBuffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readBytesFromBufferWithLength");
            return null;
        }
        VisionLog.info(TAG, "buffer len: " + len);
        byte[] dataByte = null;
        // Zero, negative or over-limit lengths yield null without reading; a length beyond the
        // bytes left in the buffer throws BufferUnderflowException, which the public getters
        // catch.
        if (len > 0 && !isFileSizeExceedsLimit(len)) {
            dataByte = new byte[len];
            byteBuffer.get(dataByte, 0, len);
            VisionLog.debug(TAG, "readMemo done");
        }
        return dataByte;
    }

    /**
     * readMemo from SharedMemory
     *
     * @param sharedMemory sharedMemory
     * @return byte[]
     */
    private static byte[] readMemo(SharedMemory sharedMemory) throws ErrnoException {
        if (sharedMemory == null) {
            VisionLog.error(TAG, "read failed: sharedMemory is null,when readMemo");
            return null;
        }
        ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
        if (byteBuffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readMemo");
            return null;
        }
        byte[] dataByte;
        try {
            // The first four bytes are the length writeToMemo stored, read in the ByteBuffer's
            // default big-endian order, the same order used to write them; reading them moves the
            // position to the start of the payload.
            int len = byteBuffer.getInt();
            dataByte = readBytesFromBufferWithLength(byteBuffer, len);
        } finally {
            // The mapping is undone even when reading throws; dataByte is a separate copy and does
            // not depend on it.
            SharedMemory.unmap(byteBuffer);
        }
        if (dataByte == null) {
            VisionLog.error(TAG, "read failed: dataByte is dataByte,when readMemo");
            return null;
        }
        return dataByte;
    }

    /**
     * readMemo from SharedMemory
     *
     * @param sharedMemory sharedMemory
     * @return byte[]
     */
    private static byte[] readMemoWithBufferLimit(SharedMemory sharedMemory) throws ErrnoException {
        if (sharedMemory == null) {
            VisionLog.error(TAG, "read failed: sharedMemory is null,when readMemoWithBufferLimit");
            return null;
        }
        ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
        if (byteBuffer == null) {
            VisionLog.error(TAG, "read failed: byteBuffer is null,when readMemoWithBufferLimit");
            return null;
        }
        byte[] dataByte;
        try {
            // limit() is the mapped size, so everything in the region is returned, including a
            // length header or spare bytes if the writer left any.
            dataByte = readBytesFromBufferWithLength(byteBuffer, byteBuffer.limit());
        } finally {
            SharedMemory.unmap(byteBuffer);
        }
        if (dataByte == null) {
            VisionLog.error(TAG, "read failed: dataByte is null,when readMemoWithBufferLimit");
            return null;
        }
        return dataByte;
    }

    /**
     * releaseMemory from SharedMemory
     *
     * @param sharedMemory sharedMemory
     */
    public static void releaseMemory(SharedMemory sharedMemory) {
        if (sharedMemory == null) {
            return;
        }
        try {
            // Mapping and unmapping happen before close; close sits in finally so the region is
            // closed even when mapping fails, and a null region returns quietly.
            ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
            SharedMemory.unmap(byteBuffer);
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "release sharedMemory failure." + e.getMessage());
        } finally {
            sharedMemory.close();
        }
    }

    /**
     * unmapMemory from SharedMemory
     *
     * @param sharedMemory sharedMemory
     */
    public static boolean unmapMemory(SharedMemory sharedMemory) {
        boolean isRelease = true;
        try {
            // Maps and unmaps without closing, reporting false only when mapping raises
            // ErrnoException; the region stays open.
            ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
            SharedMemory.unmap(byteBuffer);
        } catch (ErrnoException e) {
            isRelease = false;
            VisionLog.error(TAG, "unmap sharedMemory failure");
        }
        return isRelease;
    }

    /**
     * writeToMemo from SharedMemory
     *
     * @param imageBytes image data
     * @param sharedMemory sharedMemory
     */
    public static int writeToMemo(byte[] imageBytes, SharedMemory sharedMemory)
            throws ErrnoException {
        // Null or empty data, or a null region, writes nothing and returns 0.
        if (imageBytes == null || imageBytes.length == 0 || sharedMemory == null) {
            VisionLog.error(TAG, "write person graph or sharedMemory is null.");
            return 0;
        }
        ByteBuffer byteBuffer = sharedMemory.mapReadWrite();
        try {
            // Writing always starts at offset 0 with the header, overwriting earlier contents; the
            // returned position is 4 plus the payload length.
            byteBuffer.position(0);
            byteBuffer.putInt(imageBytes.length);
            byteBuffer.put(imageBytes);
            return byteBuffer.position();
        } finally {
            SharedMemory.unmap(byteBuffer);
        }
    }
}
