package com.hihonor.mcs.intelligence.visionkit.data.face;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

/**
 * The gallery stores a face's eye state as a serialized list of integers.
 */
public class EyeStatusSerialization {
    private static final String TAG = "EyeStatusSerialization";

    /**
     * The stored object, or null for empty or unreadable bytes; only lists of integers are read.
     */
    public Object bytesExchangeObject(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(ArrayList.class.getName()) && !name.equals(Integer.class.getName())
                    && !name.equals(Number.class.getName())) {
                    throw new InvalidClassException(name, "not an eye state");
                }
                return super.resolveClass(desc);
            }
        }) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            VisionLog.error(TAG, "eye state unreadable: " + e.getMessage());
            return null;
        }
    }
}
