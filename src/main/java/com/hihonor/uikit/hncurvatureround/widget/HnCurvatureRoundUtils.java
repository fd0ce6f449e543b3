/*
 * Builds clip and fill paths for rounded rectangles, choosing between Path.addRoundRect and a path
 * from MAGEAlgorithm.generateRounderCornerPath. The public getRoundPathWithType overloads take a
 * single radius or an eight-value radius array. They check the bounds, find a Context (falling
 * back to the application found by reflection), prime the cached system round type and then hand
 * off to getRoundPath. The MAGEAlgorithm path is used only when the caller's type is 1, a radius
 * reaches 12 dp, the shape is not a square whose corners cover half its side, and both the kit
 * flag and the system round type resolve to 1. Those two flags and the application context are
 * cached in static fields after first lookup, and sRect and sMageAlgorithm are shared by every
 * call. setG2Enable separately forwards G2 parameters, read from system properties or defaults, to
 * a platform view class by reflection.
 */
package com.hihonor.uikit.hncurvatureround.widget;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.hihonor.uikit.hncurvatureround.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.dorbebex.mage.algorithm.MAGEAlgorithm;

import java.lang.reflect.Method;

public abstract class HnCurvatureRoundUtils {
    /**
     * Package of the system resources looked up by name for the round type and the widget tag id.
     */
    private static final String ANDROIDHNEXT = "androidhnext";

    private static final String P_SYS_ADP_VIEW_ROUND_CORNER_G2_PARAM_A = "hnagp_view_round_corner_g2_param_a";

    private static final String P_SYS_ADP_VIEW_ROUND_CORNER_G2_PARAM_B = "hnagp_view_round_corner_g2_param_b";

    private static final String TAG = "Kit-RoundUtils";

    /**
     * G2 parameters filled by initG2Params and forwarded by the two-argument setG2Enable; they
     * stay 0 until initG2Params first runs.
     */
    private static float g2ParamA;

    private static float g2ParamB;

    /**
     * Cached application context from getAppContext; set once a lookup succeeds and never cleared.
     */
    private static Context sApplicationContext;

    private static MAGEAlgorithm sMageAlgorithm;

    /**
     * Scratch rectangle shared by every MAGEAlgorithm call; it is set to the current bounds right
     * before each use, so its contents matter only during that call.
     */
    private static RectF sRect;

    /**
     * Cached value of the kit's hn_uikit_G2_enable integer; -1 means not yet read, and only 1
     * counts as enabled.
     */
    private static int sKitG2Status = -1;

    /**
     * Cached system round type, where -1 means unread. initRoundType fills it and stores 1 when
     * the system resource is absent; getKitG2RoundType fills it but stores nothing in that case.
     * Only 1 allows the G2 path.
     */
    private static int sSystemRoundType = -1;

    /**
     * Reflected static get(String) of a system-properties class, resolved once at class load;
     * initG2Params uses its defaults when this is null.
     */
    private static final Method METHOD_GET_PROPERTIES;

    static {
        sMageAlgorithm = new MAGEAlgorithm();
        sRect = new RectF();
        METHOD_GET_PROPERTIES = HwReflectUtil.getMethod("get", new Class[] {String.class},
            "com.hihonor.android.os.SystemPropertiesEx");
    }

    /**
     * clipCanvasWithType
     *
     * @param context context
     * @param canvas canvas
     * @param path path
     * @param type type
     * @param bounds bounds
     * @param radius radius
     */
    public static void clipCanvasWithType(Context context, Canvas canvas, Path path, int type,
        RectF bounds, float[] radius) {
        // A null canvas is a no-op and no path is built.
        if (canvas == null) {
            return;
        }
        // The builder may reset and reuse the caller's path or return a new one; the returned path
        // is what gets clipped.
        Path roundPath = getRoundPathWithType(context, path, type, bounds, radius);
        canvas.clipPath(roundPath);
    }

