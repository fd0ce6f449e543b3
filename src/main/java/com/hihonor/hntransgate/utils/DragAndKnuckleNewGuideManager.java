/*
 * Decides when to show onboarding hints and keeps their counters in shared preferences. Two
 * independent hint flows, drag and knuckle, share the same shape. In the pre phase the hint shows
 * on each query until ten triggers are recorded. A completed flag then starts a post phase that
 * shows the hint at most two more times, each at least seven days after the last. A third flow,
 * kept in its own preferences file, shows a drop hint only after an open ended without a drop, at
 * most three times. Callers ask a should/isNeed method, show the hint, then call the matching
 * record method, because the queries never count a showing themselves.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.instruction.GuideState;

import java.util.HashSet;
import java.util.Set;

/**
 * 拖放和敲门引导管理类
 */
public class DragAndKnuckleNewGuideManager {

    private static final String TAG = "DragAndKnuckleNewGuideManager";

    /**
     * Source package names for which the drag hint may appear; filled once in the static block and
     * afterwards only read by isPackageSupported.
     */
    private static final Set SUPPORTED_PACKAGES = new HashSet<>();

    /**
     * Holds both the drag and the knuckle keys; the drop-hint keys live in a separate file.
     */
    private static final String GUIDE_PREFERENCES_NAME = "image_save_guide_preferences";

    // drag_
    private static final String GUIDE_KEY_IS_GUIDE_COMPLETED = "drag_is_guide_completed";
    /**
     * Incremented by recordGuideTriggered only while the drag guide is not completed; reaching
     * MAX_PRE_TRIGGER_COUNT ends the pre phase.
     */
    private static final String GUIDE_KEY_PRE_TRIGGER_COUNT = "drag_pre_trigger_count";
    private static final String GUIDE_KEY_POST_TRIGGER_COUNT = "drag_post_trigger_count";
    /**
     * Written both on completion and on each post trigger, so it always marks the start of the
     * current seven-day wait.
     */
    private static final String GUIDE_KEY_LAST_POST_TRIGGER_TIME = "drag_last_post_trigger_time";

    // knuckle_
    private static final String GUIDE_KEY_KNUCKLE_IS_GUIDE_COMPLETED = "knuckle_is_guide_completed";
    private static final String GUIDE_KEY_KNUCKLE_PRE_TRIGGER_COUNT = "knuckle_pre_trigger_count";
    private static final String GUIDE_KEY_KNUCKLE_POST_TRIGGER_COUNT = "knuckle_post_trigger_count";
    private static final String GUIDE_KEY_KNUCKLE_LAST_POST_TRIGGER_TIME = "knuckle_last_post_trigger_time";

    /**
     * The pre phase lasts while the count is 0 to 9; the query that sees 10 marks the guide
     * completed.
     */
    private static final int MAX_PRE_TRIGGER_COUNT = 10;
    private static final int MAX_POST_TRIGGER_COUNT = 2;
    private static final String IMAGE_MIME_TYPE = "image/*";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long POST_INTERVAL = 7 * 24 * 60 * 60 * 1000L; // 7天时间,单位毫秒

    static {
        SUPPORTED_PACKAGES.add("com.ss.android.ugc.aweme"); // 抖音
        SUPPORTED_PACKAGES.add("com.xingin.xhs"); // 小红书
    }

    /**
     * Lazily created single instance through the holder class; the JVM initialises it on first
     * access without explicit locking.
     */
    public static DragAndKnuckleNewGuideManager getInstance() {
        return Holder.INSTANCE;
    }

    
    public boolean shouldShowSpecialGuide(Context context, String sourcePackage, String mimeType) {
        if (!isPackageSupported(sourcePackage)) {
            Log.i(TAG, "shouldShowSpecialGuide: package not supported: " + sourcePackage);
            return false;
        }

        if (!IMAGE_MIME_TYPE.equals(mimeType)) {
            Log.i(TAG, "shouldShowSpecialGuide: content type not image: " + mimeType);
            return false;
        }

        boolean isGuideCompleted = getPrefs(context).getBoolean(GUIDE_KEY_IS_GUIDE_COMPLETED, false);

        return isGuideCompleted ? shouldShowDragPostGuide(context) : shouldShowDragPreGuide(context);
    }

