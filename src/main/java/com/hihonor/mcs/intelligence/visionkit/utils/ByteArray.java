package com.hihonor.mcs.intelligence.visionkit.utils;

/**
 * A byte buffer of a fixed size, filled in place by the image readers.
 */
public class ByteArray {
    private final byte[] data;

    private ByteArray(int size) {
        data = new byte[size];
    }

    public static ByteArray obtainByteArray(int size) {
        return new ByteArray(size);
    }

    public byte[] getData() {
        return data;
    }
}
