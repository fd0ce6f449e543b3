package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.nio.charset.StandardCharsets;

/**
 * Curation requests and answers travel as UTF-8 JSON in shared memory, length-prefixed as
 * {@link SharedMemoryUtil} writes them.
 */
public final class ImageCurationSharedMemoryTool {
    private ImageCurationSharedMemoryTool() {
    }

    public static void writeToMemo(String data, SharedMemory sharedMemory) throws ErrnoException {
        SharedMemoryUtil.writeToMemo(data.getBytes(StandardCharsets.UTF_8), sharedMemory);
    }

    /**
     * The text in the region, or null when it cannot be read; the region stays open.
     */
    public static String readMemo(SharedMemory sharedMemory) throws ErrnoException {
        byte[] bytes = SharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(sharedMemory);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static void releaseMemory(SharedMemory sharedMemory) throws ErrnoException {
        SharedMemoryUtil.releaseMemory(sharedMemory);
    }
}