    /**
     * Exact string match; a null name gives false because null is never added.
     */
    public boolean isPackageSupported(String packageName) {
        return SUPPORTED_PACKAGES.contains(packageName);
    }

    
    /**
     * Has no package or type filter, and otherwise follows the same pre/post split as the drag
     * gate, but on the knuckle keys.
     */
    public boolean shouldShowKnuckleGuide(Context context) {
        boolean isGuideCompleted = getPrefs(context).getBoolean(GUIDE_KEY_KNUCKLE_IS_GUIDE_COMPLETED, false);

        return isGuideCompleted ? shouldShowKnucklePostGuide(context) : shouldShowKnucklePreGuide(context);
    }

    
    /**
     * Reads the count without incrementing it. Reaching the cap also writes the completed flag and
     * the current time, so the next query goes to the post check and waits seven days. Example:
     * count 9 → true; after one more recorded trigger, count 10 → completes and returns false.
     */
    private boolean shouldShowDragPreGuide(Context context) {
        int preTriggerCount = getPrefs(context).getInt(GUIDE_KEY_PRE_TRIGGER_COUNT, 0);

        if (preTriggerCount >= MAX_PRE_TRIGGER_COUNT) {
            Log.i(TAG, "shouldShowDragPreGuide: max pre trigger count reached: " + preTriggerCount);
            recordGuideCompleted(context);
            return false;
        }

        Log.i(TAG, "shouldShowDragPreGuide: pre trigger count=" + preTriggerCount);

        return true;
    }

    
    /**
     * Shows only while fewer than two post triggers are recorded and at least POST_INTERVAL has
     * passed since the stored time. Example: completed on day 0 → false until day 7; triggered on
     * day 8 (count 1, time reset) → true again from day 15; once the count is 2 → false from then
     * on.
     */
    private boolean shouldShowDragPostGuide(Context context) {
        int postTriggerCount = getPrefs(context).getInt(GUIDE_KEY_POST_TRIGGER_COUNT, 0);

        if (postTriggerCount >= MAX_POST_TRIGGER_COUNT) {
            Log.i(TAG, "shouldShowDragPostGuide: max post trigger count reached: " + postTriggerCount);
            return false;
        }

        long lastPostTriggerTime = getPrefs(context).getLong(GUIDE_KEY_LAST_POST_TRIGGER_TIME, 0L);
        // A clock set back makes this negative, which reads as too soon.
        long timeSinceLastTrigger = System.currentTimeMillis() - lastPostTriggerTime;

        boolean shouldShow = timeSinceLastTrigger >= POST_INTERVAL;
        Log.i(TAG, "shouldShowDragPostGuide: postTriggerCount=" + postTriggerCount + ", timeSinceLastTrigger="
                + timeSinceLastTrigger + ", shouldShow=" + shouldShow);

        return shouldShow;
    }

    
    /**
     * Call after the drag hint is actually shown. It bumps the pre or post counter depending on
     * the completed flag, and in the post phase it also restarts the seven-day wait. apply()
     * updates the in-memory values at once, so the next query sees the new count.
     */
    public void recordGuideTriggered(Context context) {
        boolean isGuideCompleted = getPrefs(context).getBoolean(GUIDE_KEY_IS_GUIDE_COMPLETED, false);
        long currentTime = System.currentTimeMillis();

        if (isGuideCompleted) {
            int postCount = getPrefs(context).getInt(GUIDE_KEY_POST_TRIGGER_COUNT, 0);
            getPrefs(context).edit()
                    .putInt(GUIDE_KEY_POST_TRIGGER_COUNT, postCount + 1)
                    .putLong(GUIDE_KEY_LAST_POST_TRIGGER_TIME, currentTime)
                    .apply();
            Log.i(TAG, "recordGuideTriggered: drag post trigger count=" + (postCount + 1));
        } else {
            int preCount = getPrefs(context).getInt(GUIDE_KEY_PRE_TRIGGER_COUNT, 0);
            getPrefs(context).edit()
                    .putInt(GUIDE_KEY_PRE_TRIGGER_COUNT, preCount + 1)
                    .apply();
            Log.i(TAG, "recordGuideTriggered: drag pre trigger count=" + (preCount + 1));
        }
    }

    
    /**
     * Also called internally when the pre cap is hit. Storing now as the last post time makes the
     * first post hint wait a full interval instead of firing at once against the default 0.
     */
    public void recordGuideCompleted(Context context) {
        long currentTime = System.currentTimeMillis();
        getPrefs(context).edit()
                .putBoolean(GUIDE_KEY_IS_GUIDE_COMPLETED, true)
                .putLong(GUIDE_KEY_LAST_POST_TRIGGER_TIME, currentTime)
                .apply();
        Log.i(TAG, "recordGuideCompleted: drag guide completed, start post guide logic");
    }