    /**
     * Takes the x radius of each corner from an addRoundRect-style eight-value array: indices 0,
     * 2, 4 and 6 for top-left, top-right, bottom-right and bottom-left. The setters drop
     * non-positive entries, which then read as 0.
     */
    private static PathParameterMode createPathParameter(float[] radius, float width, float height) {
        PathParameterMode mode = new PathParameterMode();
        mode.setLtRadio(radius[0]);
        mode.setRtRadio(radius[2]);
        mode.setRbRadio(radius[4]);
        mode.setLbRadio(radius[6]);
        return mode;
    }

    /**
     * Returns the cached context if there is one. Otherwise it calls
     * ActivityThread.currentApplication by reflection and caches that application's context. On a
     * missing class or no application it logs and returns null, leaving the cache empty so a later
     * call tries again.
     */
    private static Context getAppContext() {
        if (sApplicationContext != null) {
            return sApplicationContext;
        } else {
            Context context = null;
            try {
                Class<?> atClass = Class.forName("android.app.ActivityThread");
                Application application = (Application) HwReflectUtil.callMethod(null, "currentApplication",
                    new Class[0], new Object[0], atClass);
                if (application != null) {
                    sApplicationContext = application.getApplicationContext();
                    context = sApplicationContext;
                } else {
                    Log.e(TAG, "application is null");
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "getAppContext:" + e.getMessage());
            }
            return context;
        }
    }

    /**
     * Reads the kit flag once; a null Resources returns false without caching, so a later call
     * that has resources can still fill it.
     */
    private static boolean getKitG2EnableStatus(Resources resources){
        if (sKitG2Status == -1) {
            if (resources == null) {
                return false;
            }
            sKitG2Status = resources.getInteger(R.integer.hn_uikit_G2_enable);
        }
        return sKitG2Status == 1;
    }

    /**
     * Same lazy pattern for the system round type, but a missing resource id also returns false
     * without caching, unlike initRoundType.
     */
    private static boolean getKitG2RoundType(Resources resources){
        if (sSystemRoundType == -1) {
            if (resources == null) {
                return false;
            }
            int roundTypeId = resources.getIdentifier("hn_uikit_round_type", "integer", ANDROIDHNEXT);
            if (roundTypeId <= 0) {
                return false;
            }
            sSystemRoundType = resources.getInteger(roundTypeId);
        }
        return sSystemRoundType == 1;
    }

    /**
     * Fallback used when no Context can be found: a plain uniform round rectangle, reusing path2
     * after reset or allocating a new Path.
     */
    private static Path getNormalRoundPath(Path path2, float left, float top, float right, float bottom, float radius) {
        Path path = path2;
        if (path2 == null) {
            path = new android.graphics.Path();
        }
        path.reset();
        path.addRoundRect(left, top, right, bottom, radius, radius, android.graphics.Path.Direction.CW);
        return path;
    }

    /**
     * Array form of the fallback; the radius array goes straight to addRoundRect.
     */
    private static Path getNormalRoundPath(Path path2, float left, float top, float right, float bottom, float[] radius) {
        Path path = path2;
        if (path2 == null) {
            path = new android.graphics.Path();
        }
        path.reset();
        path.addRoundRect(left, top, right, bottom, radius, android.graphics.Path.Direction.CW);
        return path;
    }

