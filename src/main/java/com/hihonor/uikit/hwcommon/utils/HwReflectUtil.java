package com.hihonor.uikit.hwcommon.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for the widgets: calls methods, builds objects and reads or writes fields of
 * classes that may be absent on a device. Every failure is logged and gives null (or the default),
 * so callers fall back to their own behaviour.
 */
public abstract class HwReflectUtil {
    private static final String TAG = "HwReflectUtil";

    /**
     * Finds a declared method of the named class and makes it accessible.
     *
     * @param methodName method name
     * @param paramTypes parameter types, null for none
     * @param className full class name
     * @return the method, or null when the class or method is absent
     */
    public static Method getMethod(String methodName, Class<?>[] paramTypes, String className) {
        Class<?> cls = getClass(className);
        return cls == null ? null : getMethod(methodName, paramTypes, cls);
    }

    /**
     * Finds a method of the class or of one of its superclasses and makes it accessible.
     *
     * @param methodName method name
     * @param paramTypes parameter types, null for none
     * @param cls class to search from
     * @return the method, or null when absent
     */
    public static Method getMethod(String methodName, Class<?>[] paramTypes, Class<?> cls) {
        for (Class<?> cur = cls; cur != null; cur = cur.getSuperclass()) {
            try {
                Method method = cur.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException | SecurityException e) {
                // keep searching the superclass
            }
        }
        Log.w(TAG, "method not found: " + cls.getName() + "." + methodName);
        return null;
    }

    /**
     * Invokes a method; obj is ignored for a static method.
     *
     * @param obj receiver
     * @param method method, may be null
     * @param args arguments, null for none
     * @return the result, or null when the method is null or the call fails
     */
    public static Object invokeMethod(Object obj, Method method, Object[] args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(obj, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.w(TAG, "invoke failed: " + method.getName() + ", " + e);
            return null;
        }
    }

    /**
     * Calls a method of the named class on obj (null for a static method).
     *
     * @return the result, or null when the class or method is absent or the call fails
     */
    public static Object callMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] args,
                                    String className) {
        return invokeMethod(obj, getMethod(methodName, paramTypes, className), args);
    }

    /**
     * Calls a method declared by cls or its superclasses on obj (null for a static method).
     *
     * @return the result, or null when the method is absent or the call fails
     */
    public static Object callMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] args,
                                    Class<?> cls) {
        return invokeMethod(obj, getMethod(methodName, paramTypes, cls), args);
    }

    /**
     * Builds an instance of the named class with the constructor of the given parameter types.
     *
     * @return the instance, or null when the class or constructor is absent or throws
     */
    public static Object getConstructedInstance(String className, Class<?>[] paramTypes, Object[] args) {
        Class<?> cls = getClass(className);
        if (cls == null) {
            return null;
        }
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException | IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "construct failed: " + className + ", " + e);
            return null;
        }
    }

    /**
     * Reads a field declared by cls from obj.
     *
     * @return the value, or null when the field is absent
     */
    public static Object getObject(Object obj, String fieldName, Class<?> cls) {
        Field field = getField(fieldName, cls);
        if (field == null) {
            return null;
        }
        try {
            return field.get(obj);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.w(TAG, "get field failed: " + fieldName + ", " + e);
            return null;
        }
    }

    /**
     * Reads an int field declared by cls from obj.
     *
     * @return the value, or defaultValue when the field is absent or not an int
     */
    public static int getInt(Object obj, String fieldName, Class<?> cls, int defaultValue) {
        Object value = getObject(obj, fieldName, cls);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /**
     * Writes an int field declared by cls of obj; nothing happens when the field is absent.
     */
    public static void setInt(String fieldName, Object obj, int value, Class<?> cls) {
        Field field = getField(fieldName, cls);
        if (field == null) {
            return;
        }
        try {
            field.setInt(obj, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.w(TAG, "set field failed: " + fieldName + ", " + e);
        }
    }

    private static Field getField(String fieldName, Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | SecurityException e) {
            Log.w(TAG, "field not found: " + cls.getName() + "." + fieldName);
            return null;
        }
    }

    private static Class<?> getClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.w(TAG, "class not found: " + className);
            return null;
        }
    }
}