    // ================= 敲门引导相关逻辑（独立计数器） =================

    
    private boolean shouldShowKnucklePreGuide(Context context) {
        // Mirrors the drag pre check on the knuckle keys, including marking completion when the
        // count reaches 10.
        int preTriggerCount = getPrefs(context).getInt(GUIDE_KEY_KNUCKLE_PRE_TRIGGER_COUNT, 0);

        if (preTriggerCount >= MAX_PRE_TRIGGER_COUNT) {
            Log.i(TAG, "shouldShowKnucklePreGuide: max pre trigger count reached: " + preTriggerCount);
            recordKnuckleGuideCompleted(context);
            return false;
        }

        Log.i(TAG, "shouldShowKnucklePreGuide: pre trigger count=" + preTriggerCount);
        return true;
    }

    
    /**
     * Mirrors the drag post check: at most two post showings, each at least 604,800,000 ms after
     * the stored time.
     */
    private boolean shouldShowKnucklePostGuide(Context context) {
        int postTriggerCount = getPrefs(context).getInt(GUIDE_KEY_KNUCKLE_POST_TRIGGER_COUNT, 0);

        if (postTriggerCount >= MAX_POST_TRIGGER_COUNT) {
            Log.i(TAG, "shouldShowKnucklePostGuide: max post trigger count reached: " + postTriggerCount);
            return false;
        }

        long lastPostTriggerTime = getPrefs(context).getLong(GUIDE_KEY_KNUCKLE_LAST_POST_TRIGGER_TIME, 0L);
        long timeSinceLastTrigger = System.currentTimeMillis() - lastPostTriggerTime;

        boolean shouldShow = timeSinceLastTrigger >= POST_INTERVAL;
        Log.i(TAG, "shouldShowKnucklePostGuide: postTriggerCount=" + postTriggerCount + ", timeSinceLastTrigger="
                + timeSinceLastTrigger + ", shouldShow=" + shouldShow);

        return shouldShow;
    }

    
    /**
     * Counts one knuckle showing, mirroring recordGuideTriggered on the knuckle keys.
     */
    public void recordKnuckleGuideTriggered(Context context) {
        boolean isGuideCompleted = getPrefs(context).getBoolean(GUIDE_KEY_KNUCKLE_IS_GUIDE_COMPLETED, false);
        long currentTime = System.currentTimeMillis();

        if (isGuideCompleted) {
            int postCount = getPrefs(context).getInt(GUIDE_KEY_KNUCKLE_POST_TRIGGER_COUNT, 0);
            getPrefs(context).edit()
                    .putInt(GUIDE_KEY_KNUCKLE_POST_TRIGGER_COUNT, postCount + 1)
                    .putLong(GUIDE_KEY_KNUCKLE_LAST_POST_TRIGGER_TIME, currentTime)
                    .apply();
            Log.i(TAG,
                    "recordKnuckleGuideTriggered: knuckle post trigger count=" + (postCount + 1));
        } else {
            int preCount = getPrefs(context).getInt(GUIDE_KEY_KNUCKLE_PRE_TRIGGER_COUNT, 0);
            getPrefs(context).edit()
                    .putInt(GUIDE_KEY_KNUCKLE_PRE_TRIGGER_COUNT, preCount + 1)
                    .apply();
            Log.i(TAG,
                    "recordKnuckleGuideTriggered: knuckle pre trigger count=" + (preCount + 1));
        }
    }

    
    /**
     * Setting this flag also enables showLongPressStudyNotification and starts the knuckle
     * post-phase wait.
     */
    public void recordKnuckleGuideCompleted(Context context) {
        long currentTime = System.currentTimeMillis();
        getPrefs(context).edit()
                .putBoolean(GUIDE_KEY_KNUCKLE_IS_GUIDE_COMPLETED, true)
                .putLong(GUIDE_KEY_KNUCKLE_LAST_POST_TRIGGER_TIME, currentTime)
                .apply();
        Log.i(TAG,
                "recordKnuckleGuideCompleted: knuckle guide completed, start post guide logic");
    }