    /**
     * Single-radius builder. A non-positive radius gives a sharp rectangle, and a type other than
     * 1 gives a plain round rectangle. Type 1 with null resources or a radius under 12 dp also
     * falls back to addRoundRect.
     */
    private static Path getRoundPath(
        Resources resources, Path path2, int roundType, float left, float top, float right, float bottom, float radius) {
        Path path = path2;
        // Width and height are truncated to ints, so the square test below compares whole pixels;
        // for example 100.6 by 100.2 counts as 100 by 100.
        int width = (int)(right - left);
        int height = (int)(bottom - top);
        if (path2 == null) {
            path = new Path();
        } else {
            path2.reset();
        }
        // Zero is included here, so a radius of 0 yields addRect.
        if (Float.compare(radius, 0.0f) <= 0) {
            Log.w("Kit-RoundUtils", "radius < 0," + radius);
            path.addRect(left, top, right, bottom, Path.Direction.CW);
        } else if (roundType != 1) {
            if (HnLogger.isDebug()) {
                Log.d("Kit-RoundUtils", "roundType = " + roundType);
            }
            path.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
        } else {
            // The threshold is 12 dp in pixels; at density 3.0 the radius must be at least 36 px
            // to reach the G2 branch.
            if (resources != null && Float.compare(radius, resources.getDisplayMetrics().density * 12.0F) >= 0){
                float r2 = radius * 2.0F;
                float a = width;
                float ah = a / 2.0F;
                float b = height;
                float bh = b / 2.0F;
                // A square whose radius already covers half its side is drawn with addRoundRect;
                // for example, 80x80 with radius 40 gives r2 = 80 >= 80.
                if (width == height && Float.compare(r2, a) >= 0) {
                    path.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
                } else {
                    // Clamps an oversized radius to half the shorter side: for 100x40 with radius
                    // 30, r2 = 60 exceeds 40, so the radius becomes min(50, 20) = 20.
                    if (r2 > a || r2 > b) {
                        radius = Math.min(ah, bh);
                    }
                    // The G2 path also needs both cached flags to be 1; otherwise the clamped
                    // radius is used for a plain round rect.
                    if (isKitG2Enable(resources)) {
                        if (HnLogger.isDebug()) {
                            Log.d("Kit-RoundUtils", "isKitG2Enable is true, use G2 with round Radius");
                        }

                        // The generator receives the bounds only through sRect, so it must be set
                        // first.
                        sRect.set(left, top, right, bottom);
                        sMageAlgorithm.generateRounderCornerPath(path, sRect, radius);
                    } else {
                        if (HnLogger.isDebug()) {
                            Log.d("Kit-RoundUtils",
                                "G2 status = false, use normal round Radius, status:" + sKitG2Status + sSystemRoundType);
                        }
                        path.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
                    }
                }
            } else {
                if (HnLogger.isDebug()) {
                    Log.d("Kit-RoundUtils", "resource is null or radius < 12dp, " + radius);
                }
                path.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
            }
        }
        return path;
    }

