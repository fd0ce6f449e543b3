/*
 * Prompts the user to turn on the smart assistance switch. showAbilityDialogProcess returns early
 * if the relevant switch is already on. Called from settings, it shows the dialog directly; called
 * from elsewhere, it allows at most one prompt a day and starts SmartAbilityTipActivity, which
 * calls back into the singleton. The dialog text is fetched on a worker thread through a content
 * provider call and parsed from HTML with custom tags; the dialog itself is then built on the main
 * thread. Its positive button either asks the provider to open the switch or starts the
 * assistant's agreement activity. The static sIsShowDialogFromSetting decides the delay, the
 * overlay window setup, the launch options and whether the host activity finishes on dismiss.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.IntelliUsePermissionSrcBean;
import com.hihonor.hntransgate.ui.settings.utils.LocalTagHandler;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.Statistics;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * 智能辅助开关提示类
 */
public class SmartAbilitySwitchUtil {
    private static final String TAG = "SmartAbilitySwitchUtil";
    /**
     * Authority used by both ContentResolver.call requests. The *_API constant is passed as the
     * method and the *_METHOD constant as the arg.
     */
    private static final String AI_PLUGIN_URI = "content://com.hihonor.provider.aipluginengine";
    private static final String OPERATE_SWITCH_API = "operateIntelliSettingSwitch";
    private static final String OPERATE_SWITCH_METHOD = "openIntelliMainSwitch";
    private static final String QUERY_STATEMENT_API = "queryIntelliStatementMessage";
    private static final String QUERY_STATEMENT_METHOD = "intelliUsePermissionShortMessage";
    /**
     * Bundle keys read from the provider's reply in getAbilityContent.
     */
    private static final String STRING_SRC = "stringSrc";
    private static final String STRING_ACTIONS = "actions";
    private static final String STRING_CLASS_NAMES = "classNames";
    /**
     * Statistics key that holds the last prompt time in milliseconds.
     */
    private static final String SHOW_ABILITY_DIALOG_TIME = "show_ability_dialog_time";
    /**
     * SharedPreferences file and key that cache the tag-renamed short text.
     */
    private static final String AI_ABILITY_SHORT_SET = "ai_ability_short";
    private static final String ABILITY_SHORT_TEXT = "ability_short_text";
    /**
     * The renamed tags are unknown to Html.fromHtml, so they reach LocalTagHandler instead of
     * Html's built-in b and a handling.
     */
    private static final String ABILITY_CONTENT_BOLD_OLD = "<b>";
    private static final String ABILITY_CONTENT_BOLD_NEW = "<b1>";
    private static final String ABILITY_CONTENT_BOLD_OLD_CLOSE = "</b>";
    private static final String ABILITY_CONTENT_BOLD_NEW_CLOSE = "</b1>";
    private static final String ABILITY_CONTENT_LINK_OLD = "<a>";
    private static final String ABILITY_CONTENT_LINK_NEW = "<a1>";
    private static final String ABILITY_CONTENT_LINK_OLD_CLOSE = "</a>";
    private static final String ABILITY_CONTENT_LINK_NEW_CLOSE = "</a1>";
    private static final String AI_ASSISTANT_PACKAGE_NAME = "com.hihonor.assistant";
    private static final String YOYO_ASSISTANT_AGREEMENT_ACTIVITY =
            "com.hihonor.assistant.setting.activities.YoYoAssistantAgreementActivity";
    private static final int MAGIC_DIALOG_STYLE = 33948078;

    //标记提示框是否从设置中显示
    public static boolean sIsShowDialogFromSetting = false;
    /**
     * The one dialog this singleton tracks; the dismiss listener clears it.
     */
    private AlertDialog mAlertDialog;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static abstract class Holder {
        private static final SmartAbilitySwitchUtil INSTANCE = new SmartAbilitySwitchUtil();
    }

    public static SmartAbilitySwitchUtil getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 开启智能辅助开关
     */
    public static void openAbilitySwitch(Context context) {
        com.hihonor.hntransgate.utils.Log.i(TAG, "openAbilitySwitch in");
        if (context == null) {
            return;
        }
        Uri uri = Uri.parse(AI_PLUGIN_URI);
        if (uri == null) {
            return;
        }
        try {
            // Only IllegalArgumentException is caught and logged, for example when no provider
            // matches the URI; any other exception reaches the caller.
            context.getContentResolver().call(uri, OPERATE_SWITCH_API, OPERATE_SWITCH_METHOD, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, " operateIntelliSettingSwitch failed: " + e);
        }
    }