    // ================= 长按未拖放引导相关逻辑 =================

    private static final String NOT_DROP_GUIDE_PREFERENCES_NAME = "longpress_not_drop_guide_preferences";
    /**
     * Number of drop-hint showings recorded so far; the hint stops once it reaches 3.
     */
    private static final String KEY_NOT_DROP_GUIDE_COUNTER = "not_drop_guide_counter";
    /**
     * Set by recordOpenTriggeredWithoutDrop; cleared when a showing is recorded or by
     * clearOpenTriggeredWithoutDrop.
     */
    private static final String KEY_LAST_OPEN_NOT_DROP = "last_open_not_drop";

    
    /**
     * True only when fewer than three showings are recorded and the last open ended without a
     * drop. Example: counter 2 with flag true → true; counter 3 → false whatever the flag.
     */
    public boolean isNeedShowDropGuide(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                NOT_DROP_GUIDE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int counter = prefs.getInt(KEY_NOT_DROP_GUIDE_COUNTER, 0);
        boolean lastOpenNotDrop = prefs.getBoolean(KEY_LAST_OPEN_NOT_DROP, false);

        if (counter >= 3) {
            Log.i(TAG, "isNeedShowDropGuide: max count reached, count=" + counter);
            return false;
        }
        if (lastOpenNotDrop) {
            return true;
        } else {
            Log.i(TAG, "isNeedShowDropGuide: no need to show guide");
            return false;
        }
    }

