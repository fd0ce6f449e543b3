/*
 * Hosts an app clip that, when performed, captures the current screen into a static bitmap and
 * then launches the magic portal activity in a new task. onBindAppClip lazily creates one
 * MagicPortalClip and returns it on every bind until onUnbindAppClip or onDestroy clears it. Its
 * onPerform calls prepareScreenShot, which captures the default display, crops and rescales the
 * capture for lazy mode through screenShotBitmap, trims it on curved screens in landscape, and
 * marks the screenshot ready in the shared TransGate state. onPerform stores the result in
 * mBitmap, where getmBitmap reads it.
 */
package com.hihonor.hntransgate;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.hihonor.android.appclip.AppClipBase;
import com.hihonor.android.appclip.AppClipHolderService;
import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.AppClipIntent;
import com.hihonor.android.appclip.PerformCallback;
import com.hihonor.android.appclip.PerformResult;
import com.hihonor.android.screenrecorder.activities.SurfaceControlEx;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.LazyModeUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import java.util.List;

/**
 * 转发服务类
 *
 **/
public class AppClipService extends AppClipHolderService {


    private static final String TAG = "AppClipService";
    /**
     * Set on each onPerform that passes its checks and read through getmBitmap; being static, it
     * outlives any one service instance.
     */
    public static Bitmap mBitmap;
    /**
     * 窗口管理器
     */
    protected WindowManager mWindowManager;

    private MagicPortalClip mMagicPortalClip;

    /**
     * Returns a mutable ARGB_8888 capture, or null if capturing fails; the screenshot-ready flag
     * is set either way.
     */
    private Bitmap prepareScreenShot(Context context) {
        Log.i(TAG, "prepareScreenShot");

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point screenSize = new Point();

        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = null;
        if (displayManager != null) {
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        Log.i(TAG, "version above R, realSize.x = " + screenSize.x + " realSize.y = " + screenSize.y);
        // If the display manager or default display is unavailable, screenSize stays 0 by 0 and
        // the capture is requested at that size.
        if (display != null) {
            display.getRealSize(screenSize);
        }
        // Captures at scale 1.0, leaving out the layers in the fixed list passed last.
        Bitmap bitmap = SurfaceControlEx.captureLayersExcluded(screenSize.x, screenSize.y, 1.0f, 1,
            new int[] {2000, 1002, 2038, 1005, 2016, 2019, 2020, 2040, 2041, 2106});
        if (bitmap != null) {
            // The copy gives a mutable ARGB_8888 bitmap that later steps can crop and scale.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.prepareToDraw();
        }

        if (bitmap != null && LazyModeUtils.isLazyMode(context)) {
            bitmap = screenShotBitmap(context, bitmap, screenSize);
        }

        // 异形屏处理
        if (bitmap != null && CommonUtils.isCurve() && context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            if (screenHeight < bitmap.getHeight()) {
                // Crops equal bands from top and bottom: a 1280-pixel-high capture with
                // heightPixels 1200 starts at row 40 and keeps 1200 rows, and the uncropped bitmap
                // is then recycled.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - screenHeight) / 2,
                    bitmap.getWidth(), screenHeight).copy(Bitmap.Config.ARGB_8888, true);
                CommonUtils.recycleBitmap(bitmap);
                bitmap = newBitmap;
                Log.e(TAG, "screenShotCrop Width  = " + bitmap.getWidth() + " Height = " + bitmap.getHeight());
            }
        }
        // 触发开门截屏完成的条件
        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsScreenShotReady = true;
        Log.i(TAG, "Open door condition, screenshot ready.");
        return bitmap;
    }

    /**
     * Crops to the lazy-mode rect when one is returned, then stretches the crop back to screen
     * size: an 810x1800 rect on a 1080x2400 screen scales both axes by about 1.333. A zero-sized
     * bitmap keeps both factors at 1. When rect is null the caller's bitmap itself is recycled, so
     * only the returned one may be used.
     */
    private Bitmap screenShotBitmap(Context context, Bitmap bitmap, Point screenSize) {
        Rect rect = LazyModeUtils.getScreenshotRect(context, screenSize);
        Log.i(TAG, "LazyMode screenShotBitmap , rect is " + rect);
        if (rect != null) {
            bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        }
        int expectWidth = screenSize.x;
        int expectHeight = screenSize.y;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        if (bitmapWidth != 0 && bitmapHeight != 0) {
            scaleWidth = ((float) expectWidth) / bitmapWidth;
            scaleHeight = ((float) expectHeight) / bitmapHeight;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        bitmap = newBitMap;
        return bitmap;
    }

    public static Bitmap getmBitmap() {
        return mBitmap;
    }

    @Override
    public AppClipBase onBindAppClip(AppClipInfo info, AppClipIntent aIntent) {
        Log.i(TAG, "onBindAppClip");
        // Only the first bind after creation or unbind builds a clip, with this service as its
        // context.
        if (mMagicPortalClip == null) {
            mMagicPortalClip =  new MagicPortalClip(info, this);
        }
        return mMagicPortalClip;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMagicPortalClip = null;
    }

    @Override
    public void onUnbindAppClip(AppClipIntent aIntent) {
        Log.i(TAG, "onUnbindAppClip");
        mMagicPortalClip = null;
    }

    public class MagicPortalClip extends AppClipBase {
        public MagicPortalClip(AppClipInfo appClipInfo, Context context) {
            super(appClipInfo, context);
        }

        @Override
        public void onSetDisplaySize(int orientation, int ww, int wh) {

        }

        @Override
        public PerformResult onPerform(Bundle data, int index, PerformCallback cb) {
            Log.i(TAG, "onPerform");
            if (data != null && !CommonUtils.isHasAtomicMagicPortalActivityCreated()) {
                Intent intent = new Intent();
                intent.setClassName("com.hihonor.hnmagicportal",
                        "com.hihonor.hntransgate.ui.settings.ui.AtomicMagicPortalActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mBitmap = prepareScreenShot(this.getContext());
                this.getContext().startActivity(intent);

                PerformResult result = new PerformResult();
                // The caller's own bundle comes back as the result extras, with RESULT set to 100.
                data.putInt("RESULT", 100);
                result.extras = data;
                return result;
            }
            return null;
        }

        @Override
        public List onGetParameters(int index) {
            return null;
        }
    }
}
