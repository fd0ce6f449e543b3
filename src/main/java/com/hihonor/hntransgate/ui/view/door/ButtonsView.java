/*
 * Hosts three capsule buttons shown after a region is circled: an extract toggle, an edit button
 * and a save/copy button. The extract button flips mSwitchStatus between 1 and 0 through
 * setStatus. That status decides whether the save button saves the image or copies text, and each
 * action reports its own event id. The edit button builds an intent for the screenshot editor from
 * the URI and crop rect held by KnuckleRingProcess plus the path given to setData, then posts a
 * message to the UI handler. setUiHandler and setTransGateLogicCenter must be called before any
 * tap, since the click handlers use both without null checks.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.serviceload.KnuckleRingProcess;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenterByCircle;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CircleResultButtonsView
 *
 */
@SuppressLint("AppCompatCustomView")
public class ButtonsView extends RelativeLayout {
    private static final String TAG = "ButtonsView";

    private Context mContext;

    private OnButtonClickListener mClickListener;

    protected Handler mUiHandler;

    private CapsuleButton mEditButton;

    private CapsuleButton mSaveButton;

    private CapsuleButton mExtractTextButton;

    private View mExtractOverlay;

    private View mEditOverlay;

    private View mSaveOverlay;

    private boolean mIsLoading = false;

    /**
     * Selection path from setData; getPointsOfCurRect transforms it in place, and
     * startScreenShotActivity may replace it with the crop rect.
     */
    private Path mOriPath;

    private Rect mOriRect;

    private int mFromWhere;

    /**
     * Mode shared by the extract and save buttons: 1 is image mode (extract off, save stores the
     * image), 0 is text mode (extract on, save copies text); it starts at 1, which matches the
     * save icon set in init.
     */
    public int mSwitchStatus = 1;

    /**
     * Set once this instance has counted a showing of the extract label, so the stored counter
     * rises at most once per instance and the label keeps showing for the rest of the instance's
     * life.
     */
    private boolean mIsProcessTextPrompt;

    /**
     * Same as mIsProcessTextPrompt, but for the copy label on the save button.
     */
    private boolean mIsProcessCopyText;

    private TransGateLogicCenterByCircle mTransGateLogicCenter;

    /**
     * 构造函数
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public ButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Reads the last chosen crop mode from system settings, falling back to 0 when the key is
     * absent or there is no context; the value is only passed on to the editor.
     */
    private int getLastSmartMode() {
        if (mContext == null) {
            return 0;
        }
        return Settings.System.getInt(mContext.getContentResolver(),
                "extra_crop_mode_last_selected", 0);
    }

