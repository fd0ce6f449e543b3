/*
 * Fits a card item's background, padding and minimum height to its card type: single, top, middle,
 * bottom or none. Both public paths work on the child with id magic_card_effect_view_id, or on the
 * view itself when there is none. Each first restores the base padding and minimum height saved in
 * view tags by the previous call, then records those base values, applies the additions for the
 * type, and stores the base values back in the tags, so repeated calls do not stack padding.
 * drawCardBackground also installs the card background resource and sets up the HnCardDrawable
 * from HnCardTypeCallBack values, while adjustCardPadding only changes layout.
 */
package com.hihonor.uikit.hwrecyclerview.card.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;

/**
* 长按卡片组动效类.
*
* @see android.view
*/
public class HnCardEffectUtils {

    /**
     * Dimension values used by adjustPadding and drawBackground; both reload them from resources
     * before reading, so nothing carries over between calls.
     */
    private static int sPaddingTop;

    private static int sPaddingBottom;

    private static int sSingleCardMinHeight;

    private static final String TAG = "HnCardEffectUtils";

    private HnCardEffectUtils() {
    }

    /**
     * 调整卡片间距以适应动画.
     *
     * @param target 传进来的View
     * @param targetType 传进来的View的type
     */
    public static void adjustCardPadding(View target, int targetType) {
        if (target == null) {
            return;
        }

        // Effects go to an inner view with this id when the layout has one; drawCardBackground
        // picks the same view, so both paths share one set of tags.
        View targetView = target.findViewById(R.id.magic_card_effect_view_id);
        targetView = targetView != null ? targetView : target;

        // Skipped only when the background is an HnCardDrawable whose type already equals
        // targetType.
        if (!isNeedAdjustCardPadding(targetView, targetType)) {
            HnLogger.info(TAG, "There is no need to adjust the card padding. type = " + targetType);
            return;
        }

        // Undo the last adjustment first so padding is added to the base values: a base top
        // padding of 10 with a 12 dimension becomes 22 on every call, never 34.
        recoverLayoutAttr(targetView);
        // Read after the restore, so these are the unadjusted values that go into the tags.
        int oldMinimumHeight = targetView.getMinimumHeight();
        int oldPaddingTop = targetView.getPaddingTop();
        int oldPaddingBottom = targetView.getPaddingBottom();
        adjustPadding(targetView, targetType);
        // The pre-adjustment values are stored as tags whatever the background is. The next
        // call's recoverLayoutAttr restores from them.
        targetView.setTag(R.id.magic_card_view_old_minimum_height, oldMinimumHeight);
        targetView.setTag(R.id.magic_card_view_old_padding_top, oldPaddingTop);
        targetView.setTag(R.id.magic_card_view_old_padding_bottom, oldPaddingBottom);
    }