    /**
     * 显示去开启一句话服务/流转服务的dialog
     *
     * @param context Context
     */
    public static void showAbilityDialogProcess(Context context, boolean isShowFromSettings) {
        // 相关开关已开启时不做任何提示
        if (CommonUtils.isOverseaVersion() && (CommonUtils.isAppSuggestionEnable(context))) {
            return;
        }
        if (!CommonUtils.isOverseaVersion() && (CommonUtils.isAiSwitchEnable(context))) {
            return;
        }
        sIsShowDialogFromSetting = isShowFromSettings;
        if (!isShowFromSettings) {
            // If the stored value is not a Long, nothing is shown. For example, with the last
            // prompt at 10:00, a call at 09:00 the next day (23 h) returns, while one at 10:00
            // shows the prompt and stores the new time.
            Object value = Statistics.getValueFromSp(context, (long) 0, SHOW_ABILITY_DIALOG_TIME);
            if (value instanceof Long) {
                Long current = System.currentTimeMillis();
                Long lastTime = (Long) value;
                // 一天内只提示一次
                if ((current - lastTime) < 86400000L) {
                    return;
                }
                // The time is stored before the activity starts, so the one-day window counts from
                // this attempt.
                Statistics.setValueFromSp(context, SHOW_ABILITY_DIALOG_TIME, current);
                Intent intent = new Intent(context, SmartAbilityTipActivity.class);
                // NEW_TASK is needed because this context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // showAbilityDialog casts the context to Activity, so callers from settings must pass
            // an activity.
            SmartAbilitySwitchUtil.getInstance().showAbilityDialog(context);
        }
    }

    /**
     * 从sp获取数据
     *
     * @param context Context
     */
    private static String getFromSp(Context context) {
        // Returns an empty string when the context is null or nothing has been cached yet.
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(AI_ABILITY_SHORT_SET, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            Log.e(TAG, "sharedPreferences is null");
            return "";
        }

        return sharedPreferences.getString(ABILITY_SHORT_TEXT, "");
    }

    /**
     * 保存数据到sp中
     *
     * @param context Context
     * @param intent  要保存的文本
     */
    private static void saveToSp(Context context, String intent) {
        // commit writes synchronously; its result is only logged. The parameter named intent holds
        // the text to store.
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(AI_ABILITY_SHORT_SET, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            Log.e(TAG, "sharedPreferences is null");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putString(ABILITY_SHORT_TEXT, intent);
            if (editor.commit()) {
                Log.i(TAG, "saveIntentToSp success");
            } else {
                Log.e(TAG, "saveIntentToSp fail");
            }
        }
    }

    /**
     * 设置自由窗口栈的可见性
     */
    public static void setFreeformVisibility(boolean isVisible) {
        // NoSuchMethodError is caught, so where this ActivityManagerEx method is absent the call
        // only logs.
        try {
            ActivityManagerEx.setFreeformStackVisibility(0, new int[0], isVisible);
            Log.i(TAG, "setFreeformVisibility isVisible:" + isVisible);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "setFreeformVisibility NoSuchMethodError");
        }
    }

    /**
     * Dismissing fires the dismiss listener, which clears mAlertDialog and, outside settings,
     * finishes the host activity.
     */
    public void dismiss() {
        Log.i(TAG, "openAbilitySwitch in");
        if (mAlertDialog == null) {
            return;
        }
        mAlertDialog.dismiss();
    }

    /**
     * 隐藏提示框
     */
    public void hide() {
        // hide keeps both the dialog and the field and does not fire the dismiss listener, so
        // show() can bring it back.
        if (mAlertDialog == null) {
            return;
        }
        mAlertDialog.hide();
    }

    /**
     * 提示框未显示时重新显示
     */
    public void show() {
        // Only re-shows a hidden dialog; after a dismiss the field is null and this does nothing.
        if (mAlertDialog != null && (!mAlertDialog.isShowing())) {
            mAlertDialog.show();
        }
    }

