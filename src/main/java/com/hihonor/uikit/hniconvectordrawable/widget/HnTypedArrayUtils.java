/*
 * Package-private wrappers over androidx TypedArrayUtils for parsing vector drawable elements.
 * Each named getter reads the value at the given index of a typed array obtained with one of the
 * HnDrawableResources arrays. It returns that value only when the parser's current element names
 * the attribute in the android namespace; otherwise it returns the default.
 */
package com.hihonor.uikit.hniconvectordrawable.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.TypedArrayUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the attributes of a vector drawable element: a value counts only when the element names
 * the attribute itself (in the android namespace).
 */
final class HnTypedArrayUtils {
    private HnTypedArrayUtils() {
    }

    static boolean hasAttribute(XmlPullParser parser, String attrName) {
        return TypedArrayUtils.hasAttribute(parser, attrName);
    }

    /**
     * index is the position in the attribute array; for example, strokeWidth of a path is index 4
     * of the path array.
     */
    static float getNamedFloat(TypedArray typedArray, XmlPullParser parser, String attrName, int index,
            float defaultValue) {
        return TypedArrayUtils.getNamedFloat(typedArray, parser, attrName, index, defaultValue);
    }

    static boolean getNamedBoolean(TypedArray typedArray, XmlPullParser parser, String attrName, int index,
            boolean defaultValue) {
        return TypedArrayUtils.getNamedBoolean(typedArray, parser, attrName, index, defaultValue);
    }

    static int getNamedInt(TypedArray typedArray, XmlPullParser parser, String attrName, int index,
            int defaultValue) {
        return TypedArrayUtils.getNamedInt(typedArray, parser, attrName, index, defaultValue);
    }

    /**
     * @return the colour, colour list or gradient of the attribute, or the default colour
     */
    static HnComplexColorCompat getNamedComplexColor(TypedArray typedArray, XmlPullParser parser, int defaultValue,
            int index, String attrName) {
        // The argument order is rearranged for the androidx call, and the theme is passed as null.
        ComplexColorCompat color = TypedArrayUtils.getNamedComplexColor(typedArray, parser, null, attrName, index,
                defaultValue);
        // Wrapped without a null check; for an absent attribute, the androidx call yields a plain
        // colour built from defaultValue.
        return new HnComplexColorCompat(color);
    }

    static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet set, int[] attrs) {
        return TypedArrayUtils.obtainAttributes(resources, theme, set, attrs);
    }
}
