/*
 * Static UI helpers for the settings screens, with no instance state. Two tag parsers turn text
 * containing bold and link tags into styled spans with click handlers, and a third method does the
 * same through two splitting passes. isWhatEquipment sorts the device into a numeric screen mode
 * from the fold state, tablet flag and orientation. isHorizontalScreen, isPhoneHorizontalScreen
 * and setViewFlags build on that mode. setBlurPattern first clears fitsSystemWindows, then applies
 * the system bar flags, and only then wires the toolbar and search view backgrounds to the blur
 * callbacks. The remaining methods read dimensions, video data and system settings.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.SearchView;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.view.ExpandBusinessNoUnderlineClickSpan;
import com.hihonor.hntransgate.ui.settings.view.PrivacyNoUnderlineClickSpan;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Defining UiUtils class and it has utility functions related to
 * UI
 *
 */
public abstract class UiUtils {
    private static final String TAG = "UiUtils";

    /**
     * big folding: return level 3
     */
    private static final int SCREEN_BIG_FOLD_PORTRAIT = 3;

    /**
     * big folding: return level 4
     */
    private static final int SCREEN_BIG_FOLD_LANDSCAPE = 4;

    /**
     * padV: return level 5
     */
    private static final int SCREEN_PAD_PORTRAIT = 5;

    /**
     * padH: return level 6
     */
    private static final int SCREEN_PAD_LANDSCAPE = 6;

    /**
     * landscape screen: return level 2
     */
    private static final int SCREEN_LANDSCAPE = 2;

    /**
     * common screen: return level 1
     */
    private static final int SCREEN_COMMON = 1;

    /**
     * display mode of a fully unfolded screen
     */
    private static final int FOLD_DISPLAY_MODE_FULL = 1;

    /**
     * Compared with the value of the ro.build.characteristics system property in isPad; any other
     * value, or the "default" fallback, means the device is not a tablet.
     */
    private static final String PAD_FLAG = "tablet";

    /**
     * convert automatic format text
     *
     * @param context context
     * @param text text
     * @return SpannableString
     */
    public static SpannableString autoFormatText(Context context, String text) {
        // A null or empty input returns null rather than an empty span, so callers must handle
        // null.
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }

        SpannableString spannableString = new SpannableString(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String name = spannableString.toString();
        // i is the read position in the tagged source, while ssb receives only the visible
        // characters, so span offsets are taken from ssb.length() and not from i.
        int i = 0;
        TypefaceSpan typefaceSpan;
        PrivacyNoUnderlineClickSpan clickSpan;
        // These are the lengths of "<b>"/"<a>" (3) and "</b>"/"</a>" (4); both tag kinds use them.
        int htmlAStartTagLength = 3;
        int htmlAEndTagLength = 4;
        int tmp = 0;
        int linkIndex = 0;
        // Example: "x<b>ab</b>y" gives the visible text "xaby" with a medium-font, primary-colour
        // span over [1,3).
        while (i < name.length()) {
            if (name.startsWith("<b>", i)) {
                i += htmlAStartTagLength;
                tmp = ssb.length();
                // Copies characters up to the first closing tag. A tag nested inside is copied
                // literally, because only the matching close tag is looked for. If the close tag
                // is missing, the rest of the text is copied and the i += 4 below moves i past the
                // end, which ends the outer loop.
                while (!name.startsWith("</b>", i) && i < name.length()) {
                    ssb.append(name.charAt(i));
                    i += 1;
                }
                i += htmlAEndTagLength;
                typefaceSpan = new TypefaceSpan(
                    context.getResources().getString(R.string.magic_text_font_family_medium));
                // Bold is rendered by switching to the medium font family and the primary text
                // colour, not by a bold style span.
                ssb.setSpan(typefaceSpan, tmp, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan((context.getResources()
                    .getColor(R.color.magic_color_text_primary))), tmp, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (name.startsWith("<a>", i)) {
                i += htmlAStartTagLength;
                tmp = ssb.length();
                while (!name.startsWith("</a>", i) && i < name.length()) {
                    ssb.append(name.charAt(i));
                    i += 1;
                }
                i += htmlAEndTagLength;
                // Each link gets its zero-based order of appearance, so the first <a> section gets
                // 0 and the second gets 1.
                clickSpan = new PrivacyNoUnderlineClickSpan(linkIndex);
                ssb.setSpan(clickSpan, tmp, ssb.length(), 0);
                linkIndex += 1;
            } else {
                ssb.append(name.charAt(i));
                i += 1;
            }
        }
        // Copies the builder into a SpannableString so the result keeps the spans but no longer
        // offers the builder's editing methods.
        return new SpannableString(ssb);
    }

    /**
     * Process HTML strings to implement partial bolding and clickable links.
     *
     * @param context The current context.
     * @param stringToConvert A string that may contain the <b></b> tag <a></a> tag.
     * @return SpannableString
     */
    public static SpannableString getBoldAndBlueString(Context context, String stringToConvert) {
        // Only null is rejected here; context is not checked and is dereferenced once any span is
        // applied.
        if (stringToConvert == null) {
            return null;
        }
        // After splitting on the bold tags, pieces at odd indexes were inside <b></b>. For
        // example, "a<b>bc</b>d" gives ["a","bc","d"], and piece 1 is bold.
        String[] replaceStrings = stringToConvert.split("<b>|</b>");
        StringBuilder boldText = new StringBuilder();
        List<int[]> boldOffsets = new ArrayList<>();
        int boldOffset = 0;
        int boldOffsetEnd = 0;
        int index = 0;
        for (int i = 0; i < replaceStrings.length; i++) {
            boldText.append(replaceStrings[i]);
            if ((i & 1) != 0) {
                // Offsets are measured with the link tags stripped, because the second pass
                // removes them, so the bold ranges index into the final text. For example,
                // "<a>x</a><b>yz</b>" puts bold at [1,3) of "xyz".
                boldOffsetEnd = boldOffset + replaceStrings[i].replaceAll("<a>|</a>", "").length();
                boldOffsets.add(new int[]{boldOffset, boldOffsetEnd});
            }
            boldOffset += replaceStrings[i].replaceAll("<a>|</a>", "").length();
        }
        // A count of 1 means the bold split found no <b> or </b> to split on.
        int boldPartCount = replaceStrings.length;
        // The second pass splits the bold-free text on link tags; again the odd pieces are link
        // text.
        replaceStrings = boldText.toString().split("<a>|</a>");
        // When neither tag kind is present the method returns null instead of a plain span, so
        // callers must fall back to the raw string.
        if (replaceStrings.length == 1 && boldPartCount == 1) {
            return null;
        }
        StringBuilder apText = new StringBuilder();
        List<int[]> apOffsets = new ArrayList<>();
        int arrayCount;
        int addressOffset = 0;
        for (int i = 0; i < replaceStrings.length; i++) {
            apText.append(replaceStrings[i]);
            if ((i & 1) != 0) {
                // Example: "see <a>terms</a>" gives ["see ","terms"], so the link covers [4,9).
                apOffsets.add(new int[]{addressOffset, addressOffset + replaceStrings[i].length()});
            }
            addressOffset += replaceStrings[i].length();
        }

        SpannableString ss = new SpannableString(apText);
        for (index = 0; index < boldOffsets.size(); index++) {
            int[] array = boldOffsets.get(index);
            ss.setSpan(
                new TypefaceSpan(
                    context.getResources().getString(R.string.magic_text_font_family_medium)),
                array[0], array[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.magic_color_text_primary)),
                array[0], array[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (arrayCount = 0; arrayCount < apOffsets.size(); arrayCount++) {
            // Links are numbered by order of appearance. They get the medium font but, unlike bold
            // sections, no colour span.
            PrivacyNoUnderlineClickSpan privacyNoUnderlineClickSpan = new PrivacyNoUnderlineClickSpan(arrayCount);
            int[] array = apOffsets.get(arrayCount);
            ss.setSpan(privacyNoUnderlineClickSpan, array[0], array[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(
                new TypefaceSpan(
                    context.getResources().getString(R.string.magic_text_font_family_medium)),
                array[0], array[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * dp convert to px
     *
     * @param context context
     * @param dpValue dp
     * @return px
     */
    public static int convertDpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds a positive result to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * getAddressSpanString
     *
     * @param context context
     * @param text text
     * @param jumpType jumpType
     * @return SpannableString
     */
    public static SpannableString getAddressSpanString(Context context, String text, int jumpType) {
        // Same tag scan as autoFormatText, but every link gets the same jumpType instead of a
        // running index.
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String name = spannableString.toString();
        int tmp = 0;
        int i = 0;
        TypefaceSpan typefaceSpan;
        ExpandBusinessNoUnderlineClickSpan clickSpan;
        int htmlAStartTagLength = 3;
        int htmlAEndTagLength = 4;
        while (i < name.length()) {
            if (name.startsWith("<b>", i)) {
                i += htmlAStartTagLength;
                tmp = ssb.length();
                while (!name.startsWith("</b>", i) && i < name.length()) {
                    ssb.append(name.charAt(i));
                    i += 1;
                }
                i += htmlAEndTagLength;
                typefaceSpan = new TypefaceSpan(
                    context.getResources().getString(R.string.magic_text_font_family_medium));
                ssb.setSpan(typefaceSpan, tmp, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.magic_color_text_primary)), tmp, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (name.startsWith("<a>", i)) {
                i += htmlAStartTagLength;
                tmp = ssb.length();
                while (!name.startsWith("</a>", i) && i < name.length()) {
                    ssb.append(name.charAt(i));
                    i += 1;
                }
                i += htmlAEndTagLength;
                // All links in one string share jumpType, so they cannot be told apart by their
                // span.
                clickSpan = new ExpandBusinessNoUnderlineClickSpan(jumpType);
                ssb.setSpan(clickSpan, tmp, ssb.length(), 0);
            } else {
                ssb.append(name.charAt(i));
                i += 1;
            }
        }
        // Copies the builder into a SpannableString so the caller gets the visible text with all
        // spans attached.
        return new SpannableString(ssb);
    }

    /**
     * Get current TextView line count,
     * measured with a StaticLayout built from the text view's layout settings
     *
     * @param textView text control
     * @param width available measure width
     * @return line count
     */
    public static int getLineCount(HwTextView textView, int width) {
        // A null view or a width of zero or less counts as zero lines.
        if (textView == null || width <= 0) {
            return 0;
        }
        // toString() drops any spans, so the measurement uses the view's paint for every character
        // and ignores per-span styling.
        String str = textView.getText().toString();
        if (str.isEmpty()) {
            return 0;
        }
        // Copies the view's break, hyphenation, padding, justification and spacing settings so the
        // count matches how the view would wrap the text at the given width.
        return StaticLayout.Builder.obtain(str, 0, str.length(), textView.getPaint(), width)
            .setBreakStrategy(textView.getBreakStrategy())
            .setHyphenationFrequency(textView.getHyphenationFrequency())
            .setIncludePad(textView.getIncludeFontPadding())
            .setJustificationMode(textView.getJustificationMode())
            .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
            .build().getLineCount();
    }

    /**
     * get navigationBar height
     *
     * @param activity activity
     * @return height
     */
    public static int getNavigationHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Looks up the framework dimen named navigation_bar_width by name; an id of 0 means it was
        // not found, and the method then returns 0.
        final int resourceId =
            activity.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Get status bar height
     *
     * @param context context
     * @return height
     */
    public static int getStatusHeight(Context context) {
        // Returns 0 when the framework has no status_bar_height dimen; context must be non-null.
        int statusHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * Obtains the millisecond duration of the video.
     *
     * @param context Context
     * @param uri Uri of videos
     * @return The millisecond duration of the video plus one second, or 1000 if it can not be read.
     */
    public static int getVideoDurationMillisecond(Context context, Uri uri) {
        // 1000 ms is the fallback both for missing arguments and for a media player that could not
        // be created.
        if (context == null || uri == null) {
            return 1000;
        }
        MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer == null) {
            return 1000;
        }
        // getDuration() returns milliseconds, so a 4500 ms clip returns 5500.
        int seconds = mediaPlayer.getDuration();
        // The player is created only to read the duration and is released at once so it does not
        // keep holding media resources.
        mediaPlayer.release();
        return seconds + 1000;
    }

    /**
     * Obtains uri from raw resource.
     *
     * @param context Context
     * @param resId Resource id of the video.
     * @return Uri identified by the resource ID.
     */
    public static Uri getVideoUri(Context context, int resId) {
        String uriPath;
        // Without a context or a resource id, the method falls back to the privacy_first_step raw
        // resource under a fixed package name.
        if (context == null || resId == 0) {
            uriPath = "android.resource://" + "com.hihonor.hnmagicportal" + "/" + R.raw.privacy_first_step;
        } else {
            uriPath = "android.resource://" + context.getPackageName() + "/" + resId;
        }
        return Uri.parse(uriPath);
    }

    /**
     * handler FitsSystem
     *
     * @param activity Activity to which control attaches
     * @param fitsSystem fitsSystem
     */
    public static void handlerFitsSystem(Activity activity, boolean fitsSystem) {
        // The first child of the android.R.id.content container is the root of the activity's own
        // layout; with fitsSystemWindows set to false, the content can draw under the system bars.
        View rootView = activity.getWindow().findViewById(android.R.id.content);
        if (rootView instanceof ViewGroup) {
            View child = ((ViewGroup) rootView).getChildAt(0);
            if (child != null) {
                child.setFitsSystemWindows(fitsSystem);
            }
        }
    }

    /**
     * The big screen is in full screen mode
     *
     * @return Whether the result of ,the big screen is in full screen mode,
     *  true is yes,otherswise is not.
     */
    public static boolean isBigFoldingScreenFull() {
        boolean isInWardsFolding = false;
        try {
            // Looked up by reflection, so devices without this method do not fail at class load;
            // any exception leaves isInWardsFolding false.
            Method method = HwFoldScreenManagerEx.class.getMethod("isVerticalInwardFoldDevice");
            Object object = method.invoke(null, new Object[0]);
            if (object != null) {
                isInWardsFolding = (Boolean) object;
            }
        } catch (Exception ex) {
            Log.e(TAG, "isVerticalInwardFoldDevice throw exception.");
        }
        // True only on a foldable in full display mode that is not a vertical inward-folding
        // device.
        return isFoldingScreenFull() && !isInWardsFolding;
    }

    private static boolean isFoldable() {
        return HwFoldScreenManagerEx.isFoldable();
    }

    private static boolean isFoldingScreenFull() {
        // The device must be foldable and report display mode 1 (fully unfolded).
        return HwFoldScreenManagerEx.isFoldable()
                && HwFoldScreenManagerEx.getDisplayMode() == FOLD_DISPLAY_MODE_FULL;
    }

    /**
     * whether is horizontal screen
     *
     * @param context context
     * @return true is yes,otherswise is not
     */
    public static boolean isHorizontalScreen(Context context) {
        // Calls isWhatEquipment up to twice. It is true for modes 2 and 6; big-fold landscape (4)
        // does not count.
        return isWhatEquipment(context) == SCREEN_LANDSCAPE
                || isWhatEquipment(context) == SCREEN_PAD_LANDSCAPE;
    }

    /**
     * whether is mirror language
     *
     * @return true is yes,otherswise is not
     */
    public static boolean isMirrorLanguage() {
        // True when the default locale lays out right to left.
        boolean land = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            == View.LAYOUT_DIRECTION_RTL;
        return land;
    }

    /**
     * The navigation button is hidden from system settings
     *
     * @param activity Activity to which control attaches
     * @return true is yes,otherswise is not
     */
    public static boolean isNavigationExit(Activity activity) {
        if (activity != null) {
            // Reads Settings.Global "navigationbar_is_min", defaulting to 0. Both 0 and an unset
            // value return true, any other value returns false, and a null activity also returns
            // false.
            int navigationState = Settings.Global.getInt(activity.getContentResolver(),
                    "navigationbar_is_min", 0);
            if (navigationState == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * whether it is PAD
     *
     * @return true is yes,otherswise is not
     */
    public static boolean isPad() {
        // Reads the build characteristics property through SystemPropertiesEx, falling back to
        // "default" when it is unset.
        String deviceType = SystemPropertiesEx.get(
                "ro.build.characteristics", "default");
        return PAD_FLAG.equals(deviceType);
    }

    /**
     * whether is phone horizontal screen
     *
     * @param context context
     * @return true is yes,otherswise is not
     */
    public static boolean isPhoneHorizontalScreen(Context context) {
        // True only for mode 2; tablets and unfolded big folds in landscape do not count.
        return isWhatEquipment(context) == SCREEN_LANDSCAPE;
    }

    /**
     * The screen resolution and direction of different models are different
     * and needs to identify the model
     *
     * @param context context
     * @return int
     */
    public static int isWhatEquipment(Context context) {
        // Checks run in order and the first match wins. A folded foldable in portrait is common
        // (1), even on small folds.
        if (isFoldable() && !isFoldingScreenFull()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return SCREEN_COMMON;
        }
        // Folded big foldables in landscape get 2. Small folds in landscape skip this and, unless
        // they are tablets, reach the final return, which also gives 2.
        if (isFoldable() && !CommonUtils.isSmallFoldScreen() && !isFoldingScreenFull()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return SCREEN_LANDSCAPE;
        }
        // A small fold that is fully unfolded in portrait misses this check and ends as 1 through
        // the portrait check below.
        if (isFoldable() && !CommonUtils.isSmallFoldScreen() && isFoldingScreenFull()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return SCREEN_BIG_FOLD_PORTRAIT;
        }
        if (isFoldable() && !CommonUtils.isSmallFoldScreen() && isFoldingScreenFull()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return SCREEN_BIG_FOLD_LANDSCAPE;
        }
        // Tablet checks come after the foldable checks, so a foldable that also reports the tablet
        // flag can still get 3 or 4 here.
        if (isPad() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return SCREEN_PAD_PORTRAIT;
        }
        if (isPad() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return SCREEN_PAD_LANDSCAPE;
        }
        // Any orientation other than portrait, including undefined, falls through to landscape
        // (2).
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return SCREEN_COMMON;
        }
        return SCREEN_LANDSCAPE;
    }

    /**
     * set blur pattern for Activity
     *
     * @param activity activity
     * @param toolbar toolbar
     * @param hnBlurBasePattern hnBlurBasePattern
     * @param hwScrollView hwScrollView
     * @param searchView searchView
     */
    public static void setBlurPattern(Activity activity, HwToolbar toolbar,
                                      HnBlurBasePattern hnBlurBasePattern, HwScrollView hwScrollView,
                                      SearchView searchView) {
        // A null activity only logs and returns, so neither the window flags nor the blur are
        // applied.
        if (activity == null) {
            Log.e(TAG, "setBlurPattern activity is null");
            return;
        }
        // The window is made edge to edge and its bar flags are set before the blur is bound, so
        // the blurred header can sit under the status bar.
        handlerFitsSystem(activity, false);
        setViewFlags(activity);
        if (toolbar != null && hnBlurBasePattern != null) {
            if (hwScrollView != null) {
                HnPatternHelper.bindScrollView(hwScrollView, hnBlurBasePattern);
            }
            // The original backgrounds are captured once, before any callback runs, so
            // topBlurDisabled can restore them after topBlurEnabled has replaced them.
            final Drawable adBackground = toolbar.getBackground();
            final Drawable finalAdBackground;
            if (searchView != null) {
                // The cast to View reads the search view's background through the View API.
                finalAdBackground = ((View) searchView).getBackground();
            } else {
                finalAdBackground = null;
            }
            hnBlurBasePattern.setBlurCallBack(new HnBlurCallBack() {
                @Override
                public void topBlurEnabled() {
                    // A transparent background lets the blur effect show through the toolbar and
                    // search view.
                    toolbar.setBackground(new ColorDrawable(0));
                    if (searchView != null) {
                        searchView.setBackground(new ColorDrawable(0));
                    }
                    Log.i(TAG, "setBlurPattern topBlurEnabled");
                }

                @Override
                public void topBlurDisabled() {
                    toolbar.setBackground(adBackground);
                    if (searchView != null) {
                        searchView.setBackground(finalAdBackground);
                    }
                    Log.i(TAG, "setBlurPattern topBlurDisabled");
                }

                // Bottom blur changes are ignored; only the top bar backgrounds are switched.
                @Override
                public void bottomBlurEnabled() {
                }

                @Override
                public void bottomBlurDisabled() {
                }
            });
        } else {
            // When either the toolbar or the pattern is missing, no blur callback is set, although
            // the window flags above have already been applied.
            Log.e(TAG, "setBlurPattern toolbar is null or hnBlurBasePattern is null");
        }
    }

    /**
     * Set the system UI visibility and fullscreen flags for the Activity
     *
     * @param context context
     */
    public static void setViewFlags(Context context) {
        // A Context that is not an Activity has no window to change, so the call does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Configuration configurationDef = context.getResources().getConfiguration();
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        // Keeps only the night bits of uiMode to choose between dark and light status bar icons.
        int uiMode = configurationDef.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int screenMode = isWhatEquipment(context);
        // Only mode 2 hides the status bar; every other mode, including big-fold and tablet
        // landscape, keeps it visible.
        if (screenMode == UiUtils.SCREEN_LANDSCAPE) {
            // The light status bar flag is added only outside night mode, so dark icons are drawn
            // on light backgrounds.
            decorView.setSystemUiVisibility(uiMode == Configuration.UI_MODE_NIGHT_YES
                ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(uiMode == Configuration.UI_MODE_NIGHT_YES
                ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            // Clears FLAG_FULLSCREEN so a window that was earlier set to landscape mode shows its
            // status bar again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