    /**
     * Eight-value builder with the same decision order as the single-radius form, except that any
     * one of the eight entries reaching 12 dp enables G2.
     */
    private static Path getRoundPath(Resources resources, Path path, int roundType, float left,
        float top, float right, float bottom, float[] radius) {
        int width;
        int height;
        Path path2 = path;
        if (path == null) {
            path2 = new Path();
        } else {
            path.reset();
        }
        // Anything other than exactly eight values (x and y per corner) yields a sharp rectangle.
        if (radius == null || radius.length != 8) {
            Log.w("Kit-RoundUtils", "radius is null or length != 8");
            path2.addRect(left, top, right, bottom, Path.Direction.CW);
            return path2;
        }
        if (roundType != 1) {
            if (HnLogger.isDebug()) {
                Log.d("Kit-RoundUtils", "roundType is not TYPE_CURVATURE_ROUND");
            }
            path2.addRoundRect(left, top, right, bottom, radius, Path.Direction.CW);
            return path2;
        }
        // With null resources no threshold can be computed, so useG2 stays false and the plain
        // path is used.
        boolean useG2 = false;
        if (resources != null) {
            float threshold = resources.getDisplayMetrics().density * 12.0f;
            // Stops at the first entry at or above 12 dp, checking x and y radii alike.
            for(int i = 0; i < radius.length; i++) {
                if (Float.compare(radius[i], threshold) >= 0) {
                    useG2 = true;
                    break;
                }
            }
        } else if (HnLogger.isDebug()) {
            Log.i("Kit-RoundUtils", "resources is null, use normal radius");
        }
        if (!useG2) {
            path2.addRoundRect(left, top, right, bottom, radius, Path.Direction.CW);
            if (HnLogger.isDebug()) {
                Log.d("Kit-RoundUtils", "useG2 is false, All radius < 12dp");
            }
            return path2;
        }
        width = (int) (right - left);
        height = (int) (bottom - top);
        // Reduces the array to four corner radii using only the x values; the y radii are not
        // passed to the G2 generator.
        PathParameterMode parameter = createPathParameter(radius, width, height);
        // A square with four equal corners, each at least half the side, goes to addRoundRect. For
        // example, 60x60 with every radius 30 matches, but radii 30, 30, 30, 20 do not.
        if (width == height && Float.compare(parameter.getLtRadio(), parameter.getRtRadio()) == 0
                && Float.compare(parameter.getRtRadio(), parameter.getRbRadio()) == 0
                && Float.compare(parameter.getRbRadio(), parameter.getLbRadio()) == 0
                && Float.compare(parameter.getLtRadio(), (float) width / 2) >= 0) {
            path2.addRoundRect(left, top, right, bottom, radius, Path.Direction.CW);
        } else if (isKitG2Enable(resources)) {
            // Use round-corner algorithm
            if (HnLogger.isDebug()) {
                Log.d("Kit-RoundUtils", "isKitG2Enable is true, use G2 with radios");
            }
            sRect.set(left, top, right, bottom);
            // The generator gets the radii in the order top-left, top-right, bottom-right,
            // bottom-left.
            float[] iPathParameter = new float[]{parameter.getLtRadio(), parameter.getRtRadio(),
                    parameter.getRbRadio(), parameter.getLbRadio()};
            sMageAlgorithm.generateRounderCornerPath(path2, sRect, iPathParameter);
        } else {
            if (HnLogger.isDebug()) {
                Log.d("Kit-RoundUtils", "isKitG2Enable = false, use normal radios, status:" + sKitG2Status + sSystemRoundType);
            }
            path2.addRoundRect(left, top, right, bottom, radius, Path.Direction.CW);
        }
        return path2;
    }

    /**
     * Always 1, the only type for which getRoundPath considers the G2 path;
     * HnSimpleCurvatureRoundDrawable uses this overload.
     */
    public static int getWidgetsRoundType() {
        return 1;
    }

