/*
 * Forwards highlight stroke and inner shadow settings, and drawing calls, to a platform effect
 * engine that is reached only through reflection. The engine object is built once, when the proxy
 * is created. Each method passes its arguments, with their declared parameter types, to the engine
 * method of the same name. When the engine reference is null, most methods return at once.
 */
package com.hihonor.uikit.hntransmode.wrapper;

import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reflection proxy for the system transparency sense engine.
 */
public class HnMAGETransparencySenseEngineProxy {
    /**
     * Engine instance built at construction and never reassigned; the methods treat null as the
     * engine being unavailable.
     */
    private Object mEngine = HwReflectUtil.getConstructedInstance(
            "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine", null,null);

    public HnMAGETransparencySenseEngineProxy() {
    }

    /**
     * The Class array picks which engine overload to call, so it must stay in step with the Object
     * array in order and count.
     */
    public void configHighLightStroke(int roundCorner, float strokeWidth, Rect viewBoundsWithoutTransform,
                                      long[] strokeColors, float[] strokeRoundRadiiX) {
        if (mEngine == null) {
            return;
        }
        HwReflectUtil.callMethod(mEngine, "configHighLightStroke",
                new Class[] { int.class, float.class, Rect.class, long[].class, float[].class},
                new Object[] { roundCorner, strokeWidth, viewBoundsWithoutTransform, strokeColors, strokeRoundRadiiX},
                "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine");
    }

    /**
     * Takes a visibility type and a stroke offset instead of bounds; both overloads call the same
     * engine method name and differ only in their parameter type lists.
     */
    public void configHighLightStroke(int visibleType, int roundCorner, float strokeWidth,
                                      float highLightStrokeOffset, long[] strokeColors, float[] strokeRoundRadiiX) {
        if (mEngine == null) {
            return;
        }
        HwReflectUtil.callMethod(mEngine, "configHighLightStroke",
                new Class[] { int.class, int.class, float.class, float.class, long[].class, float[].class},
                new Object[] { visibleType, roundCorner, strokeWidth, highLightStrokeOffset, strokeColors,
                        strokeRoundRadiiX},
                "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine");
    }

    public void drawHighLightStroke(Canvas canvas, Path path) {
        if (mEngine == null) {
            return;
        }
        HwReflectUtil.callMethod(mEngine, "drawHighLightStroke",
                new Class[] { Canvas.class, Path.class },
                new Object[] { canvas, path },
                "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine");
    }

    public void drawInnerShadows(Canvas canvas, Rect clip, Path path) {
        if (mEngine == null) {
            return;
        }
        HwReflectUtil.callMethod(mEngine,"drawInnerShadows",
                new Class[] { Canvas.class, Rect.class, Path.class },
                new Object[] { canvas, clip, path },
                "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine");
    }

    public void configHighLightStrokeBlendMode(BlendMode mode) {
        HwReflectUtil.callMethod(mEngine,"configHighLightStrokeBlendMode",
                new Class[] { BlendMode.class },
                new Object[] { mode },
                "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine");
    }

    /**
     * Primitive arguments are boxed into the Object array, while the Class array keeps
     * boolean.class and float.class for the lookup.
     */
    public void configInnerShadows(boolean isShowColorOnly, float lightPointRadiusX, float lightPointRadiusY,
                                   Path shadowPath, Path outerShadowPath, float lightCenterXOffset,
                                   float lightCenterYOffset) {
        if (mEngine == null) {
            return;
        }
        HwReflectUtil.callMethod(mEngine, "configInnerShadows",
                new Class[] { boolean.class, float.class, float.class, Path.class, Path.class, float.class,
                        float.class},
                new Object[] { isShowColorOnly, lightPointRadiusX, lightPointRadiusY, shadowPath, outerShadowPath,
                        lightCenterXOffset, lightCenterYOffset},
                "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine");
    }

    /**
     * Only an empty list reaches the engine call, which then receives a new empty list. A
     * non-empty list stops at the thrown exception, and a null list fails at iterator(). Both are
     * caught below, so the engine is not called in either case.
     */
    public void configInnerShadows(ArrayList shadowWrapperList) {
        if (mEngine == null) {
            return;
        }
        try {
            ArrayList shadowList = new ArrayList();
            Iterator iterator = shadowWrapperList.iterator();
            if (iterator.hasNext()) {
                // elements cannot be converted; the failure is swallowed below
                iterator.next();
                throw new ClassCastException();
            }
            HwReflectUtil.callMethod(mEngine,"configInnerShadows",
                    new Class[] { ArrayList.class },
                    new Object[] { shadowList },
                    "com.hihonor.android.vieweffect.HnMAGETransparencySenseEngine");
        } catch (Throwable e) {
            // failures are ignored
        }
    }
}