    /**
     * Maps the path from oriRect's space onto destRect and returns its points; returns an empty
     * list when the path or oriRect is null, and leaves the path untouched when both rects are
     * equal.
     */
    private ArrayList getPointsOfCurRect(Path path, Rect oriRect, Rect destRect) {
        Log.i(TAG, "getPoints oriRect:" + oriRect + ",destRect:" + destRect);
        ArrayList points = new ArrayList();
        if (oriRect == null || path == null) {
            Log.e(TAG, "getPoints params exception");
            return points;
        }

        if (!oriRect.equals(destRect)) {
            // path按照目标区域做缩放
            float scaleX = (float) destRect.width() / (float) oriRect.width();
            float scaleY = (float) destRect.height() / (float) oriRect.height();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scaleX, scaleY);
            // 按照缩放后的大小平移到目标区域
            scaleMatrix.postTranslate(destRect.left - oriRect.left * scaleX,
                    destRect.top - oriRect.top * scaleY);
            // 做平移缩放操作
            path.transform(scaleMatrix);
        }
        // 将path中的点拿出来
        points.addAll(Arrays.asList(CommonUtils.pathToPoints(path)));
        return points;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.buttons_layout, this);
        // 提取按钮
        mExtractTextButton = findViewById(R.id.extract_text_button);
        mExtractOverlay = mExtractTextButton.findViewById(R.id.capsule_bg_overlay);
        mExtractTextButton.setIcon(R.drawable.ic_circle_button_extract);
        mExtractTextButton.setText(R.string.extract_text);
        mExtractTextButton.setOnClickListener(v -> {
            // 接口打点使用
            mTransGateLogicCenter.mReselectTypeNumber++;
            if (mIsLoading) {
                return;
            }
            mExtractOverlay.setVisibility(GONE);
            // Toggles the mode: 0 goes back to 1 and 1 goes to 0, announcing a string for the
            // state being entered; any other status changes nothing but still posts the message
            // below.
            if (mSwitchStatus == 0) {
                AccessibilityUtils.announceStr(v, mContext.getString(R.string.extract_text));
                setStatus(1, mExtractTextButton);
            } else if (mSwitchStatus == 1) {
                AccessibilityUtils.
                        announceStr(v, mContext.getString(R.string.circle_extract_cancel_accessibility));
                setStatus(0, mExtractTextButton);
            }
            // Message 23 is posted after every tap that passes the loading check, whichever way
            // the state went.
            mUiHandler.sendEmptyMessage(23);
        });

        // 编辑按钮
        mEditButton = findViewById(R.id.edit_button);
        mEditOverlay = mEditButton.findViewById(R.id.capsule_bg_overlay);
        mEditButton.setIcon(R.drawable.ic_circle_button_edit);
        mEditButton.setContentDescription(mContext.getString(R.string.circle_edit_photo_accessibility));
        // The edit and save buttons show only their icon, so the label is hidden and the icon gets
        // a start margin instead.
        mEditButton.getTextView().setVisibility(View.GONE);
        RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) mEditButton.getIconView().getLayoutParams();
        editParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.icon_src_padding));
        mEditButton.getIconView().setLayoutParams(editParams);
        mEditButton.setCapBackgroundResource();
        mEditButton.setOnClickListener(v -> {
            // Event id 2 marks an edit tap; the save/copy button reports 3 for copy and 1 for
            // save.
            reportSelectButtonInfo(mContext, 2);
            startScreenShotActivity();
        });

        // 保存按钮
        mSaveButton = findViewById(R.id.save_img_button);
        mSaveOverlay = mSaveButton.findViewById(R.id.capsule_bg_overlay);
        mSaveButton.setIcon(R.drawable.icsvg_public_save_bold);
        mSaveButton.getTextView().setVisibility(View.GONE);
        RelativeLayout.LayoutParams saveParams = (RelativeLayout.LayoutParams) mSaveButton.getIconView().getLayoutParams();
        saveParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.icon_src_padding));
        mSaveButton.getIconView().setLayoutParams(saveParams);
        mSaveButton.setCapBackgroundResource();
        mSaveButton.setOnClickListener(v -> {
            // The current mode picks the action: 0 copies text (event 3), 1 saves the image (event
            // 1); with no listener or any other status only an error is logged.
            if (mClickListener != null && mSwitchStatus == 0) {
                mClickListener.onCopyButtonClick();
                reportSelectButtonInfo(mContext, 3);
            } else if (mClickListener != null
                    && mSwitchStatus == 1) {
                mClickListener.onSaveButtonClick();
                reportSelectButtonInfo(mContext, 1);
            } else {
                Log.e(TAG, "mSaveButton click is error");
            }
        });
    }

    /**
     * Opens the screenshot editor on the cropped bitmap URI; returns early, posting nothing, when
     * there is no URI.
     */
    private void startScreenShotActivity() {
        final String SCREEN_SHOT_PACKAGE = "com.hihonor.HnMultiScreenShot";
        Uri clipdataUri = KnuckleRingProcess.getSrcBitmapUri();
        if (clipdataUri == null) {
            Log.e(TAG, "clipdataUri == null");
            return;
        }

        Rect rect = KnuckleRingProcess.getCropRect();
        try {
            // Read access is granted directly to the editor package; a SecurityException is only
            // logged, and the launch still goes ahead with the intent's own grant flags.
            mContext.grantUriPermission(SCREEN_SHOT_PACKAGE, clipdataUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            Log.d(TAG, "SecurityException: " + e);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The explicit action replaces the ACTION_VIEW from the constructor, and setFlags
        // overwrites all flags before addFlags ORs in the task flags.
        intent.setAction("com.hihonor.screenshot.editor.EDIT");
        intent.setPackage(SCREEN_SHOT_PACKAGE);
        intent.setDataAndType(clipdataUri, "image/jpeg");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("WithScrollshot", false);
        // Call source 3 names the editor package itself as the starter; any other source names
        // this app's package.
        String startFrom = (3 == mFromWhere)
                ? SCREEN_SHOT_PACKAGE : mContext.getPackageName();
        intent.putExtra("StartFrom", startFrom);
        intent.putExtra("crop_mode_from_smart_shot", getLastSmartMode());
        intent.putExtra("crop_rect_from_smart_shot", rect);
        intent.putExtra("is_save_to_ps", false);
        intent.putExtra("ScreenshotPackageName", mContext.getPackageName());
        // The activity name is added only when the context is an Activity.
        if (mContext instanceof Activity) {
            intent.putExtra("ScreenshotActivityName",
                    mContext.getClass().getName());
        }
        // For call sources 2, 4 and 5 the stored gesture path is replaced by a rectangle around
        // the crop rect, so the editor gets the rect's outline instead of a drawn shape.
        if (2 == mFromWhere
                || 4 == mFromWhere
                || 5 == mFromWhere) {
            RectF rectF = new RectF(rect);
            mOriPath = new Path();
            mOriPath.addRect(rectF, Path.Direction.CW);
        }
        // The path is scaled from mOriRect onto the crop rect; if either mOriPath or mOriRect is
        // null, the extra is an empty list.
        intent.putParcelableArrayListExtra("path_from_smart_short",
                getPointsOfCurRect(mOriPath, mOriRect, rect));
        try {
            ContextCompat.startActivity(mContext, intent, null);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "start activity exception");
        }
        // Message 7 is posted whether or not the activity started.
        Message message = new Message();
        message.what = 7;
        mUiHandler.sendMessage(message);
    }

    /**
     * getEditButton
     *
     * @return CapsuleButton CapsuleButton
     */
    public CapsuleButton getEditButton() {
        return mEditButton;
    }

    /**
     * getExtractTextButton
     *
     * @return CapsuleButton CapsuleButton
     */
    public CapsuleButton getExtractTextButtonButton() {
        return mExtractTextButton;
    }

    /**
     * getSaveButton
     *
     * @return CapsuleButton CapsuleButton
     */
    public CapsuleButton getSaveButton() {
        return mSaveButton;
    }

    /**
     * reportSelectButtonInfo
     *
     * @param context Context
     * @param eventId The eventid of the clicked button
     */
    public void reportSelectButtonInfo(Context context, int eventId) {
        // Builds the report payload in a fixed order: app version code, trace id, selecting entity
        // type from the logic center, then the event id; requires setTransGateLogicCenter first.
        List<Object> content = new ArrayList<>();
        // 接口打点应用版本号。
        content.add(CommonUtils.getAppPackVersionCode());
        // traceId
        content.add(CommonUtils.getsTraceID());
        // 选词调用主体
        content.add(mTransGateLogicCenter.mSelectEntityType);
        // eventid
        content.add(eventId);
        HiViewReport.reportData(context, 991330054, content);
    }

    /**
     * setData
     *
     * @param circleByPath gesture
     * @param wholeRect    original rect
     * @param fromWhere    call source
     */
    public void setData(Gesture circleByPath, Rect wholeRect, int fromWhere) {
        // A null gesture leaves no path, which gives no points at edit time unless the call source
        // swaps in the crop rect.
        if (circleByPath != null) {
            mOriPath = circleByPath.toPath();
        } else {
            mOriPath = null;
        }
        mOriRect = wholeRect;
        mFromWhere = fromWhere;
    }

    /**
     * setIsLoading
     *
     * @param isLoading isLoading
     */
    public void setIsLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    /**
     * setOnButtonClickListener
     *
     * @param listener listener
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * setStatus
     *
     * @param newStatus new status
     * @param iconView icon View
     */
    public void setStatus(int newStatus, CapsuleButton iconView) {
        // Does nothing without a button; status 1 styles the given button gray and turns the save
        // button back to save-image, status 0 styles it blue and turns the save button into
        // copy-text, and any other value is stored but changes no views.
        if (iconView == null) {
            Log.d(TAG, "setStatus: iconView is null!");
            return;
        }
        mSwitchStatus = newStatus;
        Log.d(TAG, "setStatus: newStatus=" + newStatus);
        switch (newStatus) {
            case 1: {
                // 设置提取按钮背景
                iconView.setBackgroundResource(R.drawable.bg_capsule_gray);
                iconView.setContentDescription(mContext.getString(R.string.extract_text));
                iconView.getOverlayView()
                        .setBackgroundResource(R.drawable.ic_shape_background_capsule_overlay_dark);
                // 文字提示最多显示5次
                int transactions = PreferenceHelper.getIconShowTimes(mContext,
                        "textPromptsTimes", 0);
                if (transactions < 5 ||
                        mIsProcessTextPrompt) {
                    iconView.getTextView().setVisibility(View.VISIBLE);
                    if (!mIsProcessTextPrompt) {
                        PreferenceHelper.setIconShowTimes(mContext,
                                "textPromptsTimes", transactions + 1);
                        mIsProcessTextPrompt = true;
                    }
                } else {
                    iconView.getTextView().setVisibility(View.GONE);
                }
                // Animates from the current width to the width needed after the label visibility
                // change.
                iconView.stretchAnimation();
                // 设置保存按钮为保存图片
                mSaveButton.getTextView().setVisibility(View.GONE);
                mSaveButton.setIcon(R.drawable.icsvg_public_save_bold);
                mSaveButton
                        .setContentDescription(mContext.getString(R.string.circle_save_photo_accessibility));
                mSaveButton.stretchAnimation();
                break;
            }
            case 0: {
                iconView.setBackgroundResource(R.drawable.bg_capsule_blue);
                iconView.setContentDescription(mContext.getString(R.string.circle_extract_cancel_accessibility));
                iconView.getOverlayView()
                        .setBackgroundResource(R.drawable.ic_shape_background_capsule_overlay_light);
                iconView.getTextView().setVisibility(View.GONE);
                iconView.stretchAnimation();

                // 保存按钮设置为复制文字的图标，文字最多显示5次
                int showTimes = PreferenceHelper.getIconShowTimes(mContext,
                        "keyIconCopyTimes", 0);
                if (showTimes < 5 ||
                        mIsProcessCopyText) {
                    mSaveButton.getTextView().setVisibility(View.VISIBLE);
                    mSaveButton.getTextView().setText(R.string.copy_text);
                    if (!mIsProcessCopyText) {
                        PreferenceHelper.setIconShowTimes(mContext,
                                "keyIconCopyTimes", showTimes + 1);
                        mIsProcessCopyText = true;
                    }
                }
                mSaveButton.setIcon(R.drawable.ic_circle_button_copy);
                mSaveButton.setContentDescription(mContext.getString(R.string.circle_copy_text_accessibility));
                mSaveButton.stretchAnimation();
                break;
            }
            default:
                Log.d(TAG, "setStatus: newStatus=" + newStatus);
        }
    }

    public void setTransGateLogicCenter(TransGateLogicCenterByCircle transGateLogicCenter) {
        mTransGateLogicCenter = transGateLogicCenter;
    }

    /**
     * set UI Thread Handler
     *
     * @param handler handler
     */
    public void setUiHandler(Handler handler) {
        mUiHandler = handler;
    }


    /**
     * OnButtonClickListener
     *
     */
    public interface OnButtonClickListener {
        /**
         * onCopyButtonClick
         */
        void onCopyButtonClick();

        /**
         * onSaveButtonClick
         */
        void onSaveButtonClick();
    }
}