    /**
     * 显示去开启智能辅助的提示框 创建线程获取智能辅助短文本
     *
     * @param context Context
     */
    public void showAbilityDialog(Context context) {
        // The provider query runs off the main thread, and the dialog is posted back to the main
        // looper, 500 ms later when opened from settings and at once otherwise.
        Handler handler = new Handler(Looper.getMainLooper());
        MultiTaskUtils.executeNoInterruptTask(() -> {
            CharSequence abilityContent = getAbilityContent(context);
            long time = sIsShowDialogFromSetting ? 500L : 0L;
            handler.postDelayed(() -> {
                if (abilityContent != null) {
                    showAbilityDialog(context, abilityContent);
                }
            }, time);
        });
    }

    /**
     * 显示去开启智能辅助的提示框 显示dialog
     *
     * @param context Context
     * @param content CharSequence
     */
    public void showAbilityDialog(Context context, CharSequence content) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        // The context must be an Activity; any other type fails this cast.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.e(TAG, "Activity is Destroying");
            return;
        }

        // A dialog that is already showing is dismissed and replaced by the new one.
        if (mAlertDialog != null && (mAlertDialog.isShowing())) {
            Log.i(TAG, "mAlertDialog is showing");
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        Log.i(TAG, "showAbilityDialog in");
        View editText = LayoutInflater.from(context).inflate(R.layout.smart_ability_dialog_content_layout, null);
        HwTextView abilityContent = (HwTextView) editText.findViewById(R.id.ability_content);
        HwTextView abilitySubTitle = editText.findViewById(R.id.ability_subtitle);
        abilityContent.setText(content);
        // 取消点击后的高亮效果
        abilityContent.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod lets the clickable spans produced by LocalTagHandler respond to taps.
        abilityContent.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, MAGIC_DIALOG_STYLE);
        // Dialog设置content
        alertDialogBuilder.setView(editText);

        // Overseas builds show only the subtitle, hide the content and drop the subtitle's bottom
        // margin because it is now the last visible view; the positive button opens the agreement
        // activity. Other builds keep the content and open the switch.
        if (CommonUtils.isOverseaVersion()) {
            abilitySubTitle.setText(
                    String.format(context.getString(R.string.start_yoyo_summary_oversea),
                            context.getString(R.string.app_name)));
            alertDialogBuilder.setTitle(R.string.start_yoyo_title_oversea);
            abilityContent.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) abilitySubTitle.getLayoutParams();
            layoutParams.bottomMargin = 0;
            abilitySubTitle.setLayoutParams(layoutParams);
            // 点击确定按钮，开启智能辅助中的流转服务或一句话服务
            alertDialogBuilder.setPositiveButton(R.string.go_to_enable, (dialog, which) -> {
                dialog.dismiss();
                startYOYOAssistantAgreementActivity(context);
            });
        } else {
            abilitySubTitle.setText(
                    String.format(context.getString(R.string.start_yoyo_summary),
                            context.getString(R.string.app_name)));
            alertDialogBuilder.setTitle(R.string.start_yoyo_title);
            // 点击确定按钮，激活智能辅助开关
            alertDialogBuilder.setPositiveButton(R.string.authority_now, (dialog, which) -> {
                dialog.dismiss();
                openAbilitySwitch(context);
            });
        }
        // 点击取消按钮
        alertDialogBuilder.setNegativeButton(R.string.drag_setting_cancel, (dialog, which) -> dialog.dismiss());
        mAlertDialog = alertDialogBuilder.create();
        // Touching outside does not close the dialog; only the buttons or dismiss() do.
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Outside settings the dialog is raised as an application overlay window with extra window
        // flags, and one flag follows whether the top activity adapts to the notch.
        if (!sIsShowDialogFromSetting) {
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            WindowManagerEx.LayoutParamsEx lp
                    = new WindowManagerEx.LayoutParamsEx(mAlertDialog.getWindow().getAttributes());
            if (CommonUtils.isTopActivityAdaptNotch()) {
                lp.addHwFlags(65536);
            } else {
                lp.clearHwFlags(65536);
            }
            CommonUtils.setFlagForOverlayWindow(mAlertDialog.getWindow());
            CommonUtils.addWindowFlag(lp, "FLAG_ALWAYS_ALLOW_SHOW_DOCK_WINDOWS");
        }
        // 在showdialog之前判断是否为finishing之后防止异步的情况
        if (!activity.isFinishing()) {
            // Exceptions from show, such as a window token that is no longer valid, are logged and
            // the dialog stays unshown.
            try {
                mAlertDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "Activity is not running");
            }
        }
        // The field is cleared only if it still points at this dialog, so a newer dialog is not
        // lost. Outside settings the carrier activity is finished along with the dialog.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mAlertDialog == dialog) {
                    mAlertDialog = null;
                }
                if (context instanceof Activity && (!sIsShowDialogFromSetting)) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * 跳转流转服务协议
     *
     * @param context Context
     */
    public void startYOYOAssistantAgreementActivity(Context context) {
        // Targets an explicit component in the assistant package. Outside settings it starts with
        // windowing-mode launch options; if the activity is missing, this only logs.
        Intent intent = new Intent();
        intent.setPackage(AI_ASSISTANT_PACKAGE_NAME);
        intent.setClassName(AI_ASSISTANT_PACKAGE_NAME, YOYO_ASSISTANT_AGREEMENT_ACTIVITY);
        try {
            if (!sIsShowDialogFromSetting) {
                ActivityOptions options = ActivityOptions.makeBasic();
                ActivityManagerEx.setLaunchWindowingMode(options, 102, context);
                context.startActivity(intent, options.toBundle());
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Activity Not Found");
        }
    }

    /**
     * 从智能辅助中获取辅助文本
     *
     * @param context Context
     */
    private CharSequence getAbilityContent(Context context) {
        // Runs on a worker thread. Returns an empty string if the provider call fails, sends no
        // reply or sends empty text; otherwise it caches the text and returns it as a Spanned.
        Log.i(TAG, "getAbilityContent in");
        Uri uri = Uri.parse(AI_PLUGIN_URI);
        Bundle respBundle;
        try {
            respBundle = context.getContentResolver().call(uri, QUERY_STATEMENT_API,
                    QUERY_STATEMENT_METHOD, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, " queryIntelliStatementMessage failed: " + e);
            respBundle = null;
        }
        if (respBundle == null) {
            Log.e(TAG, "getAbilityContent, respBundle null");
            return "";
        }
        IntelliUsePermissionSrcBean mIntelliUsePermissionSrc = new IntelliUsePermissionSrcBean();
        mIntelliUsePermissionSrc.setStringSrc(respBundle.getString(STRING_SRC));
        mIntelliUsePermissionSrc.setActions(respBundle.getStringArrayList(STRING_ACTIONS));
        mIntelliUsePermissionSrc.setClassNames(respBundle.getStringArrayList(STRING_CLASS_NAMES));

        String shortText = mIntelliUsePermissionSrc.getStringSrc();
        if (TextUtils.isEmpty(shortText)) {
            com.hihonor.hntransgate.utils.Log.i(TAG, "contentText is empty");
            return "";
        }

        // For example, "<b>x</b><a>y</a>" becomes "<b1>x</b1><a1>y</a1>".
        shortText = shortText.replace(ABILITY_CONTENT_BOLD_OLD, ABILITY_CONTENT_BOLD_NEW)
                .replace(ABILITY_CONTENT_BOLD_OLD_CLOSE, ABILITY_CONTENT_BOLD_NEW_CLOSE)
                .replace(ABILITY_CONTENT_LINK_OLD, ABILITY_CONTENT_LINK_NEW)
                .replace(ABILITY_CONTENT_LINK_OLD_CLOSE, ABILITY_CONTENT_LINK_NEW_CLOSE);
        saveToSp(context, shortText);
        shortText = TextUtils.isEmpty(shortText) ? getFromSp(context) : shortText;
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY. The handler gets the bean with its actions and
        // class names so it can build the tag spans.
        Spanned spanned = Html.fromHtml(shortText, 0, null,
                new LocalTagHandler(context, R.style.style_ability_content_normal, mIntelliUsePermissionSrc));
        Log.i(TAG, "shortText " + mIntelliUsePermissionSrc.getStringSrc());
        return spanned;
    }
}