    /**
     * Adds padding for targetType and raises minimum height by the same amounts: top and bottom
     * for 0, bottom only for 3, top only for 1. Type 4 removes the background, and any other type,
     * including 2, leaves the view as is.
     */
    private static void adjustPadding(View target, int targetType) {
        sPaddingTop = (int) target.
                getResources().getDimension(R.dimen.magic_dimens_listcard_padding_top);
        sPaddingBottom = (int) target.getResources().getDimension(R.dimen.magic_dimens_listcard_padding_bottom);
        sSingleCardMinHeight = (int) target.getResources().getDimension(R.dimen.single_card_min_height);
        int oldMinimumHeight = target.getMinimumHeight();

        switch (targetType) {
            case 0: // 单卡片
                // Example with both paddings 12 and a single-card minimum of 56: an old minimum of
                // 0 gives 24 < 56, so 56 is used, while an old minimum of 48 gives 72.
                if (oldMinimumHeight + sPaddingTop + sPaddingBottom < sSingleCardMinHeight) {
                    target.setMinimumHeight(sSingleCardMinHeight);
                } else {
                    target.setMinimumHeight(oldMinimumHeight + sPaddingTop + sPaddingBottom);
                }
                target.setPaddingRelative(target.getPaddingStart(), target.getPaddingTop() + sPaddingTop,
                        target.getPaddingEnd(), target.getPaddingBottom() + sPaddingBottom);
                break;
            case 3: // 底部卡片
                target.setMinimumHeight(oldMinimumHeight + sPaddingBottom);
                target.setPaddingRelative(target.getPaddingStart(), target.getPaddingTop(),
                        target.getPaddingEnd(), target.getPaddingBottom() + sPaddingBottom);
                break;
            case 1: // 顶部卡片
                target.setMinimumHeight(oldMinimumHeight + sPaddingTop);
                target.setPaddingRelative(target.getPaddingStart(), target.getPaddingTop() + sPaddingTop,
                        target.getPaddingEnd(), target.getPaddingBottom());
                break;
            case 4: // 无卡片背景
                target.setBackground(null);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the same layout changes as adjustPadding and then sets up the card drawable. Type 4
     * clears the background and returns, and unknown types return without drawing.
     */
    private static void drawBackground(View target, int cardType, HnCardTypeCallBack callBack, int position,
                                       int cardBackgroundRes) {
        sPaddingTop = (int) target.
                getResources().getDimension(R.dimen.magic_dimens_listcard_padding_top);
        sPaddingBottom = (int) target.
                getResources().getDimension(R.dimen.magic_dimens_listcard_padding_bottom);
        sSingleCardMinHeight = (int) target.getResources().getDimension(R.dimen.single_card_min_height);

        int oldMinimumHeight = target.getMinimumHeight();

        switch (cardType) {
            case 0: // 单卡片
                if (oldMinimumHeight + sPaddingTop + sPaddingBottom < sSingleCardMinHeight) {
                    target.setMinimumHeight(sSingleCardMinHeight);
                } else {
                    target.setMinimumHeight(oldMinimumHeight + sPaddingTop + sPaddingBottom);
                }
                target.setPaddingRelative(target.getPaddingStart(), target.getPaddingTop() + sPaddingTop,
                        target.getPaddingEnd(), target.getPaddingBottom() + sPaddingBottom);
                break;
            case 3: // 底部卡片
                target.setMinimumHeight(oldMinimumHeight + sPaddingBottom);
                target.setPaddingRelative(target.getPaddingStart(), target.getPaddingTop(),
                        target.getPaddingEnd(), target.getPaddingBottom() + sPaddingBottom);
                break;
            case 1: // 顶部卡片
                target.setMinimumHeight(oldMinimumHeight + sPaddingTop);
                target.setPaddingRelative(target.getPaddingStart(), target.getPaddingTop() + sPaddingTop,
                        target.getPaddingEnd(), target.getPaddingBottom());
                break;

            case 4: // 无卡片背景
                target.setBackground(null);
                return;

            // Middle cards get no extra padding or height but still receive the card drawable.
            case 2: // 中间卡片
                break;
            default:
                return;
        }
        // Reached only for types 0, 1, 2 and 3.
        setCardDrawable(target, cardType, callBack, position, cardBackgroundRes);
    }

    /**
     * 给卡片画背景.
     *
     * @param target 传进来的View
     * @param callBack 传进来的callBack
     * @param position 当前item的position
     * @param cardBackgroundRes 卡片背景资源
     */
    public static void drawCardBackground(View target, HnCardTypeCallBack callBack,
                                          int position, int cardBackgroundRes) {
        // Asks the callback for the item's type, then takes the full path below.
        int type = callBack.getCardType(position);
        drawCardBackground(target, type, callBack, position, cardBackgroundRes);
    }

    /**
     * 给卡片画背景.
     *
     * @param target 传进来的View
     * @param cardType 传进来的卡片type
     * @param callBack 传进来的callBack
     * @param position 当前item的position
     * @param cardBackgroundRes 卡片背景资源
     */
    public static void drawCardBackground(View target, int cardType, HnCardTypeCallBack callBack,
                                          int position, int cardBackgroundRes) {
        // A zero resource id means no card background is wanted, so layout and background are left
        // untouched.
        if (cardBackgroundRes == 0 || target == null) {
            return;
        }

        View targetView = target.findViewById(R.id.magic_card_effect_view_id);
        targetView = targetView != null ? targetView : target;

        // The early skip applies only when the effect is applied by decoration; otherwise every
        // call re-runs the restore and redraw.
        if (callBack.isApplyCardEffectByDecoration()
                && !isNeedDrawBackground(targetView, cardType, callBack, position)) {
            HnLogger.info(TAG, "There is no need to draw the card background.  type = " + cardType);
            return;
        }

        // Restores the base values before reading them, as adjustCardPadding does, so repeated
        // draws do not add padding twice.
        recoverLayoutAttr(targetView);
        int oldMinimumHeight = targetView.getMinimumHeight();
        int oldPaddingTop = targetView.getPaddingTop();
        int oldPaddingBottom = targetView.getPaddingBottom();
        drawBackground(targetView, cardType, callBack, position, cardBackgroundRes);
        // Tags are written only if a card drawable ended up as the background; after type 4, for
        // example, the older tags stay and the next call restores from them.
        saveLayoutAttr(targetView, oldMinimumHeight, oldPaddingTop, oldPaddingBottom);
    }

    /**
     * True unless the background is an HnCardDrawable already of targetType; any other background,
     * or none, needs adjusting.
     */
    private static boolean isNeedAdjustCardPadding(View target, int targetType) {
        boolean isNeed = true;
        Drawable drawable = target.getBackground();

        if (drawable instanceof HnCardDrawable) {
            HnCardDrawable cardDrawable = (HnCardDrawable) drawable;
            if (cardDrawable.getCardType() == targetType) {
                return false;
            }
        }
        return isNeed;
    }

    /**
     * Redraw is needed when there is no card drawable, or when the type, divider start or end
     * padding, or user inset offsets differ from what the callback now gives.
     */
    private static boolean isNeedDrawBackground(View target, int cardType, HnCardTypeCallBack callBack, int position) {
        Drawable drawable = target.getBackground();

        if (drawable instanceof HnCardDrawable) {
            HnCardDrawable cardDrawable = (HnCardDrawable) drawable;
            // A negative divider padding from the callback stands for the magic_dimens_max_start
            // or max_end dimension, so the comparison uses that resolved value.
            int dividerPaddingStart = callBack.getDividerPaddingStart(position) < 0
                    ? (int) target.getResources().getDimension(R.dimen.magic_dimens_max_start)
                    : callBack.getDividerPaddingStart(position);
            int dividerPaddingEnd = callBack.getDividerPaddingEnd(position) < 0
                    ? (int) target.getResources().getDimension(R.dimen.magic_dimens_max_end)
                    : callBack.getDividerPaddingEnd(position);
            return cardDrawable.getCardType() != cardType
                    || cardDrawable.getDividerPaddingStart() != dividerPaddingStart
                    || cardDrawable.getDividerPaddingEnd() != dividerPaddingEnd
                    || cardDrawable.getInsetStartOffsetByUser() != callBack.getInsetStartOffset()
                    || cardDrawable.getInsetEndOffsetByUser() != callBack.getInsetEndOffset();
        } else {
            return true;
        }
    }

    /**
     * Puts back the minimum height and top and bottom padding saved by an earlier call; on a first
     * call there are no tags and nothing changes.
     */
    private static void recoverLayoutAttr(View target) {
        Object oldMinimumHeight = target.getTag(R.id.magic_card_view_old_minimum_height);
        if (oldMinimumHeight instanceof Integer) {
            target.setMinimumHeight((Integer) oldMinimumHeight);
        }

        Object oldPaddingTop = target.getTag(R.id.magic_card_view_old_padding_top);
        Object oldPaddingBottom = target.getTag(R.id.magic_card_view_old_padding_bottom);
        // Padding is restored only when both tags hold Integers, and start and end padding are
        // kept as they are.
        if (oldPaddingTop instanceof Integer && oldPaddingBottom instanceof Integer) {
            target.setPaddingRelative(target.getPaddingStart(), (Integer) oldPaddingTop,
                    target.getPaddingEnd(), (Integer) oldPaddingBottom);
        }
    }

    /**
     * Stores the pre-adjustment values only when the view now has a card drawable.
     */
    private static void saveLayoutAttr(View target, int oldMinimumHeight, int oldPaddingTop, int oldPaddingBottom) {
        if (target.getBackground() instanceof HnCardDrawable) {
           target.setTag(R.id.magic_card_view_old_minimum_height, oldMinimumHeight);
           target.setTag(R.id.magic_card_view_old_padding_top, oldPaddingTop);
           target.setTag(R.id.magic_card_view_old_padding_bottom, oldPaddingBottom);
        }
    }

    /**
     * Installs cardBackgroundRes when the background is not yet an HnCardDrawable, carries over
     * safe-inset offsets saved in tags, then sets card padding and background parameters on the
     * drawable.
     */
    private static void setCardDrawable(View target, int cardType, HnCardTypeCallBack callBack,
                                        int position, int cardBackgroundRes) {
        // Under decoration the caller has already found that a redraw is needed; otherwise the
        // check runs here, after padding has been changed.
        if (callBack.isApplyCardEffectByDecoration()
                || isNeedDrawBackground(target, cardType, callBack, position)) {
            // The resource is inflated only when no card drawable exists, so an existing one keeps
            // its state and is only reconfigured.
            if (!(target.getBackground() instanceof HnCardDrawable)) {
                target.setBackgroundResource(cardBackgroundRes);
                Object oldStartOffset = target.getTag(R.id.magic_safe_inset_start_offset);
                Object oldEndOffset = target.getTag(R.id.magic_safe_inset_end_offset);
                Drawable drawable = target.getBackground();
                // Offsets are copied only if the new resource inflated to an HnCardDrawable and
                // both tags hold Integers.
                if (drawable instanceof HnCardDrawable && oldStartOffset instanceof Integer
                        && oldEndOffset instanceof Integer) {
                    ((HnCardDrawable) drawable).setSafeInsetStartOffset((Integer) oldStartOffset);
                    ((HnCardDrawable) drawable).setSafeInsetEndOffset((Integer) oldEndOffset);
                }
            }

            Drawable drawable = target.getBackground();

            // A resource that is not an HnCardDrawable stays as a plain background, and nothing
            // more is set on it.
            if (drawable instanceof HnCardDrawable) {
                // mutate() keeps these settings from reaching other views whose drawables share
                // the same constant state.
                HnCardDrawable cardDrawable = (HnCardDrawable) drawable.mutate();
                cardDrawable.setCardPadding(callBack.getCardPaddingStart(position), callBack.getCardPaddingEnd(position));
                cardDrawable.setCardBackground(cardType, callBack.getDividerPaddingStart(position),
                        callBack.getDividerPaddingEnd(position), callBack.getInsetStartOffset(), callBack.getInsetEndOffset());
            }
        } else {
            HnLogger.info(TAG, "There is no need to draw the card background.  type = " + cardType);
        }
    }
}
