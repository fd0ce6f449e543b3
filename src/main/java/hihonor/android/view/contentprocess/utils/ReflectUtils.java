package hihonor.android.view.contentprocess.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Reflection helpers for calls into the framework and into app or host classes that the plug-in
 * cannot name when it is built.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * The views that took the current touch, which the framework keeps through the static
     * View.getTouchViews(). Null where the framework has no such list.
     */
    @SuppressWarnings("unchecked")
    public static List<WeakReference<View>> getTouchViews() {
        Method method = getMethod(View.class, "getTouchViews");
        if (method == null || !Modifier.isStatic(method.getModifiers())) {
            return null;
        }
        Object views = invoke(null, method);
        return views instanceof List ? (List<WeakReference<View>>) views : null;
    }

    /**
     * The view's content description; null when an app's override of it throws.
     */
    public static CharSequence getContentDescription(View view) {
        Object description = invoke(view, getMethod(View.class, "getContentDescription"));
        return description instanceof CharSequence ? (CharSequence) description : null;
    }

    /**
     * A public method of clz or its supertypes, else one declared by clz or a superclass, made
     * accessible. Null when there is none.
     */
    public static Method getMethod(Class<?> clz, String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = clz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            for (Class<?> cls = clz; cls != null && method == null; cls = cls.getSuperclass()) {
                try {
                    method = cls.getDeclaredMethod(name, parameterTypes);
                } catch (NoSuchMethodException ignore) {
                    // go on with the superclass
                }
            }
        }
        if (method == null) {
            Log.w(TAG, "no method " + name + " in " + clz.getName());
            return null;
        }
        try {
            method.setAccessible(true);
        } catch (SecurityException e) {
            Log.w(TAG, "setAccessible " + name + ": " + e.getMessage());
        }
        return method;
    }

    /**
     * Null for a null method or a failed call. An UnsupportedOperationException thrown by the
     * method itself is passed on to the caller.
     */
    public static Object invoke(Object obj, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(obj, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof UnsupportedOperationException) {
                throw (UnsupportedOperationException) e.getCause();
            }
            Log.w(TAG, "invoke " + method.getName() + ": " + e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            Log.w(TAG, "invoke " + method.getName() + ": " + e);
        }
        return null;
    }

    /**
     * Calls the host's onImageFetched by name: the callback comes from the framework's class
     * loader, whose copy of the interface need not be the one this plug-in was built with.
     */
    public static void invokeOnImageFetched(Object callback, Bitmap bitmap) {
        invoke(callback, getMethod(callback.getClass(), "onImageFetched", Bitmap.class), bitmap);
    }
}