    /**
     * Per-view switch stored as a view tag under a system id. It returns 0 when the view, its
     * resources or the id are missing, or when the tag is Boolean false. Any other tag, including
     * none, gives 1.
     */
    public static int getWidgetsRoundType(View view) {
        if (view != null && view.getResources() != null) {
            int id = view.getResources().getIdentifier("hn_enable_widgets_curvature_round",
                "id", ANDROIDHNEXT);
            if (id <= 0) {
                if (HnLogger.isDebug()) {
                    Log.i(TAG, "getWidgetsRoundType: hn_enable_widgets_curvature_round id <= 0");
                }
                return 0;
            }
            Object tag = view.getTag(id);
            if (!(tag instanceof Boolean) || ((Boolean) tag).booleanValue()) {
                return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Fills g2ParamA and g2ParamB from two system properties. It falls back to fixed defaults when
     * the reflected getter is missing, SDK_INT is above 35, either property is null, or either
     * fails to parse.
     */
    private static void initG2Params() {
        String paramA;
        String paramB;
        if (METHOD_GET_PROPERTIES == null || Build.VERSION.SDK_INT > 35) {
            g2ParamA = 1.728F;
            g2ParamB = 1.064F;
            return;
        }
        paramA = (String) HwReflectUtil.invokeMethod(null, METHOD_GET_PROPERTIES,
            new Object[] {P_SYS_ADP_VIEW_ROUND_CORNER_G2_PARAM_A});
        paramB = (String) HwReflectUtil.invokeMethod(null, METHOD_GET_PROPERTIES,
            new Object[] {P_SYS_ADP_VIEW_ROUND_CORNER_G2_PARAM_B});
        if (paramA == null || paramB == null) {
            g2ParamA = 1.728F;
            g2ParamB = 1.064F;
            return;
        }
        // If A parses and B does not, the catch resets both to defaults, so the pair always comes
        // from one source.
        try {
            g2ParamA = Float.parseFloat(paramA);
            g2ParamB = Float.parseFloat(paramB);
        } catch (NumberFormatException e) {
            HnLogger.warning(e.toString());
            g2ParamA = 1.728F;
            g2ParamB = 1.064F;
        }
    }

    /**
     * Primes sSystemRoundType from a Context before any path is built; a null context leaves the
     * cache untouched.
     */
    private static void initRoundType(Context context) {
        if (context == null) {
            return;
        }
        if (sSystemRoundType == -1) {
            initRoundType(context.getResources());
        }
    }

    private static void initRoundType(Resources resources) {
        if (resources == null) {
            return;
        }
        if (sSystemRoundType == -1) {
            int intId = resources.getIdentifier("hn_uikit_round_type", "integer", "androidhnext");
            if (intId <= 0) {
                // A missing system resource is cached as 1, so with a non-null Context the system
                // half of the G2 check passes in that case.
                sSystemRoundType = 1;
            } else {
                sSystemRoundType = resources.getInteger(intId);
            }
        }
    }

    public static boolean isKitG2Enable(Context context) {
        if (context == null) {
            return false;
        }
        return isKitG2Enable(context.getResources());
    }

    /**
     * Both cached flags must equal 1; the kit flag is read first and short-circuits the check.
     */
    private static boolean isKitG2Enable(Resources resources) {
        return getKitG2EnableStatus(resources)&&getKitG2RoundType(resources);
    }

    /**
     * Reloads the G2 parameters on every call before forwarding them.
     */
    public static void setG2Enable(View view, boolean enable) {
        initG2Params();
        setG2Enable(view, enable, g2ParamA, g2ParamB);
    }

    /**
     * Calls the static ViewEx.setG2Enable(View, boolean, float, float) by reflection; a missing
     * class is only logged.
     */
    public static void setG2Enable(View view, boolean enable, float paramA, float paramB) {
        try {
            Class<?> hnViewExClass = Class.forName("com.hihonor.android.view.ViewEx");
            HwReflectUtil.callMethod(null, "setG2Enable", new Class[] {View.class, boolean.class,
                float.class, float.class}, new Object[] {view, enable, paramA, paramB}, hnViewExClass);
        } catch (ClassNotFoundException e) {
            HnLogger.error(e.getMessage());
        }
    }

    /**
     * Null or empty bounds give a new empty Path and leave the caller's path untouched.
     * initRoundType runs with the caller's context before any fallback. When the application
     * context is used instead, the round type is cached later by getKitG2RoundType.
     */
    public static Path getRoundPathWithType(Context context, Path path, int type, RectF bounds, float[] radius) {
        if (bounds == null || bounds.isEmpty()) {
            return new Path();
        }
        initRoundType(context);
        if (context == null) {
            context = getAppContext();
            if (context == null) {
                return getNormalRoundPath(path, bounds.left, bounds.top, bounds.right, bounds.bottom, radius);
            }
        }
        return getRoundPath(context.getResources(), path, type, bounds.left, bounds.top, bounds.right, bounds.bottom, radius);
    }

    /**
     * Single-radius version of the method above, with the same context lookup and fallback order.
     */
    public static Path getRoundPathWithType(Context context , Path path, int type, RectF bounds, float radius) {
        if (bounds == null || bounds.isEmpty()) {
            return new Path();
        }
        initRoundType(context);
        if (context == null) {
            context = getAppContext();
            if (context == null) {
                return getNormalRoundPath(path, bounds.left, bounds.top, bounds.right, bounds.bottom, radius);
            }
        }
        return getRoundPath(context.getResources(), path, type, bounds.left, bounds.top, bounds.right, bounds.bottom, radius);
    }
}
