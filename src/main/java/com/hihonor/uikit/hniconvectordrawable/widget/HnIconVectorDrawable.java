/*
 * Draws a layered vector icon in one of two ways: it hands the work to a framework VectorDrawable
 * subclass built by reflection, or, when that class cannot be built, it parses the vector XML
 * itself into a tree of Group, FullPath and ClipPath nodes held in a VectorDrawableCompatState.
 * Inflation first picks which XML to parse: the iconSrc resource, then a bold or regular variant,
 * else the current document. It then applies per-layer color, alpha, gradient, width, mirroring
 * and tint attributes. Layers are the groups named firstLayer, secondLayer and thirdLayer, found
 * through the state's name map. On the local path, draw renders the tree into an offscreen bitmap
 * and copies it into the bounds.
 */
package com.hihonor.uikit.hniconvectordrawable.widget;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.graphics.PathParser;
import androidx.core.graphics.drawable.DrawableCompat;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HnIconVectorDrawable extends Drawable {
    /**
     * Per-layer defaults passed to getColor in setColorFromArray. Index 0 belongs to layer 1. A
     * layer whose resolved color equals its entry here is not applied, so these values also serve
     * as "attribute not set" markers.
     */
    public static final int[] DEFAULT_COLOR_VALUE = {-3355444, -8421505, -11711155};
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    /**
     * Non-null only when initHnIconDrawable managed to construct the reflected class. Nearly every
     * public method checks it first and forwards to it, falling back to mVectorState otherwise.
     * Drawables created from the constant state never set it.
     */
    private VectorDrawable fwHnIconDrawable;
    /**
     * When non-null, draw uses this filter in preference to mTintFilter when copying the cached
     * bitmap.
     */
    private ColorFilter mColorFilter;
    /**
     * When false, draw repaints the node tree into the bitmap on every call. When true, it
     * repaints only if canReuseCache reports that tint, tint mode, mirroring, root alpha or the
     * dirty flag changed since the last repaint.
     */
    private boolean mIsAllowCaching;
    /**
     * Makes mutate copy the state only on its first call.
     */
    private boolean mIsMutated;
    /**
     * Can be shared by several drawables created through newDrawable until one of them calls
     * mutate and receives its own copy.
     */
    private VectorDrawableCompatState mVectorState;
    /**
     * Rebuilt from mTint and mTintMode whenever the tint, the inflated tint mode or the drawable
     * state changes, so it always holds the color for the current state.
     */
    private PorterDuffColorFilter mTintFilter = null;
    /**
     * Scratch objects reused by draw so that no allocation happens per frame. mTmpFloats receives
     * the nine values of the canvas matrix.
     */
    private final float[] mTmpFloats = new float[9];
    private final Matrix mTmpMatrix = new Matrix();
    private final Rect mTmpBounds = new Rect();
    /**
     * Maps a layer number (1 to 3) to the last color applied by setLayerColor. An entry is written
     * only after the color reached the framework drawable or a layer group was found.
     */
    private final HashMap mLayerColorMap = new HashMap();

    /**
     * Starts with an empty local state, then tries to create the framework drawable. If that
     * fails, the empty state is what inflate fills.
     */
    public HnIconVectorDrawable() {
        this.mVectorState = new VectorDrawableCompatState();
        initHnIconDrawable();
    }

    /**
     * Used by newDrawable. It keeps the given state object itself rather than a copy, and it does
     * not try to create the framework drawable, so such instances always draw locally. The tint
     * filter is derived at once from the state's tint and mode.
     */
    public HnIconVectorDrawable(VectorDrawableCompatState vectorDrawableCompatState) {
        this.mVectorState = vectorDrawableCompatState;
        this.mTintFilter = updateTintFilter(vectorDrawableCompatState.mTint, vectorDrawableCompatState.mTintMode);
    }

    /**
     * Scales the color's existing alpha by alpha and keeps the RGB bits, because the mask keeps
     * the low 24 bits. Example: for 0x80FF0000 with alpha 0.5, Color.alpha gives 128, times 0.5 is
     * 64, and the result is 0x40FF0000. The product is not clamped before the shift, so alpha is
     * expected in the range 0 to 1.
     */
    static int applyAlpha(int color, float alpha) {
        return (color & 16777215) | (((int) (Color.alpha(color) * alpha)) << 24);
    }

    /**
     * Handles the iconSrc case. It opens the referenced XML, moves to its root start tag and
     * inflates it through inflateCustomHnIcon, with bold allowed according to boldIcon (default
     * true). It then applies the outer element's styling in a fixed order. On the local path a
     * layer gradient replaces the fill color object that setLayerColor just changed, so a gradient
     * overrides a color given for the same layer. Parser and IO errors are logged and swallowed.
     */
    private void createOwnDrawable(Resources resources, int resId, TypedArray typedArray, Resources.Theme theme) {
        try {
            boolean isBoldIcon = typedArray.getBoolean(R.styleable.HnIconVectorDrawable_boldIcon, true);
            XmlPullParser xml = resources.getXml(resId);
            AttributeSet asAttributeSet = Xml.asAttributeSet(xml);
            int next;
            // Skips to the first start tag or the end of the document.
            do {
                next = xml.next();
            } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);
            // A document without a start tag is only logged here. Inflation still continues with
            // the parser at END_DOCUMENT.
            if (next != XmlPullParser.START_TAG) {
                HnLogger.error("HnIconDrawable", "No start tag found in create drawable");
            }
            inflateCustomHnIcon(resources, xml, asAttributeSet, theme, isBoldIcon);
            setColorFromArray(typedArray);
            setAlphaFromArray(typedArray);
            setMirroredFromArray(typedArray);
            setIconWidthFromArray(typedArray);
            setIconTintColorFromArray(typedArray);
            setGradientColorFromArray(typedArray, theme);
        } catch (XmlPullParserException | IOException e) {
            HnLogger.error("HnIconDrawable", "XmlPullParserException | IOException");
        }
    }

    /**
     * Maps layer numbers 1, 2 and 3 to the group names firstLayer, secondLayer and thirdLayer. Any
     * other number yields "default", which matches only a group given that name in the XML.
     */
    private String getLayerNameByIndex(int index) {
        return index != 1 ? index != 2 ? index != 3 ? "default" : "thirdLayer" : "secondLayer" : "firstLayer";
    }

    /**
     * Decides which XML is actually parsed. The root element may name iconRegular and iconBold
     * resources, and bold is wanted only when allowBold is set and the system reports bold text.
     * Example: with bold wanted and iconBold set, the bold resource is parsed from a fresh parser.
     * If the wanted variant is absent (-1), the current document is inflated as is. For instance,
     * bold wanted with only iconRegular present still uses the current document, not the regular
     * one.
     */
    private void inflateCustomHnIcon(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme, boolean allowBold) throws IOException, XmlPullParserException {
        int useBold;
        TypedArray obtainAttributes = obtainAttributes(resources, theme, attributeSet, R.styleable.HnIconVectorDrawable);
        if (obtainAttributes == null) {
            inflateHnIconDrawable(resources, xmlPullParser, attributeSet, theme);
            return;
        }
        if (allowBold && isTextBold()) {
            useBold = 1;
        } else {
            useBold = 0;
        }
        int regularResourceId = obtainAttributes.getResourceId(R.styleable.HnIconVectorDrawable_iconRegular, -1);
        int boldResourceId = obtainAttributes.getResourceId(R.styleable.HnIconVectorDrawable_iconBold, -1);
        // Recycled before any nested inflation because both resource ids have already been read.
        obtainAttributes.recycle();
        if (useBold != 0 && boldResourceId != -1) {
            inflateHnIcon(resources, theme, boldResourceId);
        } else if (useBold == 0 && regularResourceId != -1) {
            inflateHnIcon(resources, theme, regularResourceId);
        } else {
            inflateHnIconDrawable(resources, xmlPullParser, attributeSet, theme);
        }
    }

    /**
     * Opens a separate XML resource and advances to its root start tag before passing it to
     * inflateHnIconDrawable. A document with no start tag throws XmlPullParserException here.
     * createOwnDrawable catches and logs it, while the public inflate lets it propagate to the
     * caller.
     */
    private void inflateHnIcon(Resources resources, Resources.Theme theme, int resId) throws IOException, XmlPullParserException {
        XmlPullParser xml = resources.getXml(resId);
        AttributeSet asAttributeSet = Xml.asAttributeSet(xml);
        while (true) {
            int next = xml.next();
            if (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT) {
            } else {
                if (next == XmlPullParser.START_TAG) {
                    inflateHnIconDrawable(resources, xml, asAttributeSet, theme);
                    return;
                }
                throw new XmlPullParserException("No start tag found");
            }
        }
    }

    /**
     * Final parse step. With a framework drawable, the parser is handed over entirely. Otherwise
     * the root vector attributes go into mVectorState, the child elements are parsed into the
     * tree, and the tint filter is rebuilt from the tint just read. The dirty flag is set so that
     * draw does not reuse a bitmap painted from earlier content when caching is on.
     */
    private void inflateHnIconDrawable(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        Drawable drawable = this.fwHnIconDrawable;
        if (drawable != null) {
            drawable.inflate(resources, xmlPullParser, attributeSet, theme);
            return;
        }
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        TypedArray obtainAttributes = obtainAttributes(resources, theme, attributeSet, HnDrawableResources.STYLEABLE_VECTOR_DRAWABLE_TYPE_ARRAY);
        updateStateFromTypedArray(obtainAttributes, xmlPullParser, theme);
        obtainAttributes.recycle();
        // With no framework drawable, this returns the base drawable's configurations merged with
        // those already held by the state.
        vectorDrawableCompatState.mChangingConfigurations = getChangingConfigurations();
        vectorDrawableCompatState.mIsCacheDirty = true;
        inflateInternal(resources, xmlPullParser, attributeSet, theme);
        this.mTintFilter = updateTintFilter(vectorDrawableCompatState.mTint, vectorDrawableCompatState.mTintMode);
    }

    /**
     * Walks from the current root element to its matching end tag and builds the node tree. A
     * stack tracks the open group: a group start tag pushes and a group end tag pops, so each path
     * or clip-path lands in its innermost enclosing group. Named nodes are also entered in
     * mVGTargetsMap, where a later node with the same name replaces an earlier one. Unknown tags
     * are skipped without touching the stack or the configurations.
     */
    private void inflateInternal(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        // Stack of open groups; new children are added to the group on top
        ArrayDeque arrayDeque = new ArrayDeque();
        arrayDeque.push(vectorDrawableCompatState.mRootGroup);
        int eventType = xmlPullParser.getEventType();
        // The root element's depth plus one. Example: the root start tag has depth 1, so depth is
        // 2. End tags of children report 2 or more and are passed over, while the root's own end
        // tag reports 1 and ends the loop.
        int depth = xmlPullParser.getDepth() + 1;
        // Event 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG in XmlPullParser.
        while (eventType != 1 && (xmlPullParser.getDepth() >= depth || eventType != 3)) {
            if (eventType == 2) {
                String name = xmlPullParser.getName();
                // Never null while the root group is still on the stack, which holds as long as
                // group end tags match their start tags.
                Group parentGroup = (Group) arrayDeque.peek();
                int changingConfigurations;
                int childChangingConfigurations;
                if ("path".equals(name)) {
                    FullPath fullPath = new FullPath();
                    fullPath.inflate(resources, attributeSet, theme, xmlPullParser);
                    if (parentGroup != null) {
                        parentGroup.mChildren.add(fullPath);
                    }
                    if (fullPath.getPathName() != null) {
                        vectorDrawableCompatState.mVGTargetsMap.put(fullPath.getPathName(), fullPath);
                    }
                    changingConfigurations = vectorDrawableCompatState.mChangingConfigurations;
                    childChangingConfigurations = fullPath.mChangingConfigurations;
                } else if ("clip-path".equals(name)) {
                    ClipPath clipPath = new ClipPath();
                    clipPath.inflate(resources, attributeSet, theme, xmlPullParser);
                    if (parentGroup != null) {
                        parentGroup.mChildren.add(clipPath);
                    }
                    if (clipPath.getPathName() != null) {
                        vectorDrawableCompatState.mVGTargetsMap.put(clipPath.getPathName(), clipPath);
                    }
                    changingConfigurations = vectorDrawableCompatState.mChangingConfigurations;
                    childChangingConfigurations = clipPath.mChangingConfigurations;
                } else if ("group".equals(name)) {
                    Group childGroup = new Group();
                    childGroup.inflate(resources, attributeSet, theme, xmlPullParser);
                    if (parentGroup != null) {
                        parentGroup.mChildren.add(childGroup);
                    }
                    arrayDeque.push(childGroup);
                    if (childGroup.getGroupName() != null) {
                        vectorDrawableCompatState.mVGTargetsMap.put(childGroup.getGroupName(), childGroup);
                    }
                    changingConfigurations = vectorDrawableCompatState.mChangingConfigurations;
                    childChangingConfigurations = childGroup.mChangingConfigurations;
                } else {
                    // Unknown element: advance the parser and skip the configuration merge at the
                    // bottom of the branch.
                    eventType = xmlPullParser.next();
                    continue;
                }
                // Merges the child's changing configurations into the state so
                // getChangingConfigurations covers the whole tree.
                vectorDrawableCompatState.mChangingConfigurations = childChangingConfigurations | changingConfigurations;
            } else if (eventType == 3 && "group".equals(xmlPullParser.getName())) {
                // Closing a group returns later siblings to the enclosing group.
                arrayDeque.pop();
            }
            eventType = xmlPullParser.next();
        }
    }

    /**
     * Tries to build the framework-side drawable from a named platform class through its
     * no-argument constructor. On success, fwHnIconDrawable is set and later calls delegate to it.
     * On any of the listed failures the error is logged and the field stays null, so this drawable
     * parses and draws the vector XML itself. IllegalAccessException keeps the initial message.
     */
    private void initHnIconDrawable() {
        String message = "init hnicon error:IllegalAccessException";
        try {
            Constructor<?> declaredConstructor = Class.forName("com.hihonor.android.widget.HnIconVectorDrawableUtils").getDeclaredConstructor();
            declaredConstructor.setAccessible(true);
            this.fwHnIconDrawable = (VectorDrawable) declaredConstructor.newInstance();
            return;
        } catch (ClassNotFoundException e) {
            message = "ClassNotFoundException";
        } catch (InstantiationException e) {
            message = "InstantiationException";
        } catch (InvocationTargetException e) {
            message = "init hnicon error:InvocationTargetException";
        } catch (NoSuchMethodException e) {
            message = "init hnicon error:NoSuchMethodException";
        } catch (IllegalAccessException e) {
        }
        HnLogger.error("HnIconDrawable", message);
    }

    /**
     * Asks a platform typeface class, through a static no-argument method, whether bold icons are
     * needed. Each caught reflection failure is logged and treated as false, so where that class
     * is missing the regular variant is chosen. A NoSuchMethodException keeps the initial message.
     */
    private boolean isTextBold() {
        String message = "isTextBold error:NoSuchMethodException";
        try {
            return ((Boolean) Class.forName("android.graphics.fonts.HwTypefaceEx").getDeclaredMethod("isNeedBoldDrawable").invoke(null)).booleanValue();
        } catch (ClassNotFoundException e) {
            message = "isTextBold error:ClassNotFoundException";
        } catch (IllegalAccessException e) {
            message = "isTextBold error:IllegalAccessException";
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
            message = "isTextBold error:InvocationTargetException";
        }
        HnLogger.error("HnIconDrawable", message);
        return false;
    }

    /**
     * Layout direction 1 is right-to-left. Mirroring applies only when auto-mirroring is also
     * enabled.
     */
    private boolean needMirroring() {
        return isAutoMirrored() && DrawableCompat.getLayoutDirection(this) == 1;
    }

    /**
     * With a theme, theme attribute references in the XML resolve. Without one, only plain
     * resource values are read.
     */
    protected static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        return theme == null ? resources.obtainAttributes(attributeSet, attrs) : theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    /**
     * Maps the integer tintMode attribute: 3 gives SRC_OVER, 5 SRC_IN, 9 SRC_ATOP, 14 MULTIPLY, 15
     * SCREEN and 16 ADD. Any other value, including the -1 passed when the attribute is absent,
     * gives defaultMode.
     */
    private static PorterDuff.Mode parseTintModeCompat(int value, PorterDuff.Mode defaultMode) {
        if (value != 3) {
            if (value != 5) {
                if (value != 9) {
                    switch (value) {
                        case 14:
                            return PorterDuff.Mode.MULTIPLY;
                        case 15:
                            return PorterDuff.Mode.SCREEN;
                        case 16:
                            return PorterDuff.Mode.ADD;
                        default:
                            return defaultMode;
                    }
                }
                return PorterDuff.Mode.SRC_ATOP;
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    /**
     * Searches only methods declared directly on the framework drawable's runtime class, not
     * inherited ones. It takes the first name match regardless of parameter types and makes it
     * accessible. The search runs on every call. It returns null when no method matches, and
     * callers then fall back to local handling or do nothing. fwHnIconDrawable must be non-null.
     */
    private Method reflectMethod(String name) {
        Method method = null;
        for (Method candidate : this.fwHnIconDrawable.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(name)) {
                method = candidate;
                break;
            }
        }
        if (method != null) {
            method.setAccessible(true);
            return method;
        }
        return method;
    }

    /**
     * -1 marks an absent attribute, so only layers with an explicit alpha reach setLayerAlpha.
     * With a null typedArray the entries stay 0.0, which differs from -1, and all three layers
     * receive alpha 0.
     */
    private void setAlphaFromArray(TypedArray typedArray) {
        float[] alphas = new float[3];
        if (typedArray != null) {
            alphas[0] = typedArray.getFloat(R.styleable.HnIconVectorDrawable_firstLayerAlpha, -1.0f);
            alphas[1] = typedArray.getFloat(R.styleable.HnIconVectorDrawable_secondLayerAlpha, -1.0f);
            alphas[2] = typedArray.getFloat(R.styleable.HnIconVectorDrawable_thirdLayerAlpha, -1.0f);
        }
        // Array index i holds layer i + 1.
        for (int i = 0; i < 3; i++) {
            float alpha = alphas[i];
            if (alpha != -1.0f) {
                setLayerAlpha(alpha, i + 1);
            }
        }
    }

    /**
     * A layer's color is applied only when it differs from that layer's DEFAULT_COLOR_VALUE entry.
     * An explicit color that happens to equal the default is therefore ignored. With a null
     * typedArray all entries stay 0 and are applied as color 0 to each layer.
     */
    private void setColorFromArray(TypedArray typedArray) {
        int[] colors = new int[3];
        if (typedArray != null) {
            colors[0] = typedArray.getColor(R.styleable.HnIconVectorDrawable_firstLayerColor, DEFAULT_COLOR_VALUE[0]);
            colors[1] = typedArray.getColor(R.styleable.HnIconVectorDrawable_secondLayerColor, DEFAULT_COLOR_VALUE[1]);
            colors[2] = typedArray.getColor(R.styleable.HnIconVectorDrawable_thirdLayerColor, DEFAULT_COLOR_VALUE[2]);
        }
        for (int i = 0; i < 3; i++) {
            int color = colors[i];
            if (color != DEFAULT_COLOR_VALUE[i]) {
                setLayerColor(color, i + 1);
            }
        }
    }

    /**
     * Collects the attribute indexes, not resolved values, for the three gradient attributes,
     * because the framework method reads the TypedArray itself. With a null typedArray the indexes
     * stay 0.
     */
    private void setGradientColorFromArray(TypedArray typedArray, Resources.Theme theme) {
        int[] attrIndexes = new int[3];
        if (typedArray != null) {
            attrIndexes[0] = R.styleable.HnIconVectorDrawable_firstLayerGradientColor;
            attrIndexes[1] = R.styleable.HnIconVectorDrawable_secondLayerGradientColor;
            attrIndexes[2] = R.styleable.HnIconVectorDrawable_thirdLayerGradientColor;
        }
        for (int i = 0; i < 3; i++) {
            int attrIndex = attrIndexes[i];
            int layer = i + 1;
            setLayerGradientColor(typedArray, attrIndex, layer, theme);
        }
    }

    /**
     * Local counterpart of the gradient handling. For each layer whose gradient attribute
     * references a resource, it inflates that resource with the theme as an HnComplexColorCompat
     * and installs it on the layer's paths. A single call covers all three layers, whichever layer
     * triggered it.
     */
    private void setGradientColorFromArrayCompat(TypedArray typedArray, Resources.Theme theme) {
        int[] resIds = new int[3];
        if (typedArray != null) {
            resIds[0] = typedArray.getResourceId(R.styleable.HnIconVectorDrawable_firstLayerGradientColor, -1);
            resIds[1] = typedArray.getResourceId(R.styleable.HnIconVectorDrawable_secondLayerGradientColor, -1);
            resIds[2] = typedArray.getResourceId(R.styleable.HnIconVectorDrawable_thirdLayerGradientColor, -1);
        }
        for (int i = 0; i < 3; i++) {
            if (typedArray != null && resIds[i] != -1) {
                HnComplexColorCompat complexColor = HnComplexColorCompat.inflate(typedArray.getResources(), resIds[i], theme);
                setLayerGradientColorCompat(complexColor, i + 1);
            }
        }
    }

    /**
     * Applied only when present, so an absent attribute keeps the tint from the vector XML.
     */
    private void setIconTintColorFromArray(TypedArray typedArray) {
        if (typedArray != null) {
            ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.HnIconVectorDrawable_tint);
            if (colorStateList != null) {
                setTintList(colorStateList);
            }
        }
    }

    /**
     * -1 marks an absent width. A present width goes through setIconDrawableSize, which scales the
     * height to match.
     */
    private void setIconWidthFromArray(TypedArray typedArray) {
        int dimensionPixelSize;
        if (typedArray != null && (dimensionPixelSize = typedArray.getDimensionPixelSize(R.styleable.HnIconVectorDrawable_width, -1)) != -1) {
            setIconDrawableSize(dimensionPixelSize);
        }
    }

    /**
     * The framework method receives the TypedArray, the attribute index and the layer number. If
     * there is no framework drawable, no such method, or the invocation throws, the local compat
     * handling runs instead.
     */
    private void setLayerGradientColor(TypedArray typedArray, int attrIndex, int layer, Resources.Theme theme) {
        Method reflectMethod;
        if (this.fwHnIconDrawable != null && (reflectMethod = reflectMethod("setLayerGradientColor")) != null) {
            try {
                reflectMethod.invoke(this.fwHnIconDrawable, typedArray, Integer.valueOf(attrIndex), Integer.valueOf(layer));
                return;
            } catch (IllegalAccessException e) {
                HnLogger.error("HnIconDrawable", "IllegalAccessException", e);
            } catch (InvocationTargetException e) {
                HnLogger.error("HnIconDrawable", "InvocationTargetException", e);
            }
        }
        setGradientColorFromArrayCompat(typedArray, theme);
    }

    /**
     * Only direct FullPath children of the layer group get the gradient, as their fill. Nested
     * groups, clip paths and stroke colors are unaffected, and a missing layer group makes this a
     * no-op.
     */
    private void setLayerGradientColorCompat(HnComplexColorCompat complexColor, int layer) {
        Group group = (Group) this.mVectorState.mVGTargetsMap.get(getLayerNameByIndex(layer));
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.mChildren.size(); i++) {
            java.lang.Object child = group.mChildren.get(i);
            if (child instanceof FullPath) {
                ((FullPath) child).setGradientColor(complexColor);
            }
        }
    }

    /**
     * setAutoMirrored is called whenever the array exists. An absent autoMirrored attribute
     * therefore sets mirroring to false, replacing any value read from the vector XML.
     */
    private void setMirroredFromArray(TypedArray typedArray) {
        if (typedArray != null) {
            setAutoMirrored(typedArray.getBoolean(R.styleable.HnIconVectorDrawable_autoMirrored, false));
        }
    }

    /**
     * Reads the root vector attributes into the shared state, each defaulting to the value already
     * in the state. A viewport or size that is zero or negative is logged but still stored, and
     * parsing continues. Only the first bad value of each width/height pair is reported. A named
     * root is entered in mVGTargetsMap pointing at the state itself.
     */
    private void updateStateFromTypedArray(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme) {
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        // A missing tintMode yields -1, which parseTintModeCompat turns into SRC_IN.
        vectorDrawableCompatState.mTintMode = parseTintModeCompat(HnTypedArrayUtils.getNamedInt(typedArray, xmlPullParser, "tintMode", 6, -1), PorterDuff.Mode.SRC_IN);
        // The tint replaces the state's tint only when the attribute is present.
        ColorStateList colorStateList = typedArray.getColorStateList(1);
        if (colorStateList != null) {
            vectorDrawableCompatState.mTint = colorStateList;
        }
        vectorDrawableCompatState.mIsAutoMirrored = HnTypedArrayUtils.getNamedBoolean(typedArray, xmlPullParser, "autoMirrored", 5, vectorDrawableCompatState.mIsAutoMirrored);
        vectorDrawableCompatState.mViewportWidth = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "viewportWidth", 7, vectorDrawableCompatState.mViewportWidth);
        float viewportHeight = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "viewportHeight", 8, vectorDrawableCompatState.mViewportHeight);
        vectorDrawableCompatState.mViewportHeight = viewportHeight;
        if (vectorDrawableCompatState.mViewportWidth <= 0.0f) {
            StringBuilder sb = new StringBuilder();
            sb.append(typedArray.getPositionDescription());
            sb.append("<vector> tag requires viewportWidth > 0");
            HnLogger.error("HnIconDrawable", sb.toString());
        } else if (viewportHeight <= 0.0f) {
            StringBuilder sb = new StringBuilder();
            sb.append(typedArray.getPositionDescription());
            sb.append("<vector> tag requires viewportHeight > 0");
            HnLogger.error("HnIconDrawable", sb.toString());
        }
        // Index 3 is read into the base width and index 2 into the base height, each falling back
        // to the current value.
        vectorDrawableCompatState.mBaseWidth = typedArray.getDimension(3, vectorDrawableCompatState.mBaseWidth);
        float baseHeight = typedArray.getDimension(2, vectorDrawableCompatState.mBaseHeight);
        vectorDrawableCompatState.mBaseHeight = baseHeight;
        if (vectorDrawableCompatState.mBaseWidth <= 0.0f) {
            StringBuilder sb = new StringBuilder();
            sb.append(typedArray.getPositionDescription());
            sb.append("<vector> tag requires width > 0");
            HnLogger.error("HnIconDrawable", sb.toString());
        } else if (baseHeight <= 0.0f) {
            StringBuilder sb = new StringBuilder();
            sb.append(typedArray.getPositionDescription());
            sb.append("<vector> tag requires height > 0");
            HnLogger.error("HnIconDrawable", sb.toString());
        }
        // Root alpha is stored as an integer. Example: XML alpha 0.5 becomes (int)(127.5), which
        // is 127.
        vectorDrawableCompatState.setAlpha(HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "alpha", 4, vectorDrawableCompatState.getAlpha()));
        String string = typedArray.getString(0);
        if (string != null) {
            vectorDrawableCompatState.mRootName = string;
            vectorDrawableCompatState.mVGTargetsMap.put(string, vectorDrawableCompatState);
        }
    }

    /**
     * Returns false in every case, whichever branch runs.
     */
    @Override // android.graphics.drawable.Drawable
    public boolean canApplyTheme() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            DrawableCompat.canApplyTheme(vectorDrawable);
        }
        return false;
    }

    /**
     * With a framework drawable, its reflected drawIconDrawable(canvas, isRtl) is preferred, or
     * its plain draw when that method is absent. If the reflective call throws, the error is
     * logged and control falls through to local rendering. Local rendering sizes an offscreen
     * bitmap from the bounds and the canvas scale, repaints the tree into it when needed, then
     * draws the bitmap into the bounds with root alpha and the color or tint filter.
     */
    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        if (this.fwHnIconDrawable != null) {
            // Prefer the framework drawable's own drawing entry point when it is available
            Method reflectMethod = reflectMethod("drawIconDrawable");
            if (reflectMethod == null) {
                this.fwHnIconDrawable.draw(canvas);
                return;
            }
            try {
                // Layout direction 1 is passed as the right-to-left flag.
                boolean isRtl = getLayoutDirection() == 1;
                reflectMethod.invoke(this.fwHnIconDrawable, canvas, Boolean.valueOf(isRtl));
                return;
            } catch (IllegalAccessException e) {
                HnLogger.error("HnIconDrawable", "draw error:IllegalAccessException");
            } catch (InvocationTargetException e) {
                HnLogger.error("HnIconDrawable", "draw error:InvocationTargetException");
            }
        }
        // Copied into scratch storage because the rectangle is moved to the origin below. Empty
        // bounds draw nothing.
        copyBounds(this.mTmpBounds);
        if (this.mTmpBounds.width() <= 0) {
            return;
        }
        if (this.mTmpBounds.height() <= 0) {
            return;
        }
        // The canvas scale makes the bitmap match device pixels. Example: bounds of 24x24 on a
        // canvas scaled by 3 give a 72x72 bitmap, which is then drawn back into the 24x24 bounds
        // and stays sharp.
        canvas.getMatrix(this.mTmpMatrix);
        this.mTmpMatrix.getValues(this.mTmpFloats);
        float scaleX = Math.abs(this.mTmpFloats[0]);
        float scaleY = Math.abs(this.mTmpFloats[4]);
        float[] matrixValues = this.mTmpFloats;
        float skewX = Math.abs(matrixValues[1]);
        float skewY = Math.abs(matrixValues[3]);
        // Any skew term, such as one produced by rotation, resets both scales to 1, because the
        // diagonal entries alone no longer give the axis scale.
        if (skewX != 0.0f || skewY != 0.0f) {
            scaleX = 1.0f;
            scaleY = 1.0f;
        }
        // Each side is capped at 2048 pixels. Example: bounds 1000 wide at scale 3 would need 3000
        // pixels but get 2048, so the bitmap is stretched when drawn.
        int width = Math.min(2048, (int) (this.mTmpBounds.width() * scaleX));
        int height = Math.min(2048, (int) (this.mTmpBounds.height() * scaleY));
        if (width <= 0) {
            return;
        }
        if (height <= 0) {
            return;
        }
        // The canvas is moved to the bounds' top-left. For mirroring it is moved a further bounds
        // width and flipped horizontally, so a bitmap drawn at (0,0) to (width,height) appears
        // reversed inside the bounds. The bounds are then moved to the origin to match.
        int save = canvas.save();
        Rect rect = this.mTmpBounds;
        canvas.translate(rect.left, rect.top);
        if (needMirroring()) {
            canvas.translate(this.mTmpBounds.width(), 0.0f);
            canvas.scale(-1.0f, 1.0f);
        }
        this.mTmpBounds.offsetTo(0, 0);
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        // A bitmap of a different size replaces the old one and marks the cache dirty, so a size
        // change always forces a repaint.
        vectorDrawableCompatState.createCachedBitmapIfNeeded(width, height);
        // Without caching, the tree is repainted on every draw and the cache snapshot is not
        // updated. With caching, it is repainted only when a cached value differs, and the
        // snapshot is refreshed afterwards.
        boolean allowCaching = this.mIsAllowCaching;
        if (!allowCaching) {
            vectorDrawableCompatState.updateCachedBitmap(width, height);
        } else if (!vectorDrawableCompatState.canReuseCache()) {
            vectorDrawableCompatState.updateCachedBitmap(width, height);
            vectorDrawableCompatState.updateCacheStates();
        }
        // The color filter takes precedence over the tint filter. The chosen filter is applied
        // when the bitmap is copied, not while painting the tree.
        ColorFilter colorFilter = this.mColorFilter;
        if (colorFilter == null) {
            colorFilter = this.mTintFilter;
        }
        vectorDrawableCompatState.drawCachedBitmapWithRootAlpha(canvas, colorFilter, this.mTmpBounds);
        // Undoes the translation and the mirror flip made above.
        canvas.restoreToCount(save);
    }

    /**
     * Without the framework drawable, the local root alpha is not consulted: this logs and returns
     * 0.
     */
    @Override // android.graphics.drawable.Drawable
    public int getAlpha() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            return vectorDrawable.getAlpha();
        }
        HnLogger.error("HnIconDrawable", "getAlpha : fwHnIconDrawable is null, return 0");
        return 0;
    }

    /**
     * The framework drawable answers for itself. Otherwise the base drawable's flags are merged
     * with the configurations gathered from the parsed tree.
     */
    @Override // android.graphics.drawable.Drawable
    public int getChangingConfigurations() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        return vectorDrawable != null ? vectorDrawable.getChangingConfigurations() : super.getChangingConfigurations() | this.mVectorState.getChangingConfigurations();
    }

    /**
     * Returns null when delegating, so such a drawable cannot be cloned through a constant state.
     * Otherwise the flags are refreshed and the shared state is returned, and its newDrawable
     * produces instances that share it.
     */
    @Override // android.graphics.drawable.Drawable
    public Drawable.ConstantState getConstantState() {
        if (this.fwHnIconDrawable != null) {
            return null;
        }
        this.mVectorState.mChangingConfigurations = getChangingConfigurations();
        return this.mVectorState;
    }

    /**
     * The local size is truncated from the float base size, for example 24.7 becomes 24.
     */
    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicHeight() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        return vectorDrawable != null ? vectorDrawable.getIntrinsicHeight() : (int) this.mVectorState.mBaseHeight;
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicWidth() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        return vectorDrawable != null ? vectorDrawable.getIntrinsicWidth() : (int) this.mVectorState.mBaseWidth;
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            return vectorDrawable.getOpacity();
        }
        // The local path always reports translucent, since the icon bitmap can contain transparent
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Without the framework drawable, this goes through the theme-aware overload with no theme, so
     * the iconSrc and bold/regular selection also applies here.
     */
    @Override // android.graphics.drawable.Drawable
    public void inflate(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet) throws IOException, XmlPullParserException {
        if (this.fwHnIconDrawable != null) {
            this.fwHnIconDrawable.inflate(resources, xmlPullParser, attributeSet);
        } else {
            inflate(resources, xmlPullParser, attributeSet, null);
        }
    }

    /**
     * Entry point for XML inflation. The outer element's attributes are read once. With iconSrc,
     * createOwnDrawable loads that resource and applies layer styling from these same attributes.
     * Without it, the current document is inflated with bold allowed and no layer styling. The
     * TypedArray is recycled in the finally block, after createOwnDrawable has finished, so
     * callees must not keep it.
     */
    @Override // android.graphics.drawable.Drawable
    public void inflate(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        TypedArray obtainAttributes = obtainAttributes(resources, theme, attributeSet, R.styleable.HnIconVectorDrawable);
        try {
            int resourceId = obtainAttributes.getResourceId(R.styleable.HnIconVectorDrawable_iconSrc, -1);
            if (resourceId != -1) {
                createOwnDrawable(resources, resourceId, obtainAttributes, theme);
            } else {
                inflateCustomHnIcon(resources, xmlPullParser, attributeSet, theme, true);
            }
        } finally {
            obtainAttributes.recycle();
        }
    }

    /**
     * When delegating, the framework drawable is invalidated instead of this one.
     */
    @Override // android.graphics.drawable.Drawable
    public void invalidateSelf() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            vectorDrawable.invalidateSelf();
        } else {
            super.invalidateSelf();
        }
    }

    @Override // android.graphics.drawable.Drawable
    public boolean isAutoMirrored() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable == null) {
            return this.mVectorState.mIsAutoMirrored;
        }
        return DrawableCompat.isAutoMirrored(vectorDrawable);
    }

    /**
     * Locally, the drawable is stateful if any named group holds a path with stateful colors, if
     * the tint is stateful, or if the base class says so.
     */
    @Override // android.graphics.drawable.Drawable
    public boolean isStateful() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            return vectorDrawable.isStateful();
        }
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        if (vectorDrawableCompatState != null) {
            return vectorDrawableCompatState.isStateful() || ((vectorDrawableCompatState.mTint != null && this.mVectorState.mTint.isStateful()) || super.isStateful());
        }
        return super.isStateful();
    }

    /**
     * When delegating, this returns the framework drawable's mutated instance, not this drawable,
     * after giving it this drawable's callback, so callers then hold the inner drawable. Locally,
     * the first call copies the state into new group and path nodes, so later per-layer changes
     * stop affecting drawables that shared the original. Later calls return this without copying
     * again.
     */
    @Override // android.graphics.drawable.Drawable
    public Drawable mutate() {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            Drawable mutate = vectorDrawable.mutate();
            mutate.setCallback(getCallback());
            return mutate;
        }
        if (!this.mIsMutated && super.mutate() == this) {
            this.mVectorState = new VectorDrawableCompatState(this.mVectorState);
            this.mIsMutated = true;
        }
        return this;
    }

    /**
     * Only the framework drawable needs the new bounds. The local path reads the bounds on each
     * draw.
     */
    @Override // android.graphics.drawable.Drawable
    protected void onBoundsChange(Rect rect) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            vectorDrawable.setBounds(rect);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            return vectorDrawable.setLayoutDirection(layoutDirection);
        }
        return super.onLayoutDirectionChanged(layoutDirection);
    }

    /**
     * Locally, the tint filter is rebuilt for the new state whenever a tint and mode exist, and a
     * change is reported even if the color stays the same. Paths with stateful colors are then
     * updated. Any change there marks the cache dirty inside the state's onStateChanged and
     * invalidates the drawable.
     */
    @Override // android.graphics.drawable.Drawable
    protected boolean onStateChange(int[] state) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            return vectorDrawable.setState(state);
        }
        boolean changed = false;
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        ColorStateList colorStateList = vectorDrawableCompatState.mTint;
        PorterDuff.Mode mode = vectorDrawableCompatState.mTintMode;
        if (colorStateList != null && mode != null) {
            this.mTintFilter = updateTintFilter(colorStateList, mode);
            invalidateSelf();
            changed = true;
        }
        if (vectorDrawableCompatState.isStateful() && vectorDrawableCompatState.onStateChanged(state)) {
            invalidateSelf();
            return true;
        }
        return changed;
    }

    @Override // android.graphics.drawable.Drawable
    public void scheduleSelf(Runnable runnable, long when) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            vectorDrawable.scheduleSelf(runnable, when);
        } else {
            super.scheduleSelf(runnable, when);
        }
    }

    /**
     * Locally, the 0 to 255 value is turned into a fraction because the state's setAlpha expects 0
     * to 1 and scales it back to root alpha.
     */
    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            vectorDrawable.setAlpha(alpha);
            return;
        }
        this.mVectorState.setAlpha(alpha / 255.0f);
        invalidateSelf();
    }

    /**
     * Locally, this changes only the flag read by needMirroring and by the cache check.
     */
    @Override // android.graphics.drawable.Drawable
    public void setAutoMirrored(boolean mirrored) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            vectorDrawable.setAutoMirrored(mirrored);
        } else {
            this.mVectorState.mIsAutoMirrored = mirrored;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * When delegating, the size goes to the reflected method. If that method is absent, nothing
     * happens and no local fallback runs. Locally, the width becomes size and the height keeps the
     * aspect ratio, for example a base of 24x36 with size 48 gives 48x72. A zero base width, as
     * before inflation, leaves the size unchanged. The viewport stays the same, so only the
     * rendered size changes.
     */
    public void setIconDrawableSize(int size) {
        if (this.fwHnIconDrawable != null) {
            Method reflectMethod = reflectMethod("setIconDrawableSize");
            if (reflectMethod != null) {
                try {
                    reflectMethod.invoke(this.fwHnIconDrawable, Integer.valueOf(size));
                    return;
                } catch (IllegalAccessException e) {
                    HnLogger.error("HnIconDrawable", "setIconDrawableSize error:IllegalAccessException");
                    return;
                } catch (InvocationTargetException e) {
                    HnLogger.error("HnIconDrawable", "setIconDrawableSize error:InvocationTargetException");
                    return;
                }
            }
            return;
        }
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        float baseWidth = vectorDrawableCompatState.mBaseWidth;
        float baseHeight = vectorDrawableCompatState.mBaseHeight;
        if (baseWidth == 0.0f) {
            return;
        }
        float newWidth = size;
        vectorDrawableCompatState.mBaseWidth = newWidth;
        // Keep the aspect ratio of the original size
        vectorDrawableCompatState.mBaseHeight = (newWidth / baseWidth) * baseHeight;
    }

    /**
     * The framework method is tried first. If it is missing or throws, the local path sets the
     * fill alpha of the layer group's direct FullPath children, leaving stroke alpha unchanged. A
     * missing layer group does nothing. The value is stored as given and later multiplied in
     * applyAlpha or used as the shader paint alpha. Neither path invalidates the drawable.
     */
    public void setLayerAlpha(float alpha, int layer) {
        Method reflectMethod;
        if (this.fwHnIconDrawable != null && (reflectMethod = reflectMethod("setLayerAlpha")) != null) {
            try {
                reflectMethod.invoke(this.fwHnIconDrawable, Float.valueOf(alpha), Integer.valueOf(layer));
                return;
            } catch (IllegalAccessException e) {
                HnLogger.error("HnIconDrawable", "setLayerAlpha error:IllegalAccessException");
            } catch (InvocationTargetException e) {
                HnLogger.error("HnIconDrawable", "setLayerAlpha error:InvocationTargetException");
            }
        }
        Group group = (Group) this.mVectorState.mVGTargetsMap.get(getLayerNameByIndex(layer));
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.mChildren.size(); i++) {
            java.lang.Object child = group.mChildren.get(i);
            if (child instanceof FullPath) {
                ((FullPath) child).setFillAlpha(alpha);
            }
        }
    }

    /**
     * The framework method is tried first. If it is missing or throws, the local path changes the
     * fill color of the layer group's direct FullPath children in place through their existing
     * color objects. The color is recorded in mLayerColorMap whenever one of the two paths applies
     * it.
     */
    public void setLayerColor(int color, int layer) {
        Method reflectMethod;
        if (this.fwHnIconDrawable != null && (reflectMethod = reflectMethod("setLayerColor")) != null) {
            try {
                reflectMethod.invoke(this.fwHnIconDrawable, Integer.valueOf(color), Integer.valueOf(layer));
                this.mLayerColorMap.put(Integer.valueOf(layer), Integer.valueOf(color));
                return;
            } catch (IllegalAccessException e) {
                HnLogger.error("HnIconDrawable", "setLayerColor error:IllegalAccessException");
            } catch (InvocationTargetException e) {
                HnLogger.error("HnIconDrawable", "setLayerColor error:InvocationTargetException");
            }
        }
        Group group = (Group) this.mVectorState.mVGTargetsMap.get(getLayerNameByIndex(layer));
        if (group == null) {
            return;
        }
        this.mLayerColorMap.put(Integer.valueOf(layer), Integer.valueOf(color));
        ArrayList arrayList = group.mChildren;
        for (int i = 0; i < arrayList.size(); i++) {
            java.lang.Object child = arrayList.get(i);
            if (child instanceof FullPath) {
                ((FullPath) child).setFillColor(color);
            }
        }
    }

    /**
     * The tint list is compared by reference, so passing the same list object again rebuilds
     * nothing. A new list rebuilds the filter for the current state and invalidates.
     */
    @Override // android.graphics.drawable.Drawable
    public void setTintList(ColorStateList colorStateList) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            vectorDrawable.setTintList(colorStateList);
            return;
        }
        VectorDrawableCompatState vectorDrawableCompatState = this.mVectorState;
        if (vectorDrawableCompatState.mTint != colorStateList) {
            vectorDrawableCompatState.mTint = colorStateList;
            this.mTintFilter = updateTintFilter(colorStateList, vectorDrawableCompatState.mTintMode);
            invalidateSelf();
        }
    }

    @Override // android.graphics.drawable.Drawable
    public boolean setVisible(boolean visible, boolean restart) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        return vectorDrawable != null ? vectorDrawable.setVisible(visible, restart) : super.setVisible(visible, restart);
    }

    @Override // android.graphics.drawable.Drawable
    public void unscheduleSelf(Runnable runnable) {
        VectorDrawable vectorDrawable = this.fwHnIconDrawable;
        if (vectorDrawable != null) {
            vectorDrawable.unscheduleSelf(runnable);
        } else {
            super.unscheduleSelf(runnable);
        }
    }

    /**
     * Resolves the tint for the current drawable state, using 0 (transparent) when no state entry
     * matches. A null tint or mode gives no filter.
     */
    PorterDuffColorFilter updateTintFilter(ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (colorStateList == null || mode == null) {
            return null;
        }
        return new PorterDuffColorFilter(colorStateList.getColorForState(getState(), 0), mode);
    }

    /**
     * A path node whose shape clips what follows it in its group instead of being painted. The
     * group's canvas save and restore keep the clip from reaching the group's siblings.
     */
    private static class ClipPath extends Path {
        ClipPath() {
        }

        ClipPath(ClipPath clipPath) {
            super(clipPath);
        }

        /**
         * Index 0 holds the name and index 1 the path data. A fill rule of 0 (the default) later
         * maps to WINDING and anything else to EVEN_ODD.
         */
        private void updateStateFromTypedArray(TypedArray typedArray, XmlPullParser xmlPullParser) {
            String string = typedArray.getString(0);
            if (string != null) {
                this.mPathName = string;
            }
            String pathData = typedArray.getString(1);
            if (pathData != null) {
                this.mNodes = PathParser.createNodesFromPathData(pathData);
            }
            this.mFillRule = HnTypedArrayUtils.getNamedInt(typedArray, xmlPullParser, "fillType", 2, 0);
        }

        /**
         * Without pathData, no attribute is read and the node keeps a null name and no nodes.
         */
        public void inflate(Resources resources, AttributeSet attributeSet, Resources.Theme theme, XmlPullParser xmlPullParser) {
            if (!HnTypedArrayUtils.hasAttribute(xmlPullParser, "pathData")) {
                return;
            }
            TypedArray obtainAttributes = HnTypedArrayUtils.obtainAttributes(resources, theme, attributeSet, HnDrawableResources.STYLEABLE_VECTOR_DRAWABLE_CLIP_PATH);
            updateStateFromTypedArray(obtainAttributes, xmlPullParser);
            obtainAttributes.recycle();
        }

        @Override // com.hihonor.uikit.hniconvectordrawable.widget.HnIconVectorDrawable.Path
        public boolean isClipPath() {
            return true;
        }
    }

    /**
     * Base of FullPath and ClipPath. It holds the parsed path nodes, the fill rule and the name
     * used for lookup in mVGTargetsMap. The copy constructor deep-copies the node array so the
     * copy's geometry is independent.
     */
    private static class Path extends Object {
        protected PathParser.PathDataNode[] mNodes = null;
        int mChangingConfigurations;
        int mFillRule = 0;
        String mPathName;

        Path() {
        }

        Path(Path path) {
            this.mPathName = path.mPathName;
            this.mChangingConfigurations = path.mChangingConfigurations;
            this.mNodes = PathParser.deepCopyNodes(path.mNodes);
        }

        public boolean isClipPath() {
            return false;
        }

        public String getPathName() {
            return this.mPathName;
        }

        /**
         * The given path is reset first, so it can be reused across nodes. Null nodes leave it
         * empty.
         */
        public void toPath(android.graphics.Path path) {
            path.reset();
            PathParser.PathDataNode[] nodes = this.mNodes;
            if (nodes != null) {
                PathParser.PathDataNode.nodesToPath(nodes, path);
            }
        }
    }

    /**
     * A transform node. Its attributes are combined into mLocalMatrix. While drawing,
     * mStackedMatrix holds the product of every ancestor's matrix with its own. mChildren holds
     * groups and paths in document order, which is also the drawing order.
     */
    public static class Group extends Object {
        private String mGroupName;
        int mChangingConfigurations;
        final Matrix mStackedMatrix = new Matrix();
        final ArrayList mChildren = new ArrayList();
        float mRotate = 0.0f;
        private float mPivotX = 0.0f;
        private float mPivotY = 0.0f;
        private float mScaleX = 1.0f;
        private float mScaleY = 1.0f;
        private float mTranslateX = 0.0f;
        private float mTranslateY = 0.0f;
        final Matrix mLocalMatrix = new Matrix();
        private int[] mThemeAttrs = null;

        Group() {
        }

        /**
         * Copies the subtree recursively and enters every named group and path of the copy in the
         * given map, so the new state's lookups reach the new nodes. A child that is not a Group,
         * FullPath or ClipPath throws IllegalStateException. mStackedMatrix is not copied because
         * drawGroupTree recomputes it on each draw.
         */
        Group(Group group, ArrayMap arrayMap) {
            this.mGroupName = null;
            this.mRotate = group.mRotate;
            this.mPivotX = group.mPivotX;
            this.mPivotY = group.mPivotY;
            this.mScaleX = group.mScaleX;
            this.mScaleY = group.mScaleY;
            this.mTranslateX = group.mTranslateX;
            this.mTranslateY = group.mTranslateY;
            this.mThemeAttrs = group.mThemeAttrs;
            String groupName = group.mGroupName;
            this.mGroupName = groupName;
            this.mChangingConfigurations = group.mChangingConfigurations;
            if (groupName != null) {
                arrayMap.put(groupName, this);
            }
            this.mLocalMatrix.set(group.mLocalMatrix);
            ArrayList arrayList = group.mChildren;
            for (int i = 0; i < arrayList.size(); i++) {
                java.lang.Object child = arrayList.get(i);
                if (child instanceof Group) {
                    this.mChildren.add(new Group((Group) child, arrayMap));
                } else {
                    Path path;
                    if (child instanceof FullPath) {
                        path = new FullPath((FullPath) child);
                    } else if (child instanceof ClipPath) {
                        path = new ClipPath((ClipPath) child);
                    } else {
                        throw new IllegalStateException("Unknown object in the tree!");
                    }
                    this.mChildren.add(path);
                    String pathName = path.mPathName;
                    if (pathName != null) {
                        arrayMap.put(pathName, path);
                    }
                }
            }
        }

        /**
         * The order is: move the pivot to the origin, scale, rotate about the origin, then move
         * back by the pivot plus the translation. Example: pivot (12,12), rotation 90 and other
         * values at their defaults map the point (24,12) to (12,0), then (0,12), then (12,24).
         */
        private void updateLocalMatrix() {
            this.mLocalMatrix.reset();
            this.mLocalMatrix.postTranslate(-this.mPivotX, -this.mPivotY);
            this.mLocalMatrix.postScale(this.mScaleX, this.mScaleY);
            this.mLocalMatrix.postRotate(this.mRotate, 0.0f, 0.0f);
            this.mLocalMatrix.postTranslate(this.mTranslateX + this.mPivotX, this.mTranslateY + this.mPivotY);
        }

        /**
         * Each transform attribute defaults to the current field value. The pivot is read by index
         * directly. The matrix is rebuilt last, so it reflects every field just read.
         */
        private void updateStateFromTypedArray(TypedArray typedArray, XmlPullParser xmlPullParser) {
            this.mThemeAttrs = null;
            this.mRotate = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "rotation", 5, this.mRotate);
            this.mPivotX = typedArray.getFloat(1, this.mPivotX);
            this.mPivotY = typedArray.getFloat(2, this.mPivotY);
            this.mScaleX = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "scaleX", 3, this.mScaleX);
            this.mScaleY = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "scaleY", 4, this.mScaleY);
            this.mTranslateX = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "translateX", 6, this.mTranslateX);
            this.mTranslateY = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "translateY", 7, this.mTranslateY);
            String string = typedArray.getString(0);
            if (string != null) {
                this.mGroupName = string;
            }
            updateLocalMatrix();
        }

        public String getGroupName() {
            return this.mGroupName;
        }

        public void inflate(Resources resources, AttributeSet attributeSet, Resources.Theme theme, XmlPullParser xmlPullParser) {
            TypedArray obtainAttributes = HnTypedArrayUtils.obtainAttributes(resources, theme, attributeSet, HnDrawableResources.STYLEABLE_VECTOR_DRAWABLE_GROUP);
            updateStateFromTypedArray(obtainAttributes, xmlPullParser);
            obtainAttributes.recycle();
        }

        /**
         * Checks only direct FullPath children. The state covers nesting by visiting each group in
         * mVGTargetsMap.
         */
        public boolean isStateful() {
            for (int i = 0; i < this.mChildren.size(); i++) {
                java.lang.Object child = this.mChildren.get(i);
                if ((child instanceof FullPath) && ((FullPath) child).isStateful()) {
                    return true;
                }
            }
            return false;
        }

        public boolean onStateChanged(int[] state) {
            boolean changed = false;
            // The loop uses |= so every path receives the new state even after one has already
            // reported a change.
            for (int i = 0; i < this.mChildren.size(); i++) {
                java.lang.Object child = this.mChildren.get(i);
                if (child instanceof FullPath) {
                    changed |= ((FullPath) child).onStateChanged(state);
                }
            }
            return changed;
        }
    }

    /**
     * A painted path node with fill and stroke colors, alphas, stroke geometry and a trim range
     * given as fractions of the path length.
     */
    private static class FullPath extends Path {
        private int[] mThemeAttrs;
        HnComplexColorCompat mStrokeColor;
        float mStrokeWidth = 0.0f;
        HnComplexColorCompat mFillColor;
        float mStrokeAlpha = 1.0f;
        float mFillAlpha = 1.0f;
        float mTrimPathStart = 0.0f;
        float mTrimPathEnd = 1.0f;
        float mTrimPathOffset = 0.0f;
        Paint.Cap mStrokeLineCap = Paint.Cap.BUTT;
        Paint.Join mStrokeLineJoin = Paint.Join.MITER;
        float mStrokeMiterlimit = 4.0f;

        FullPath() {
        }

        FullPath(FullPath fullPath) {
            super(fullPath);
            this.mThemeAttrs = fullPath.mThemeAttrs;
            this.mStrokeColor = fullPath.mStrokeColor;
            this.mStrokeWidth = fullPath.mStrokeWidth;
            this.mStrokeAlpha = fullPath.mStrokeAlpha;
            this.mFillColor = fullPath.mFillColor;
            this.mFillRule = fullPath.mFillRule;
            this.mFillAlpha = fullPath.mFillAlpha;
            this.mTrimPathStart = fullPath.mTrimPathStart;
            this.mTrimPathEnd = fullPath.mTrimPathEnd;
            this.mTrimPathOffset = fullPath.mTrimPathOffset;
            this.mStrokeLineCap = fullPath.mStrokeLineCap;
            this.mStrokeLineJoin = fullPath.mStrokeLineJoin;
            this.mStrokeMiterlimit = fullPath.mStrokeMiterlimit;
        }

        /**
         * 0 maps to BUTT, 1 to ROUND and 2 to SQUARE. Any other value, including the -1 for an
         * absent attribute, keeps defaultCap.
         */
        private Paint.Cap getStrokeLineCap(int value, Paint.Cap defaultCap) {
            if (value == 0) {
                return Paint.Cap.BUTT;
            }
            if (value != 1) {
                return value != 2 ? defaultCap : Paint.Cap.SQUARE;
            }
            return Paint.Cap.ROUND;
        }

        /**
         * 0 maps to MITER, 1 to ROUND and 2 to BEVEL. Any other value keeps defaultJoin.
         */
        private Paint.Join getStrokeLineJoin(int value, Paint.Join defaultJoin) {
            if (value == 0) {
                return Paint.Join.MITER;
            }
            if (value != 1) {
                return value != 2 ? defaultJoin : Paint.Join.BEVEL;
            }
            return Paint.Join.ROUND;
        }

        /**
         * Without pathData the method returns before reading anything. Fill and stroke colors are
         * read without falling back to the current values. The numeric attributes keep their
         * current value when absent.
         */
        private void updateStateFromTypedArray(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme) {
            this.mThemeAttrs = null;
            if (!HnTypedArrayUtils.hasAttribute(xmlPullParser, "pathData")) {
                return;
            }
            String string = typedArray.getString(0);
            if (string != null) {
                this.mPathName = string;
            }
            String pathData = typedArray.getString(2);
            if (pathData != null) {
                this.mNodes = PathParser.createNodesFromPathData(pathData);
            }
            this.mFillColor = HnTypedArrayUtils.getNamedComplexColor(typedArray, xmlPullParser, 0, 1, "fillColor");
            this.mFillAlpha = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "fillAlpha", 12, this.mFillAlpha);
            this.mStrokeLineCap = getStrokeLineCap(HnTypedArrayUtils.getNamedInt(typedArray, xmlPullParser, "strokeLineCap", 8, -1), this.mStrokeLineCap);
            this.mStrokeLineJoin = getStrokeLineJoin(HnTypedArrayUtils.getNamedInt(typedArray, xmlPullParser, "strokeLineJoin", 9, -1), this.mStrokeLineJoin);
            this.mStrokeMiterlimit = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "strokeMiterLimit", 10, this.mStrokeMiterlimit);
            this.mStrokeColor = HnTypedArrayUtils.getNamedComplexColor(typedArray, xmlPullParser, 0, 3, "strokeColor");
            this.mStrokeAlpha = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "strokeAlpha", 11, this.mStrokeAlpha);
            this.mStrokeWidth = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "strokeWidth", 4, this.mStrokeWidth);
            this.mTrimPathEnd = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "trimPathEnd", 6, this.mTrimPathEnd);
            this.mTrimPathOffset = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "trimPathOffset", 7, this.mTrimPathOffset);
            this.mTrimPathStart = HnTypedArrayUtils.getNamedFloat(typedArray, xmlPullParser, "trimPathStart", 5, this.mTrimPathStart);
            this.mFillRule = HnTypedArrayUtils.getNamedInt(typedArray, xmlPullParser, "fillType", 13, this.mFillRule);
        }

        public void inflate(Resources resources, AttributeSet attributeSet, Resources.Theme theme, XmlPullParser xmlPullParser) {
            TypedArray obtainAttributes = HnTypedArrayUtils.obtainAttributes(resources, theme, attributeSet, HnDrawableResources.STYLEABLE_VECTOR_DRAWABLE_PATH);
            updateStateFromTypedArray(obtainAttributes, xmlPullParser, theme);
            obtainAttributes.recycle();
        }

        public boolean isStateful() {
            // Either color being stateful makes the path stateful.
            return this.mFillColor.isStateful() || this.mStrokeColor.isStateful();
        }

        public boolean onStateChanged(int[] state) {
            // The non-short-circuit | makes both colors receive the state.
            return this.mFillColor.onStateChanged(state) | this.mStrokeColor.onStateChanged(state);
        }

        void setFillAlpha(float alpha) {
            this.mFillAlpha = alpha;
        }

        /**
         * Changes the existing color object in place. After setGradientColor, the object changed
         * here is the gradient one.
         */
        void setFillColor(int color) {
            this.mFillColor.setColor(color);
        }

        /**
         * Replaces the fill color object entirely rather than changing it.
         */
        void setGradientColor(HnComplexColorCompat hnComplexColorCompat) {
            this.mFillColor = hnComplexColorCompat;
        }
    }

    /**
     * Common base for tree nodes. It hides java.lang.Object inside this class, which is why other
     * code writes java.lang.Object in full.
     */
    private abstract static class Object {
    }

    /**
     * Shared data for local rendering: root attributes, the node tree, the name lookup map, the
     * tint, reusable paints and paths, and the cached bitmap with a snapshot of the values it was
     * painted with. As a non-static inner class it holds a reference to the drawable that created
     * it.
     */
    private class VectorDrawableCompatState extends Drawable.ConstantState {
        Bitmap mCachedBitmap;
        /**
         * The mCached fields are a snapshot taken by updateCacheStates and compared against live
         * values in canReuseCache.
         */
        int mCachedRootAlpha;
        ColorStateList mCachedTint;
        PorterDuff.Mode mCachedTintMode;
        int mChangingConfigurations;
        boolean mIsCacheDirty;
        boolean mIsCachedAutoMirrored;
        boolean mIsAutoMirrored;
        Paint mTempPaint;
        private PathMeasure mPathMeasure;
        Paint mFillPaint = null;
        Paint mStrokePaint = null;
        ColorStateList mTint = null;
        PorterDuff.Mode mTintMode = HnIconVectorDrawable.DEFAULT_TINT_MODE;
        float mBaseWidth = 0.0f;
        float mBaseHeight = 0.0f;
        float mViewportWidth = 0.0f;
        float mViewportHeight = 0.0f;
        int mRootAlpha = 255;
        String mRootName = null;
        Group mRootGroup;
        private android.graphics.Path mPath;
        private android.graphics.Path mRenderPath;
        /**
         * Maps a name to its group, path, or, for the root name, the state itself. Per-layer
         * methods find the layer groups here.
         */
        final ArrayMap mVGTargetsMap = new ArrayMap();
        private final Matrix identityMatrix = new Matrix();
        private final Matrix mFinalPathMatrix = new Matrix();

        VectorDrawableCompatState() {
            this.mRootGroup = new Group();
            this.mPath = new android.graphics.Path();
            this.mRenderPath = new android.graphics.Path();
        }

        /**
         * A null source leaves every field at its initializer, including null mRootGroup, mPath
         * and mRenderPath, which only the no-argument constructor creates. The cached bitmap is
         * not copied, so the copy allocates its own on first draw. The tint list is shared by
         * reference.
         */
        VectorDrawableCompatState(VectorDrawableCompatState vectorDrawableCompatState) {
            if (vectorDrawableCompatState != null) {
                this.mChangingConfigurations = vectorDrawableCompatState.mChangingConfigurations;
                if (vectorDrawableCompatState.mFillPaint != null) {
                    this.mFillPaint = new Paint(vectorDrawableCompatState.mFillPaint);
                }
                if (vectorDrawableCompatState.mStrokePaint != null) {
                    this.mStrokePaint = new Paint(vectorDrawableCompatState.mStrokePaint);
                }
                this.mTint = vectorDrawableCompatState.mTint;
                this.mTintMode = vectorDrawableCompatState.mTintMode;
                this.mIsAutoMirrored = vectorDrawableCompatState.mIsAutoMirrored;
                this.mRootGroup = new Group(vectorDrawableCompatState.mRootGroup, this.mVGTargetsMap);
                this.mPath = new android.graphics.Path(vectorDrawableCompatState.mPath);
                this.mRenderPath = new android.graphics.Path(vectorDrawableCompatState.mRenderPath);
                this.mBaseWidth = vectorDrawableCompatState.mBaseWidth;
                this.mBaseHeight = vectorDrawableCompatState.mBaseHeight;
                this.mViewportWidth = vectorDrawableCompatState.mViewportWidth;
                this.mViewportHeight = vectorDrawableCompatState.mViewportHeight;
                this.mChangingConfigurations = vectorDrawableCompatState.mChangingConfigurations;
                this.mRootAlpha = vectorDrawableCompatState.mRootAlpha;
                this.mRootName = vectorDrawableCompatState.mRootName;
                String rootName = vectorDrawableCompatState.mRootName;
                if (rootName != null) {
                    this.mVGTargetsMap.put(rootName, this);
                }
            }
        }

        /**
         * The caller ensures mCachedBitmap is not null.
         */
        private boolean canReuseBitmap(int width, int height) {
            return width == this.mCachedBitmap.getWidth() && height == this.mCachedBitmap.getHeight();
        }

        /**
         * Every value must match its snapshot. The tint is compared by reference, so an equal but
         * distinct list still forces a repaint.
         */
        private boolean canReuseCache() {
            return !this.mIsCacheDirty && this.mCachedTint == this.mTint && this.mCachedTintMode == this.mTintMode && this.mIsCachedAutoMirrored == this.mIsAutoMirrored && this.mCachedRootAlpha == getRootAlpha();
        }

        private void createCachedBitmapIfNeeded(int width, int height) {
            android.graphics.Bitmap bitmap = this.mCachedBitmap;
            if (bitmap == null || !canReuseBitmap(width, height)) {
                // An ARGB_8888 bitmap uses 4 bytes per pixel, for example 72x72 takes 20,736
                // bytes.
                this.mCachedBitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
                this.mIsCacheDirty = true;
            }
        }

        /**
         * The z component of the 2D cross product. Its absolute value is the area of the
         * parallelogram spanned by the two vectors.
         */
        private float cross(float x1, float y1, float x2, float y2) {
            return (x1 * y2) - (y1 * x2);
        }

        /**
         * For a gradient, the shader's local matrix is set to the current path matrix so the
         * gradient follows the path, and the fill alpha becomes the paint alpha. For a solid
         * color, the shader is cleared and alpha reset because the paint is reused between paths,
         * and the fill alpha is merged into the color: an opaque color with fill alpha 0.5 gets
         * alpha 127. Paint flag 1 enables anti-aliasing.
         */
        private void drawFillColor(FullPath fullPath, Canvas canvas, ColorFilter colorFilter) {
            HnComplexColorCompat hnComplexColorCompat = fullPath.mFillColor;
            if (this.mFillPaint == null) {
                Paint paint = new Paint(1);
                this.mFillPaint = paint;
                paint.setStyle(Paint.Style.FILL);
            }
            Paint fillPaint = this.mFillPaint;
            if (hnComplexColorCompat.isGradient()) {
                Shader shader = hnComplexColorCompat.getShader();
                shader.setLocalMatrix(this.mFinalPathMatrix);
                fillPaint.setShader(shader);
                fillPaint.setAlpha(Math.round(fullPath.mFillAlpha * 255.0f));
            } else {
                fillPaint.setShader(null);
                fillPaint.setAlpha(255);
                fillPaint.setColor(HnIconVectorDrawable.applyAlpha(hnComplexColorCompat.getColor(), fullPath.mFillAlpha));
            }
            fillPaint.setColorFilter(colorFilter);
            this.mRenderPath.setFillType(fullPath.mFillRule == 0 ? android.graphics.Path.FillType.WINDING : android.graphics.Path.FillType.EVEN_ODD);
            canvas.drawPath(this.mRenderPath, fillPaint);
        }

        /**
         * The stacked matrix is the parent's matrix with this group's local matrix
         * pre-concatenated, so the local transform applies to coordinates first. The canvas save
         * and restore bracket the group so clip paths inside it do not reach later siblings of the
         * group.
         */
        private void drawGroupTree(Group group, Matrix matrix, Canvas canvas, int width, int height, ColorFilter colorFilter) {
            group.mStackedMatrix.set(matrix);
            group.mStackedMatrix.preConcat(group.mLocalMatrix);
            canvas.save();
            for (int i = 0; i < group.mChildren.size(); i++) {
                Object object = (Object) group.mChildren.get(i);
                if (object instanceof Group) {
                    drawGroupTree((Group) object, group.mStackedMatrix, canvas, width, height, colorFilter);
                } else if (object instanceof Path) {
                    drawPath(group, (Path) object, canvas, width, height, colorFilter);
                }
            }
            canvas.restore();
        }

        /**
         * Converts viewport units to bitmap pixels: with viewport 24 and bitmap 72 the scale is 3.
         * The final matrix applies the group transforms, then that scale. A degenerate group
         * matrix (scale 0) skips the path.
         */
        private void drawPath(Group group, Path path, Canvas canvas, int width, int height, ColorFilter colorFilter) {
            float scaleX = width / this.mViewportWidth;
            float scaleY = height / this.mViewportHeight;
            Matrix matrix = group.mStackedMatrix;
            this.mFinalPathMatrix.set(matrix);
            this.mFinalPathMatrix.postScale(scaleX, scaleY);
            float matrixScale = getMatrixScale(matrix);
            if (matrixScale == 0.0f) {
                return;
            }
            path.toPath(this.mPath);
            android.graphics.Path sourcePath = this.mPath;
            this.mRenderPath.reset();
            // A clip path narrows the canvas clip for the rest of the group and is never painted.
            if (path.isClipPath()) {
                android.graphics.Path renderPath = this.mRenderPath;
                android.graphics.Path.FillType fillType = android.graphics.Path.FillType.WINDING;
                if (path.mFillRule != 0) {
                    fillType = android.graphics.Path.FillType.EVEN_ODD;
                }
                renderPath.setFillType(fillType);
                this.mRenderPath.addPath(sourcePath, this.mFinalPathMatrix);
                canvas.clipPath(this.mRenderPath);
                return;
            }
            FullPath fullPath = (FullPath) path;
            float trimPathStart = fullPath.mTrimPathStart;
            // The trim runs only when the range differs from the whole path. Example: start 0.25,
            // end 0.75 and offset 0.5 give fractions 0.75 and 0.25, since 1.25 mod 1 is 0.25.
            // Because start is then greater than end, the segment from 75% to the end plus the one
            // from 0 to 25% are drawn.
            if (trimPathStart != 0.0f || fullPath.mTrimPathEnd != 1.0f) {
                float startFraction = (trimPathStart + fullPath.mTrimPathOffset) % 1.0f;
                float endFraction = (fullPath.mTrimPathEnd + fullPath.mTrimPathOffset) % 1.0f;
                if (this.mPathMeasure == null) {
                    this.mPathMeasure = new PathMeasure();
                }
                // sourcePath is the same object as mPath. It is measured first and only then reset
                // to receive the segments.
                this.mPathMeasure.setPath(this.mPath, false);
                float length = this.mPathMeasure.getLength();
                float start = startFraction * length;
                float end = endFraction * length;
                sourcePath.reset();
                // A trimmed range that wraps past the end is drawn as two segments
                if (start > end) {
                    this.mPathMeasure.getSegment(start, length, sourcePath, true);
                    this.mPathMeasure.getSegment(0.0f, end, sourcePath, true);
                } else {
                    this.mPathMeasure.getSegment(start, end, sourcePath, true);
                }
                sourcePath.rLineTo(0.0f, 0.0f);
            }
            this.mRenderPath.addPath(sourcePath, this.mFinalPathMatrix);
            // Fill is drawn before stroke, so the stroke paints over the fill edge.
            if (fullPath.mFillColor.willDraw()) {
                drawFillColor(fullPath, canvas, colorFilter);
            }
            if (fullPath.mStrokeColor.willDraw()) {
                Paint drawStrokeColor = drawStrokeColor(fullPath, colorFilter, scaleX, scaleY, matrixScale);
                canvas.drawPath(this.mRenderPath, drawStrokeColor);
            }
        }

        /**
         * Sets up the shared stroke paint from the path's join, cap, miter limit and color, using
         * the same gradient and solid handling as the fill. The stroke width is scaled by the
         * smaller viewport scale and the group matrix scale. Example: strokeWidth 2 with a
         * viewport scale of 3 on both axes and an identity group gives 6 pixels.
         */
        private Paint drawStrokeColor(FullPath fullPath, ColorFilter colorFilter, float scaleX, float scaleY, float matrixScale) {
            Shader shader;
            HnComplexColorCompat hnComplexColorCompat = fullPath.mStrokeColor;
            if (this.mStrokePaint == null) {
                Paint paint = new Paint(1);
                this.mStrokePaint = paint;
                paint.setStyle(Paint.Style.STROKE);
            }
            Paint strokePaint = this.mStrokePaint;
            Paint.Join join = fullPath.mStrokeLineJoin;
            if (join != null) {
                strokePaint.setStrokeJoin(join);
            }
            Paint.Cap cap = fullPath.mStrokeLineCap;
            if (cap != null) {
                strokePaint.setStrokeCap(cap);
            }
            strokePaint.setStrokeMiter(fullPath.mStrokeMiterlimit);
            if (!hnComplexColorCompat.isGradient()) {
                strokePaint.setShader(null);
                strokePaint.setAlpha(255);
                strokePaint.setColor(HnIconVectorDrawable.applyAlpha(hnComplexColorCompat.getColor(), fullPath.mStrokeAlpha));
            } else {
                shader = hnComplexColorCompat.getShader();
                shader.setLocalMatrix(this.mFinalPathMatrix);
                strokePaint.setShader(shader);
                strokePaint.setAlpha(Math.round(fullPath.mStrokeAlpha * 255.0f));
            }
            strokePaint.setColorFilter(colorFilter);
            strokePaint.setStrokeWidth(fullPath.mStrokeWidth * (Math.min(scaleX, scaleY) * matrixScale));
            return strokePaint;
        }

        /**
         * Maps the unit vectors (0,1) and (1,0) through the matrix, ignoring translation, and
         * returns the absolute cross product divided by the longer result. Example: for scale
         * (2,3) the vectors become (0,3) and (2,0), the lengths are 3 and 2, and the cross product
         * is -6, so the result is 6 / 3 = 2. A matrix that collapses both vectors returns 0.
         */
        private float getMatrixScale(Matrix matrix) {
            float[] vectors = {0.0f, 1.0f, 1.0f, 0.0f};
            matrix.mapVectors(vectors);
            float firstLength = (float) Math.hypot(vectors[0], vectors[1]);
            float secondLength = (float) Math.hypot(vectors[2], vectors[3]);
            float cross = cross(vectors[0], vectors[1], vectors[2], vectors[3]);
            float max = Math.max(firstLength, secondLength);
            return max > 0.0f ? Math.abs(cross) / max : 0.0f;
        }

        /**
         * Returns null when the root is opaque and there is no filter, so drawBitmap uses default
         * settings. Otherwise a reused paint with bitmap filtering carries the root alpha and the
         * filter.
         */
        private Paint getPaint(ColorFilter colorFilter) {
            if (!hasTranslucentRoot() && colorFilter == null) {
                return null;
            }
            if (this.mTempPaint == null) {
                Paint paint = new Paint();
                this.mTempPaint = paint;
                paint.setFilterBitmap(true);
            }
            this.mTempPaint.setAlpha(getRootAlpha());
            this.mTempPaint.setColorFilter(colorFilter);
            return this.mTempPaint;
        }

        private boolean hasTranslucentRoot() {
            return getRootAlpha() < 255;
        }

        private void updateCacheStates() {
            this.mCachedTint = this.mTint;
            this.mCachedTintMode = this.mTintMode;
            this.mCachedRootAlpha = getRootAlpha();
            this.mIsCachedAutoMirrored = this.mIsAutoMirrored;
            this.mIsCacheDirty = false;
        }

        /**
         * Cleared to transparent first, because the paint only covers the paths. The tree is
         * painted with no filter, since the filter is applied when the bitmap is copied.
         */
        private void updateCachedBitmap(int width, int height) {
            this.mCachedBitmap.eraseColor(0);
            draw(new Canvas(this.mCachedBitmap), width, height, null);
        }

        public void draw(Canvas canvas, int width, int height, ColorFilter colorFilter) {
            drawGroupTree(this.mRootGroup, this.identityMatrix, canvas, width, height, colorFilter);
        }

        public void drawCachedBitmapWithRootAlpha(Canvas canvas, ColorFilter colorFilter, Rect rect) {
            // A null source rectangle copies the whole bitmap, scaled into the destination
            // rectangle.
            canvas.drawBitmap(this.mCachedBitmap, (Rect) null, rect, getPaint(colorFilter));
        }

        public float getAlpha() {
            return getRootAlpha() / 255.0f;
        }

        @Override // android.graphics.drawable.Drawable.ConstantState
        public int getChangingConfigurations() {
            return this.mChangingConfigurations;
        }

        public int getRootAlpha() {
            return this.mRootAlpha;
        }

        /**
         * Visits only groups registered in mVGTargetsMap, so only named groups take part.
         */
        public boolean isStateful() {
            boolean stateful = false;
            for (Map.Entry entry : (Set<Map.Entry>) this.mVGTargetsMap.entrySet()) {
                if (entry.getValue() instanceof Group) {
                    stateful |= ((Group) entry.getValue()).isStateful();
                }
            }
            return stateful;
        }

        /**
         * Both overloads ignore resources and return a drawable that shares this state object.
         */
        @Override // android.graphics.drawable.Drawable.ConstantState
        public Drawable newDrawable() {
            return new HnIconVectorDrawable(this);
        }

        @Override // android.graphics.drawable.Drawable.ConstantState
        public Drawable newDrawable(Resources resources) {
            return new HnIconVectorDrawable(this);
        }

        public boolean onStateChanged(int[] state) {
            boolean changed = false;
            for (Map.Entry entry : (Set<Map.Entry>) this.mVGTargetsMap.entrySet()) {
                if (entry.getValue() instanceof Group) {
                    changed |= ((Group) entry.getValue()).onStateChanged(state);
                }
            }
            // Any change marks the cache dirty, so the next cached draw repaints.
            this.mIsCacheDirty = changed | this.mIsCacheDirty;
            return changed;
        }

        public void setAlpha(float alpha) {
            // Truncates: 0.5 becomes 127.
            setRootAlpha((int) (alpha * 255.0f));
        }

        public void setRootAlpha(int alpha) {
            this.mRootAlpha = alpha;
        }
    }
}