    /**
     * Applies the same two conditions as isNeedShowDropGuide. When both hold, it counts the
     * showing and clears the flag in one edit, so each further showing needs a fresh
     * recordOpenTriggeredWithoutDrop. With the flag false nothing is written.
     */
    public void recordDropGuideShown(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                NOT_DROP_GUIDE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int counter = prefs.getInt(KEY_NOT_DROP_GUIDE_COUNTER, 0);
        boolean lastOpenNotDrop = prefs.getBoolean(KEY_LAST_OPEN_NOT_DROP, false);

        if (counter >= 3) {
            Log.i(TAG, "isNeedShowDropGuide: max count reached, count=" + counter);
            return;
        }
        if (lastOpenNotDrop) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_NOT_DROP_GUIDE_COUNTER, counter + 1);
            editor.putBoolean(KEY_LAST_OPEN_NOT_DROP, false);
            editor.apply();
            Log.i(TAG, "recordDropGuideShown: need show guide, count=" + (counter + 1));
        }
    }

    
    /**
     * Only sets the flag and leaves the counter untouched, so several calls before one showing
     * still give a single counted showing.
     */
    public void recordOpenTriggeredWithoutDrop(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                NOT_DROP_GUIDE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_LAST_OPEN_NOT_DROP, true);
        editor.apply();
        Log.i(TAG, "recordOpenTriggeredWithoutDrop: set last open not drop flag");
    }

    
    public void clearOpenTriggeredWithoutDrop(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                NOT_DROP_GUIDE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_LAST_OPEN_NOT_DROP, false);
        editor.apply();
        Log.i(TAG, "clearOpenTriggeredWithoutDrop: clear last open not drop flag");
    }

    
    public boolean isDragGuideCompleted(Context context) {
        return getPrefs(context).getBoolean(GUIDE_KEY_IS_GUIDE_COMPLETED, false);
    }

    /**
     * True once the drop hint has been recorded as shown at least once.
     */
    public boolean isShownDropAreaGuide(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                NOT_DROP_GUIDE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int counter = prefs.getInt(KEY_NOT_DROP_GUIDE_COUNTER, 0);
        return counter >= 1;
    }

    
    /**
     * Depends on shared GuideState: false when no logic center is set. Otherwise true when the
     * new-guide flag is off and either the only-long-press-area flag is on or
     * CommonUtils.isDropCountGreaterLess returns true. The context is only passed through to that
     * helper.
     */
    public boolean isNeedShowDropAreaGuide(Context context) {
        if (GuideState.getInstance().getTransGateLogicCenter() == null) {
            return false;
        }
        return !GuideState.getInstance().getTransGateLogicCenter().getIsShowNewGuide()
                && (GuideState.getInstance().getTransGateLogicCenter().getIsOnlyLongPressAreaGuide()
                        || CommonUtils.isDropCountGreaterLess(context));
    }

    
    /**
     * Posts a tap-to-open notification that launches AnyDoorGuideActivity, but only once the
     * knuckle guide is completed; a null context or a missing notification service just returns.
     */
    public void showLongPressStudyNotification(Context context) {
        if (context == null) {
            return;
        }
        boolean isKnuckleGuideCompleted = getPrefs(context).getBoolean(GUIDE_KEY_KNUCKLE_IS_GUIDE_COMPLETED, false);
        if (!isKnuckleGuideCompleted) {
            return;
        }
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        final String channelId = "long_press_study_channel";
        final String channelName = "Long Press Study";
        android.app.NotificationChannel channel = new android.app.NotificationChannel(
                channelId, channelName, android.app.NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Long press study notification channel");
        channel.enableLights(true);
        // Creating a channel whose ID already exists is allowed, so this can run on every call.
        notificationManager.createNotificationChannel(channel);

        android.content.Intent intent = new android.content.Intent(context,
                com.hihonor.hntransgate.instruction.AnyDoorGuideActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
        // replaces any existing task for it.
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(
                context, 0, intent, android.app.PendingIntent.FLAG_IMMUTABLE
                        | android.app.PendingIntent.FLAG_UPDATE_CURRENT);

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
                context, channelId)
                .setSmallIcon(R.drawable.launch_icon)
                .setContentText(context.getString(R.string.long_press_study_notification))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);

        // Fixed ID 1001, so a new post replaces the earlier notification instead of stacking
        // beside it.
        notificationManager.notify(1001, builder.build());
    }

    /**
     * INSTANCE is built when this class is first touched, which happens on the first getInstance
     * call.
     */
    private abstract static class Holder {
        private static final DragAndKnuckleNewGuideManager INSTANCE = new DragAndKnuckleNewGuideManager();
    }

    /**
     * Drag and knuckle store; the platform caches the preferences object per name, so repeated
     * lookups here stay cheap.
     */
    private android.content.SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(GUIDE_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
