/*
 * Animates RecyclerView item insertions, removals, moves and changes for card-style lists. Items
 * are clipped open or closed from one edge, or whole card groups are scaled and faded, and
 * neighbouring card corners are re-rounded as the moving edge passes them. RecyclerView queues
 * work through animateAdd, animateRemove, animateMove and animateChange. runPendingAnimations then
 * snapshots holders into CardViewInfo records and splits whole groups off into scale-and-fade
 * sets; the group maps come from the public dynamic methods or, for preference adapters, from card
 * backgrounds. The remaining items are driven by one shared 0-to-1 ValueAnimator per direction,
 * whose update listeners also translate moved and changed holders in step. The public dynamic,
 * expand and collapse methods record group and duration state before notifying the adapter, so
 * that state is in place when the following layout pass calls into the animator.
 */
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item animator for card style lists that animates card items appearing, disappearing,
 * expanding and collapsing.
 */
public class HnCardDefaultItemAnimator extends SimpleItemAnimator {
    /**
     * dynamic appear or disappear duration
     */
    public static final int DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION = 200;

    /**
     * overall appear or disappear duration
     */
    public static final int OVERALL_APPEAR_OR_DISAPPEAR_DURATION = 150;

    /**
     * card expand animation duration
     */
    public static final int CARD_EXPAND_DURATION = 350;

    /**
     * card collapse animation duration
     */
    public static final int CARD_COLLAPSE_DURATION = 250;

    private static final String TAG = "HnCardDefaultItemAnim";

    /**
     * Fraction of the add animation after which updateChangeHolderView hides the old changed view,
     * shows the new one and restores full corner radii.
     */
    private static final float ANIMATION_VALUE = 0.9f;
    /**
     * Divisor used to take half of a view width, or of a group's summed height, for scale pivots.
     */
    private static final int HALF_VALUE = 2;
    /**
     * Marker for no value: an unset card type tag, a blur grade that disables blur, or a distance
     * telling updateChangeCorner to apply only card type and padding.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * Scale that whole-group items grow from or shrink to while they fade.
     */
    private static final float SCALE_MIN_VALUE = 0.9f;
    /**
     * Remaining distance in pixels at or below which a changed card gets its final corners or card
     * type.
     */
    private static final int MIN_THRESHOLD_HEIGHT = 2;

    // card types reported by HnCardDrawable
    private static final int CARD_SINGLE = 0;
    private static final int CARD_TOP = 1;
    private static final int CARD_BODY = 2;
    private static final int CARD_BOTTOM = 3;

    /**
     * Default interpolator of a fresh ValueAnimator, captured lazily by resetAnimation and put
     * back on each holder's ViewPropertyAnimator; being static, it is shared by every instance.
     */
    private static TimeInterpolator mDefaultInterpolator;
    /**
     * Card corner radius in pixels read from resources; stays 0 when the constructor receives a
     * null context.
     */
    private float mCardRadius;
    /**
     * Optional listener; it gets false when a shared clip animation starts or is cancelled and
     * true when it ends.
     */
    private CardItemAnimatorListener mCardItemAnimatorListener;
    /**
     * True when the last dynamic insert or remove started at adapter position 0; it changes how
     * the first removal and the changed holders are handled.
     */
    private boolean mIsTopChange;

    /**
     * interface for process animator listener
     */
    public interface CardItemAnimatorListener {
        /**
         * card animator operate callback
         *
         * @param success true when the animation ended, false when it started or was cancelled
         */
        void onCardAnimFinished(boolean success);
    }

    /**
     * Snapshot of one added or removed holder, taken when pending animations run, plus the layout
     * of the consecutive run it belongs to, which the clip listeners use to tell when the moving
     * edge reaches this item.
     */
    private class CardViewInfo {
        private RecyclerView.ViewHolder mView;
        /**
         * Item height at snapshot time; the clip rectangle grows or shrinks within it.
         */
        private int mOriginalHeight;
        /**
         * Summed original height of every item in this item's run; the animated value scales it
         * into the distance the edge has travelled.
         */
        private int mTotalHeight;
        /**
         * Height of run items the edge crosses before reaching this one: those above it for
         * additions, those below it for removals.
         */
        private int mTotalBeforeHeight;
        /**
         * True when the run's last item is a bottom card, so the clip line is drawn rounded and
         * the item before it is re-rounded.
         */
        private boolean mIsUpdateCorner;
        /**
         * Y position at snapshot time, compared with move and change targets to decide which items
         * travel along with them.
         */
        private float mPositionY;

        private CardViewInfo(RecyclerView.ViewHolder view) {
            mView = view;
            if (view != null) {
                mOriginalHeight = view.itemView.getHeight();
                mPositionY = view.itemView.getY();
            } else {
                HnLogger.error(TAG, "CardViewInfo: view is null.");
            }
        }
    }

    /**
     * Per-frame listener of the shared insert animator: reveals each added item top-down as the
     * edge passes it and, when no removals run alongside, slides changed and moved holders to
     * their final places in step.
     */
    private class AddAnimListener implements ValueAnimator.AnimatorUpdateListener {
        private List<CardViewInfo> mAdditions;
        private List<MoveInfo> mMoves;
        private List<ChangeInfo> mChanges;
        /**
         * Set after the first non-zero frame applies the card type of tagged changed views, so
         * that happens only once per add pass.
         */
        private boolean mIsUpdatedCorner;
        /**
         * True when a remove animation runs at the same time; that listener then owns the moves
         * and changes, so this one leaves them alone.
         */
        private boolean mIsRemovalsPending;

        AddAnimListener(List<CardViewInfo> additions, List<MoveInfo> moves, List<ChangeInfo> changes,
                boolean isRemovalsPending) {
            mAdditions = additions;
            mMoves = moves;
            mChanges = changes;
            mIsRemovalsPending = isRemovalsPending;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            int totalHeight;
            for (int i = 0; i < mAdditions.size(); i++) {
                CardViewInfo cardViewInfo = mAdditions.get(i);
                if (cardViewInfo == null || cardViewInfo.mView == null
                        || cardViewInfo.mView.itemView == null) {
                    continue;
                }
                // Distance the reveal edge has travelled through the run. Example: three 100 px
                // items give mTotalHeight 300 and before heights 0, 100 and 200; at value 0.5 the
                // edge is at 150, so the first item is fully shown, the second is clipped to 50
                // px, and the third, still below the edge, stays at alpha 0.
                totalHeight = (int) (cardViewInfo.mTotalHeight * value);
                if (totalHeight >= cardViewInfo.mTotalBeforeHeight) {
                    // Once the edge has passed this item's bottom it is shown whole and its clip
                    // is cleared.
                    if (totalHeight >= cardViewInfo.mTotalBeforeHeight
                            + cardViewInfo.mOriginalHeight) {
                        cardViewInfo.mView.itemView.setAlpha(1);
                        cardViewInfo.mView.itemView.setClipBounds(null);
                        continue;
                    }

                    // Partly revealed: the item becomes visible but is clipped to the part above
                    // the edge.
                    cardViewInfo.mView.itemView.setAlpha(1);
                    Rect rect = new Rect(0, 0, cardViewInfo.mView.itemView.getWidth(),
                            totalHeight - cardViewInfo.mTotalBeforeHeight);
                    cardViewInfo.mView.itemView.setClipBounds(rect);
                    Drawable background = cardViewInfo.mView.itemView.getBackground();
                    boolean isCardDrawable = background instanceof HnCardDrawable;
                    if (isCardDrawable) {
                        HnCardDrawable cardDrawable = ((HnCardDrawable) background);
                        cardDrawable.initBlurSwitch(getBlurSwitch(cardViewInfo.mView.itemView));
                    }
                    // With a bottom card ending the run, the growing card is rounded at its clip
                    // line and the item above it gets its bottom corners adjusted to match.
                    if (cardViewInfo.mIsUpdateCorner && isCardDrawable) {
                        HnCardDrawable cardDrawable = ((HnCardDrawable) background);
                        cardDrawable.clipRoundRect(rect.bottom, false, false);
                        updatePreViewBottomCorner(mAdditions, rect.bottom, i);
                    }
                }
            }

            // Runs once, on the first frame whose value is above 0, with INVALID_VALUE so only
            // tagged preference views get their card type and padding applied.
            if (!mIsUpdatedCorner && value != 0) {
                if (mChanges.size() > 0) {
                    for (final ChangeInfo change : mChanges) {
                        updateChangeCorner(change, INVALID_VALUE);
                    }
                    mIsUpdatedCorner = true;
                }
            }

            if (!mIsRemovalsPending && mChanges.size() > 0) {
                // additions is non-empty here because animateAddImpl returns early on an empty
                // list; the first run's travelled distance drives the changed holders' corner
                // handling.
                totalHeight = (int) (mAdditions.get(0).mTotalHeight * value);
                updateChangeInfosForAdd(mAdditions, mChanges, value, totalHeight);
            }

            if (!mIsRemovalsPending && mMoves.size() > 0) {
                for (MoveInfo moveInfo : mMoves) {
                    int toY = moveInfo.mToY - moveInfo.mFromY;
                    View moveView = moveInfo.mHolder.itemView;
                    // Each moved holder starts displaced by its full offset and reaches 0 at value
                    // 1; for example an 80 px move sits at -40 at value 0.5.
                    moveView.setTranslationY(toY * (value - 1));
                    for (CardViewInfo cardViewInfo : mAdditions) {
                        if (cardViewInfo == null || cardViewInfo.mView == null) {
                            continue;
                        }
                        // Added items snapshot below the move's target Y are shifted by the same
                        // amount so they stay in line with the moving holder.
                        if (moveInfo.mToY < cardViewInfo.mPositionY) {
                            cardViewInfo.mView.itemView.setTranslationY(toY * (value - 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-frame listener of the shared remove animator: hides each removed item bottom-up as the
     * edge passes it, re-rounds the item above a closing bottom card, and moves changed and moved
     * holders in step.
     */
    private class RemoveAnimListener implements ValueAnimator.AnimatorUpdateListener {
        private List<CardViewInfo> mRemovals;
        private List<MoveInfo> mMoves;
        private List<ChangeInfo> mChanges;

        RemoveAnimListener(List<CardViewInfo> removals, List<MoveInfo> moves, List<ChangeInfo> changes) {
            mRemovals = removals;
            mMoves = moves;
            mChanges = changes;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            for (int i = 0; i < mRemovals.size(); i++) {
                CardViewInfo cardViewInfo = mRemovals.get(i);
                if (cardViewInfo == null || cardViewInfo.mView == null || cardViewInfo.mView.itemView == null) {
                    continue;
                }
                // Example: three 100 px items with before heights 200, 100 and 0 from top to
                // bottom; at value 0.5 the edge has travelled 150, so the bottom item is hidden,
                // the middle one is clipped to 100 - 150 + 100 = 50 px and the top one is
                // untouched.
                int totalHeight = (int) (cardViewInfo.mTotalHeight * value);
                if (totalHeight >= cardViewInfo.mTotalBeforeHeight) {
                    // The edge has passed the whole item, so it is hidden and its clip dropped.
                    if (totalHeight >= cardViewInfo.mTotalBeforeHeight + cardViewInfo.mOriginalHeight) {
                        cardViewInfo.mView.itemView.setAlpha(0);
                        cardViewInfo.mView.itemView.setClipBounds(null);
                        continue;
                    }
                    Rect rect = new Rect(0, 0, cardViewInfo.mView.itemView.getWidth(),
                            cardViewInfo.mOriginalHeight - totalHeight + cardViewInfo.mTotalBeforeHeight);

                    // For a removal at the top of the list, the first item stops shrinking once
                    // its visible height is within one corner radius.
                    if (mIsTopChange && i == 0 && rect.bottom <= mCardRadius) {
                        continue;
                    }

                    cardViewInfo.mView.itemView.setClipBounds(rect);
                    Drawable background = cardViewInfo.mView.itemView.getBackground();
                    boolean isCardDrawable = background instanceof HnCardDrawable;
                    if (isCardDrawable) {
                        HnCardDrawable cardDrawable = ((HnCardDrawable) background);
                        cardDrawable.initBlurSwitch(getBlurSwitch(cardViewInfo.mView.itemView));
                    }

                    // A closing bottom card is rounded at its clip line, and while that line is
                    // within one radius the item above it gets rounded bottom corners.
                    if (cardViewInfo.mIsUpdateCorner && isCardDrawable) {
                        HnCardDrawable cardDrawable = ((HnCardDrawable) background);
                        cardDrawable.clipRoundRect(rect.bottom, false, false);

                        updatePreViewCorner(mRemovals, rect.bottom, i);
                        // Once less than one corner radius of the run remains to close, every
                        // changed holder switches from the old view to the new one and its corners
                        // follow the remaining distance.
                        if (cardViewInfo.mTotalHeight - totalHeight < mCardRadius) {
                            int distance = cardViewInfo.mTotalHeight - totalHeight;
                            for (final ChangeInfo changeInfo : mChanges) {
                                changeInfo.mOldHolder.itemView.setAlpha(0);
                                changeInfo.mNewHolder.itemView.setAlpha(1);
                                updateChangeCorner(changeInfo, distance);
                            }
                        }
                    }
                }
            }
            // Changed and moved holders are translated on every frame, including frames where no
            // removal is being clipped.
            updateChangeInfos(mRemovals, mChanges, value);
            updateMoveInfos(mRemovals, mChanges, mMoves, value);
        }
    }

    /**
     * Shared animator for clipped removals; null when none was started or after endAnimator or
     * endAnimation dropped it.
     */
    private ValueAnimator mRemoveAnimator;
    /**
     * Shared animator for clipped additions, with the same lifecycle as mRemoveAnimator.
     */
    private ValueAnimator mInsertAnimator;
    /**
     * Creates the animator for the given recycler view.
     *
     * @param recyclerView recycler view whose items are animated
     * @param context context used to read the card corner radius
     */
    public HnCardDefaultItemAnimator(RecyclerView recyclerView, Context context) {
        // The recycler view supplies the adapter and scroll state for the public dynamic methods
        // and the blur grade when it is an HwRecyclerView.
        mRecyclerView = recyclerView;
        if (context != null) {
            mCardRadius = context.getResources().getDimension(R.dimen.magic_corner_radius_listcard);
        }
    }

    /**
     * dynamicDisappearCardItems
     * if dynamic disappear cards, then call this method to do animation.
     *
     * @param positionStart int
     * @param itemCount int
     */
    public void dynamicDisappearCardItems(int positionStart, int itemCount) {
        if (mRecyclerView == null) {
            HnLogger.error(TAG, "dynamicDisappearCardItems mRecyclerView is null");
            return;
        }
        Adapter adapter = mRecyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "dynamicDisappearCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        // Any running shared animation is cancelled first so its holders are finished before the
        // new removal is queued.
        endAnimator();
        // Requests made while scrolling or during layout are dropped: nothing is recorded and the
        // adapter is not notified.
        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && !mRecyclerView.isComputingLayout()) {
            mIsTopChange = false;
            HnAbsCardAdapter cardAdapter = (HnAbsCardAdapter) adapter;
            int beforeStartPosGroupIndex = cardAdapter.getCardGroupId(positionStart);
            int preBeforeStartPosGroupIndex = cardAdapter.getCardGroupId(positionStart - 1);
            int afterStartPosGroupIndex = cardAdapter.getCardGroupId(positionStart + itemCount - 1);
            int afterEndPosGroupIndex = cardAdapter.getCardGroupId(positionStart + itemCount);
            // A range is recorded for scale-and-fade only when it covers whole groups: its first
            // item's group differs from the previous position's and its last item's group differs
            // from the next position's. A start group id of -1 is always recorded; every other
            // range is clipped closed.
            if (beforeStartPosGroupIndex != -1) {
                if (beforeStartPosGroupIndex != preBeforeStartPosGroupIndex
                        && afterStartPosGroupIndex != afterEndPosGroupIndex) {
                    mGroupRemovedInfo.put(positionStart, itemCount);
                }
            } else {
                mGroupRemovedInfo.put(positionStart, itemCount);
            }
            // Removal and the neighbour's change are notified together so the next layout pass
            // hands both to the animator in one run.
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
            // At the top, the item that now sits at position 0 is refreshed so its card corners
            // can update; otherwise the item just above the removed range is refreshed.
            if (positionStart == 0) {
                mIsTopChange = true;
                adapter.notifyItemChanged(positionStart);
            } else {
                adapter.notifyItemChanged(positionStart - 1);
            }
        }
    }

    /**
     * dynamicAppearCardItems
     * if dynamic appear cards, then call this method to do animation.
     *
     * @param positionStart int
     * @param itemCount int
     */
    public void dynamicAppearCardItems(int positionStart, int itemCount) {
        if (mRecyclerView == null) {
            HnLogger.error(TAG, "dynamicAppearCardItems mRecyclerView is null");
            return;
        }
        Adapter adapter = mRecyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "dynamicAppearCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        endAnimator();
        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && !mRecyclerView.isComputingLayout()) {
            mIsTopChange = false;
            HnAbsCardAdapter cardAdapter = (HnAbsCardAdapter) adapter;
            int beforeStartPosGroupIndex = cardAdapter.getCardGroupId(positionStart);
            int preBeforeStartPosGroupIndex = cardAdapter.getCardGroupId(positionStart - 1);
            int afterStartPosGroupIndex = cardAdapter.getCardGroupId(positionStart + itemCount - 1);
            int afterEndPosGroupIndex = cardAdapter.getCardGroupId(positionStart + itemCount);
            if (beforeStartPosGroupIndex != -1) {
                if (beforeStartPosGroupIndex != preBeforeStartPosGroupIndex
                        && afterStartPosGroupIndex != afterEndPosGroupIndex) {
                    // Same whole-group test as for removals; the entry is keyed by the first
                    // inserted position.
                    mGroupInsertedInfo.put(positionStart, itemCount);
                }
            } else {
                mGroupInsertedInfo.put(positionStart, itemCount);
            }
            adapter.notifyItemRangeInserted(positionStart, itemCount);
            // At the top, the item that was first before the insertion, now at positionStart +
            // itemCount, is refreshed; otherwise the item just above the new range is.
            if (positionStart == 0) {
                mIsTopChange = true;
                adapter.notifyItemChanged(positionStart + itemCount);
            } else {
                adapter.notifyItemChanged(positionStart - 1);
            }
        }
    }

    /**
     * collapseCardItems
     * if collapse cards, then call this method to do animation.
     *
     * @param positionStart int
     * @param itemCount int
     */
    public void collapseCardItems(int positionStart, int itemCount) {
        if (mRecyclerView == null) {
            HnLogger.error(TAG, "collapseCardItems mRecyclerView is null");
            return;
        }
        Adapter adapter = mRecyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "collapseCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        endAnimator();
        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && !mRecyclerView.isComputingLayout()) {
            // Selects the collapse duration for removals; the item above the range is refreshed so
            // its corners can follow.
            mIsCardCollapse = true;
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
            adapter.notifyItemChanged(positionStart - 1);
        }
    }

    /**
     * expandCardItems
     * if expand cards, then call this method to do animation.
     *
     * @param positionStart int
     * @param itemCount int
     */
    public void expandCardItems(int positionStart, int itemCount) {
        if (mRecyclerView == null) {
            HnLogger.error(TAG, "expandCardItems mRecyclerView is null");
            return;
        }

        Adapter adapter = mRecyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "expandCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        endAnimator();
        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && !mRecyclerView.isComputingLayout()) {
            // Selects the expand duration for additions; the item above the new range is refreshed
            // as with collapse.
            mIsCardExpand = true;
            adapter.notifyItemRangeInserted(positionStart, itemCount);
            adapter.notifyItemChanged(positionStart - 1);
        }
    }

    /**
     * endAnimator
     * cancel running insert and remove animators
     */
    public void endAnimator() {
        // Nothing is cancelled unless some holder is pending or tracked. Cancelling fires the
        // animator's cancel listener and then its end listener, which reset views and dispatch
        // finish for its holders; a reference is cleared only when its animator was actually
        // cancelled.
        if (isRunning()) {
            if (mInsertAnimator != null) {
                if (mInsertAnimator.isRunning()) {
                    mInsertAnimator.cancel();
                    mInsertAnimator = null;
                }
            }
            if (mRemoveAnimator != null) {
                if (mRemoveAnimator.isRunning()) {
                    mRemoveAnimator.cancel();
                    mRemoveAnimator = null;
                }
            }
        }
    }

    private RecyclerView mRecyclerView;
    /**
     * Set by expandCardItems or setCardAnimExpandType; makes getAddDuration return
     * CARD_EXPAND_DURATION.
     */
    private boolean mIsCardExpand = false;
    /**
     * Set by collapseCardItems or setCardAnimExpandType; makes getRemoveDuration return
     * CARD_COLLAPSE_DURATION.
     */
    private boolean mIsCardCollapse = false;
    /**
     * Holders queued by animateRemove, animateAdd, animateMove and animateChange until
     * runPendingAnimations takes them.
     */
    private List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private List<MoveInfo> mPendingMoves = new ArrayList<>();
    private List<ChangeInfo> mPendingChanges = new ArrayList<>();

    /**
     * Holders whose animation has started and not yet finished; isRunning reports true while any
     * of these or the pending lists is non-empty.
     */
    private List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    private List<RecyclerView.ViewHolder> mMoveAnimations = new ArrayList<>();
    private List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    private List<RecyclerView.ViewHolder> mChangeAnimations = new ArrayList<>();
    /**
     * Scale-and-fade sets for whole groups, kept so endRunningAnimations can end them.
     */
    private List<Animator> mGroupAnimators = new ArrayList<>();
    /**
     * Start position to item count of groups inserted whole; filled by dynamicAppearCardItems and,
     * for preference adapters, by initPreferenceGroupInfo, and cleared by each add pass that finds
     * entries.
     */
    private Map<Integer, Integer> mGroupInsertedInfo = new HashMap<>();
    /**
     * Start position to item count of groups removed whole; filled by dynamicDisappearCardItems
     * and initPreferenceGroupInfo, and cleared by each remove pass that finds entries.
     */
    private Map<Integer, Integer> mGroupRemovedInfo = new HashMap<>();

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !mPendingRemovals.isEmpty();
        boolean movesPending = !mPendingMoves.isEmpty();
        boolean changesPending = !mPendingChanges.isEmpty();
        boolean additionsPending = !mPendingAdditions.isEmpty();
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }

        // Moves and changes are copied into fresh lists that both shared animators read, and the
        // pending lists are emptied for the next layout pass.
        List<MoveInfo> moves = new ArrayList<>();
        moves.addAll(mPendingMoves);
        mPendingMoves.clear();

        List<ChangeInfo> changes = new ArrayList<>();
        changes.addAll(mPendingChanges);
        mPendingChanges.clear();

        // Removals and additions start together; when both run, the remove listener drives moves
        // and changes.
        if (removalsPending) {
            animateRemoveItems(moves, changes);
        }

        if (additionsPending) {
            animateAddItems(moves, changes, removalsPending);
        }

        // With no additions or removals, changed and moved holders jump to their end state without
        // animating.
        if (!removalsPending && !additionsPending) {
            animateChangeItems(changes, moves);
        }
    }

    /**
     * Start and end positions of a holder queued by animateMove; the start already includes any
     * translation the view had.
     */
    private static class MoveInfo {
        private RecyclerView.ViewHolder mHolder;
        private int mFromX;
        private int mFromY;
        private int mToX;
        private int mToY;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.mHolder = holder;
            this.mFromX = fromX;
            this.mFromY = fromY;
            this.mToX = toX;
            this.mToY = toY;
        }
    }

    /**
     * Old and new holders of a change with their from and to positions; a holder field is set to
     * null once that holder's change is finished.
     */
    private static class ChangeInfo {
        private RecyclerView.ViewHolder mOldHolder;
        private RecyclerView.ViewHolder mNewHolder;
        private int mFromX;
        private int mFromY;
        private int mToX;
        private int mToY;

        private ChangeInfo(ViewHolder oldHolder,
                ViewHolder newHolder) {
            this.mOldHolder = oldHolder;
            this.mNewHolder = newHolder;
        }

        ChangeInfo(ViewHolder oldHolder, ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
            this(oldHolder, newHolder);
            this.mFromX = fromX;
            this.mFromY = fromY;
            this.mToX = toX;
            this.mToY = toY;
        }

        @Override
        public String toString() {
            return "ChangeInfo{" + "oldHolder=" + mOldHolder + ", newHolder=" + mNewHolder + ", fromX=" + mFromX
                    + ", fromY=" + mFromY + ", toX=" + mToX + ", toY=" + mToY + '}';
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(ViewHolder viewHolder, List<Object> payloads) {
        // A change with payloads always reuses the same holder, so animateChange receives
        // oldHolder == newHolder; otherwise SimpleItemAnimator decides.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    @Override
    public void endAnimations() {
        // Pending work is finished at once, newest first, with translation and alpha reset where
        // this animator changed them.
        int count = mPendingMoves.size();
        for (int i = count - 1; i >= 0; i--) {
            MoveInfo item = mPendingMoves.get(i);
            View view = item.mHolder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchMoveFinished(item.mHolder);
            mPendingMoves.remove(i);
        }
        count = mPendingRemovals.size();
        for (int i = count - 1; i >= 0; i--) {
            ViewHolder item = mPendingRemovals.get(i);
            dispatchRemoveFinished(item);
            mPendingRemovals.remove(i);
        }
        count = mPendingAdditions.size();
        for (int i = count - 1; i >= 0; i--) {
            ViewHolder item = mPendingAdditions.get(i);
            View view = item.itemView;
            view.setAlpha(1);
            dispatchAddFinished(item);
            mPendingAdditions.remove(i);
        }

        for (int i = mPendingChanges.size() - 1; i >= 0; i--) {
            endChangeAnimationIfNecessary(mPendingChanges.get(i));
        }
        mPendingChanges.clear();

        // Running animations are ended only while holders are still pending or tracked.
        if (!isRunning()) {
            return;
        }
        endRunningAnimations();
    }

    private void endRunningAnimations() {
        cancelAll(mRemoveAnimations);
        cancelAll(mMoveAnimations);
        cancelAll(mAddAnimations);
        cancelAll(mChangeAnimations);
        endAnimator();
        // Iterates a copy because each set's end listener removes itself from mGroupAnimators.
        for (Animator animator : new ArrayList<>(mGroupAnimators)) {
            animator.end();
        }

        dispatchAnimationsFinished();
    }

    private void cancelAll(List<RecyclerView.ViewHolder> viewHolders) {
        for (int i = viewHolders.size() - 1; i >= 0; i--) {
            viewHolders.get(i).itemView.animate().cancel();
        }
    }

    @Override
    public void endAnimation(ViewHolder item) {
        View view = item.itemView;
        // Cancels any ViewPropertyAnimator on the view; the clip and group animations are separate
        // Animators handled below.
        view.animate().cancel();

        // The two shared animators are cancelled if running, then the references are dropped.
        endAnimator();
        mRemoveAnimator = null;
        mInsertAnimator = null;

        // Pending moves of this holder are snapped to their target.
        for (int i = mPendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = mPendingMoves.get(i);
            if (moveInfo.mHolder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(item);
                mPendingMoves.remove(i);
            }
        }
        endChangeAnimation(mPendingChanges, item);
        // The view is restored to full alpha because animateAdd sets it to 0 and the removal paths
        // fade it.
        if (mPendingRemovals.remove(item)) {
            view.setAlpha(1);
            dispatchRemoveFinished(item);
        }
        if (mPendingAdditions.remove(item)) {
            view.setAlpha(1);
            dispatchAddFinished(item);
        }

        // The holder is dropped from every tracked list, then the overall finish is dispatched if
        // nothing else is pending or tracked.
        mRemoveAnimations.remove(item);
        mAddAnimations.remove(item);
        mChangeAnimations.remove(item);
        mMoveAnimations.remove(item);
        dispatchFinishedWhenDone();
    }

    /**
     * Dispatches the overall finished callback only when every pending and tracked list is empty.
     */
    void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Finishes the item in whichever change it belongs to, and drops a change once both of its
     * holders are finished.
     */
    private void endChangeAnimation(List<ChangeInfo> infoList, ViewHolder item) {
        for (int i = infoList.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = infoList.get(i);
            if (endChangeAnimationIfNecessary(changeInfo, item)) {
                if (changeInfo.mOldHolder == null && changeInfo.mNewHolder == null) {
                    infoList.remove(changeInfo);
                }
            }
        }
    }

    /**
     * Returns true when item is the new or old holder of the change; that holder is reset,
     * dispatched as finished and cleared from the change.
     */
    private boolean endChangeAnimationIfNecessary(ChangeInfo changeInfo, ViewHolder item) {
        boolean oldItem = false;
        if (changeInfo.mNewHolder == item) {
            changeInfo.mNewHolder = null;
        } else if (changeInfo.mOldHolder == item) {
            changeInfo.mOldHolder = null;
            oldItem = true;
        } else {
            return false;
        }
        item.itemView.setAlpha(1);
        item.itemView.setTranslationX(0);
        item.itemView.setTranslationY(0);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    /**
     * Finishes both holders of a change, skipping any already cleared.
     */
    private void endChangeAnimationIfNecessary(ChangeInfo changeInfo) {
        if (changeInfo.mOldHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.mOldHolder);
        }
        if (changeInfo.mNewHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.mNewHolder);
        }
    }

    @Override
    public boolean isRunning() {
        // Whole-group scale-and-fade sets count too, because they add their holders to
        // mAddAnimations or mRemoveAnimations.
        return (!mPendingAdditions.isEmpty() || !mPendingChanges.isEmpty() || !mPendingMoves.isEmpty()
                || !mPendingRemovals.isEmpty() || !mMoveAnimations.isEmpty() || !mRemoveAnimations.isEmpty()
                || !mAddAnimations.isEmpty() || !mChangeAnimations.isEmpty());
    }

    @Override
    public boolean animateRemove(ViewHolder holder) {
        // resetAnimation ends any earlier animation on the holder, which also cancels the shared
        // animators.
        resetAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    /**
     * Sets the listener notified about card animations.
     *
     * @param listener listener, may be null
     */
    public void setCardItemAnimatorListener(CardItemAnimatorListener listener) {
        mCardItemAnimatorListener = listener;
    }

    /**
     * Marks both expand and collapse animations as active.
     */
    public void setCardAnimExpandType() {
        mIsCardExpand = true;
        mIsCardCollapse = true;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        resetAnimation(holder);
        // Hidden until the reveal edge or the group fade-in reaches it.
        holder.itemView.setAlpha(0);
        mPendingAdditions.add(holder);
        return true;
    }

    /**
     * resetAnimation
     * restores the default interpolator of the holder and ends its running animations
     *
     * @param holder holder
     */
    private void resetAnimation(ViewHolder holder) {
        // Captured once from a fresh ValueAnimator and kept in the static field.
        if (mDefaultInterpolator == null) {
            ValueAnimator anim = new ValueAnimator();
            mDefaultInterpolator = anim.getInterpolator();
        }
        holder.itemView.animate().setInterpolator(mDefaultInterpolator);
        endAnimation(holder);
        endAnimator();
    }

    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The start includes the current translation so a holder interrupted mid-animation
        // continues from where it is drawn. Example: fromY 100 with translationY 20 gives
        // startFromY 120; toY 200 then gives deltaY 80, and the view is set back by -80 so it
        // still appears at 120.
        int startFromX = fromX + (int) view.getTranslationX();
        int startFromY = fromY + (int) view.getTranslationY();
        resetAnimation(holder);
        int deltaX = toX - startFromX;
        int deltaY = toY - startFromY;
        // No movement: the move is finished at once and false tells RecyclerView no animation was
        // queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        mPendingMoves.add(new MoveInfo(holder, startFromX, startFromY, toX, toY));
        return true;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop, int toLeft,
            int toTop) {
        int fromCardType = -1;
        // A card type tag on the old holder's view marks an in-place card type update; -1 means
        // there is none.
        Object objectCardType = oldHolder.itemView.getTag(R.id.update_item_card_type);
        if (objectCardType != null) {
            fromCardType = (int) objectCardType;
        }
        boolean isUpdateCardType = fromCardType != -1 ? true : false;
        if (newHolder != null) {
            // For an in-place update the drawable is put back to the old type for the animation,
            // and the new type is kept in the tag for updatePreferenceViewCorner to apply later.
            if (oldHolder == newHolder && isUpdateCardType) {
                Drawable drawable = newHolder.itemView.getBackground();
                if (drawable instanceof HnCardDrawable) {
                    HnCardDrawable cardDrawable = (HnCardDrawable) drawable;
                    int cardType = cardDrawable.getCardType();
                    newHolder.itemView.setTag(R.id.update_item_card_type, cardType);
                    cardDrawable.setCardType(fromCardType);
                }
            } else {
                // Any other change drops a stale tag from the new view.
                newHolder.itemView.setTag(R.id.update_item_card_type, null);
            }

            // Separate holders, or an in-place card type update, animate as a change; any other
            // change, including one with a null newHolder, falls through to a move.
            if (oldHolder != newHolder || isUpdateCardType) {
                float prevTranslationX = oldHolder.itemView.getTranslationX();
                float prevTranslationY = oldHolder.itemView.getTranslationY();
                resetAnimation(oldHolder);
                oldHolder.itemView.setTranslationX(prevTranslationX);
                oldHolder.itemView.setTranslationY(prevTranslationY);
                oldHolder.itemView.setAlpha(1);
                resetAnimation(newHolder);
                // The new view starts where the old one is drawn; moving from top 100 to top 300
                // with no prior translation gives -200, so it first covers the old spot.
                newHolder.itemView.setTranslationX(-(int) (toLeft - fromLeft - prevTranslationX));
                newHolder.itemView.setTranslationY(-(int) (toTop - fromTop - prevTranslationY));

                // A separate new view is hidden and crossfaded in later; a view updated in place
                // must stay visible.
                if (!isUpdateCardType) {
                    newHolder.itemView.setAlpha(0);
                } else {
                    newHolder.itemView.setAlpha(1);
                }
                mPendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop));
                return true;
            }
        }
        return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
    }

    private void animateRemoveItems(List<MoveInfo> moves, List<ChangeInfo> changes) {
        // Removals are ordered top to bottom by on-screen Y so runs and groups are read in visual
        // order.
        Comparator<RecyclerView.ViewHolder> compatator = (object1, object2) -> {
            if (object1.itemView.getY() < object2.itemView.getY()) {
                return -1;
            }
            return Float.compare(object1.itemView.getY(), object2.itemView.getY());
        };
        mPendingRemovals.sort(compatator);
        List<CardViewInfo> viewInfos = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            viewInfos.add(new CardViewInfo(holder));
        }
        // For preference adapters, whole groups are detected from the card backgrounds and added
        // to mGroupRemovedInfo before the lookup below.
        initPreferenceGroupInfo(mPendingRemovals, true);
        mPendingRemovals.clear();
        if (mGroupRemovedInfo.size() > 0) {
            List<List<CardViewInfo>> groups = new ArrayList<>();
            for (int i = 0; i < viewInfos.size(); i++) {
                if (viewInfos.get(i).mView == null) {
                    continue;
                }
                // Removal groups are keyed by the item position saved in the view's tag; -1 when
                // the tag is missing.
                Object objTag = viewInfos.get(i).mView.itemView.getTag(R.id.save_card_item_position);
                int positionInfo = INVALID_VALUE;
                if (objTag instanceof Integer) {
                    positionInfo = (Integer) objTag;
                }
                if (mGroupRemovedInfo.containsKey(positionInfo) && mGroupRemovedInfo.get(positionInfo) != null) {
                    List<CardViewInfo> group = new ArrayList<>();
                    group.add(viewInfos.get(i));
                    // A group takes its first item and the next count - 1 items in sorted order,
                    // clamped to the list; count 3 at index 2 takes indexes 2, 3 and 4.
                    for (int j = i + 1; j < mGroupRemovedInfo.get(positionInfo) + i; j++) {
                        if (j < 0 || j >= viewInfos.size()) {
                            continue;
                        }
                        group.add(viewInfos.get(j));
                    }
                    groups.add(group);
                }
            }
            mGroupRemovedInfo.clear();
            for (List<CardViewInfo> group : groups) {
                // Whole groups scale and fade on their own animators and are removed from the list
                // so the clip animation skips them.
                animateAllRemovals(group);
                if (!viewInfos.removeAll(group)) {
                    HnLogger.error(TAG, "animateRemoveItems：remove group items is fail");
                }
                group.clear();
            }
        }
        // The remaining items get their run heights, then are clipped closed together.
        updateRemoveViewInfo(viewInfos);
        animateRemoveImpl(viewInfos, moves, changes);
    }

    private void animateRemoveImpl(List<CardViewInfo> removals, List<MoveInfo> moves, List<ChangeInfo> changes) {
        // Nothing left to clip, for example when every removal belonged to a whole group: changes
        // and moves snap to their end state instead.
        if (removals == null || removals.isEmpty()) {
            animateChangeItems(changes, moves);
            HnLogger.error(TAG, "animateRemoveImpl removals isEmpty");
            return;
        }

        // Holders are tracked before the start so isRunning stays true for the whole animation.
        for (CardViewInfo info : removals) {
            mRemoveAnimations.add(info.mView);
        }
        for (MoveInfo info : moves) {
            mMoveAnimations.add(info.mHolder);
        }
        for (ChangeInfo info : changes) {
            mChangeAnimations.add(info.mOldHolder);
            mChangeAnimations.add(info.mNewHolder);
        }

        TimeInterpolator timeInterpolator = new LinearOutSlowInInterpolator();
        mRemoveAnimator = ValueAnimator.ofFloat(0, 1);
        mRemoveAnimator.setDuration(getRemoveDuration());
        mRemoveAnimator.setInterpolator(timeInterpolator);
        RemoveAnimListener removeAnimListener = new RemoveAnimListener(removals, moves, changes);
        mRemoveAnimator.addUpdateListener(removeAnimListener);
        mRemoveAnimator.addListener(new AnimatorListenerAdapter() {
            // End restores removed views, dispatches finished for every holder, resets the padding
            // flag and clears the shared lists, which the add listener may also be reading.
            public void onAnimationEnd(Animator ani) {
                ani.removeAllListeners();
                updateInfoWhenRemoveEnd(removals, moves, changes);
                mIsUpdatedPadding = false;
                removals.clear();
                moves.clear();
                changes.clear();
                dispatchFinishedWhenDone();
                if (mCardItemAnimatorListener != null) {
                    mCardItemAnimatorListener.onCardAnimFinished(true);
                }
            }

            // Cancel only resets move translations; the end callback that follows does the
            // dispatching.
            public void onAnimationCancel(Animator ani) {
                updateInfoWhenRemoveCancel(moves);
                if (mCardItemAnimatorListener != null) {
                    mCardItemAnimatorListener.onCardAnimFinished(false);
                }
            }

            // Start dispatches starting for every holder and reports false to the card listener.
            public void onAnimationStart(Animator ani) {
                dispatchStartingForRemove(removals, moves, changes);
            }
        });
        mRemoveAnimator.start();
    }

    /**
     * Splits the sorted removals into runs of consecutive saved positions and gives each run its
     * heights; positions 3, 4, 5 and 9 form the runs 3 to 5 and 9. Items without a holder or
     * position tag are skipped without breaking the run.
     */
    private void updateRemoveViewInfo(List<CardViewInfo> viewInfos) {
        int prePosition = -1;
        int current = -1;
        int count = viewInfos.size();
        for (int i = 0; i < count; i++) {
            if (prePosition == -1) {
                prePosition = i;
                current = i;
            } else {
                ViewHolder currentHolder = viewInfos.get(i).mView;
                ViewHolder preHolder = viewInfos.get(current).mView;
                if (currentHolder == null || preHolder == null) {
                    continue;
                }
                int cardItemPos;
                int preCardItemPos;
                Object objTag = currentHolder.itemView.getTag(R.id.save_card_item_position);
                Object objPreTag = preHolder.itemView.getTag(R.id.save_card_item_position);
                if (objTag instanceof Integer && objPreTag instanceof Integer) {
                    cardItemPos = (Integer) objTag;
                    preCardItemPos = (Integer) objPreTag;
                } else {
                    continue;
                }
                // current is the index of the run's last item; an item one position after it
                // extends the run.
                if (cardItemPos == (preCardItemPos + 1)) {
                    current++;
                } else {
                    updateSavedRemoveInfo(prePosition, current, viewInfos);
                    prePosition = i;
                    current = i;
                }
            }
        }
        // If the first run never grew and no break happened, every later item was skipped, so the
        // whole list is treated as one run.
        if (prePosition == 0 && current == 0) {
            updateSavedRemoveInfo(0, viewInfos.size() - 1, viewInfos);
        } else if (prePosition != -1) {
            updateSavedRemoveInfo(prePosition, current, viewInfos);
        }
    }

    /**
     * Invalid index ranges are logged and ignored.
     */
    private void updateSavedRemoveInfo(int firstPos, int lastPos, List<CardViewInfo> viewInfos) {
        if (!(firstPos <= lastPos && lastPos < viewInfos.size())) {
            HnLogger.error(TAG, "updateSavedRemoveInfo: index is invalid.");
            return;
        }
        int totalHeight = 0;
        // Heights are summed from the bottom up, so each item's before height counts the run items
        // below it and the bottom item closes first.
        for (int i = lastPos; i >= firstPos; i--) {
            viewInfos.get(i).mTotalBeforeHeight = totalHeight;
            totalHeight = viewInfos.get(i).mOriginalHeight + totalHeight;
        }
        // The run's last item decides whether the corners follow the clip edge.
        final boolean isUpdateCorner = isUpdateCorner(viewInfos.get(lastPos));
        for (int i = firstPos; i <= lastPos; i++) {
            viewInfos.get(i).mTotalHeight = totalHeight;
            viewInfos.get(i).mIsUpdateCorner = isUpdateCorner;
        }
    }

    /**
     * Groups consecutive additions into runs by adapter position and gives each run its heights;
     * unlike removals, a lone first run has no special case.
     */
    private void updateAddViewInfo(List<CardViewInfo> viewInfos) {
        int prePosition = -1;
        int current = -1;
        int count = viewInfos.size();
        for (int i = 0; i < count; i++) {
            if (prePosition == -1) {
                prePosition = i;
                current = i;
            } else {
                ViewHolder currentHolder = viewInfos.get(i).mView;
                ViewHolder preHolder = viewInfos.get(current).mView;

                if (currentHolder == null || preHolder == null) {
                    continue;
                }
                if (currentHolder.getAdapterPosition() == (preHolder.getAdapterPosition() + 1)) {
                    current++;
                } else {
                    updateSavedAddInfo(prePosition, current, viewInfos);
                    prePosition = i;
                    current = i;
                }
            }
        }
        if (prePosition != -1) {
            updateSavedAddInfo(prePosition, current, viewInfos);
        }
    }

    private void updateSavedAddInfo(int firstPos, int lastPos, List<CardViewInfo> viewInfos) {
        if (!(firstPos <= lastPos && lastPos < viewInfos.size())) {
            HnLogger.error(TAG, "updateSavedAddInfo: index is invalid.");
            return;
        }

        int totalHeight = 0;
        // Summed from the top down, so the top item of a run is revealed first.
        for (int i = firstPos; i <= lastPos; i++) {
            viewInfos.get(i).mTotalBeforeHeight = totalHeight;
            totalHeight = viewInfos.get(i).mOriginalHeight + totalHeight;
        }
        final boolean isUpdateCorner = isUpdateCorner(viewInfos.get(lastPos));
        for (int i = firstPos; i <= lastPos; i++) {
            viewInfos.get(i).mTotalHeight = totalHeight;
            viewInfos.get(i).mIsUpdateCorner = isUpdateCorner;
        }
    }

    /**
     * Additions are ordered by adapter position, whole groups are split off to scale and fade in,
     * and the rest are revealed by the shared clip animation.
     */
    private void animateAddItems(List<MoveInfo> moves, List<ChangeInfo> changes, boolean isRemovalsPending) {
        Comparator<RecyclerView.ViewHolder> compatator = (object1, object2) -> {
            if (object1.getAdapterPosition() < object2.getAdapterPosition()) {
                return -1;
            }
            return Integer.compare(object1.getAdapterPosition(), object2.getAdapterPosition());
        };
        mPendingAdditions.sort(compatator);
        List<CardViewInfo> viewInfos = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            viewInfos.add(new CardViewInfo(holder));
        }
        initPreferenceGroupInfo(mPendingAdditions, false);
        mPendingAdditions.clear();
        if (mGroupInsertedInfo.size() > 0) {
            List<List<CardViewInfo>> groups = new ArrayList<>();
            for (int i = 0; i < viewInfos.size(); i++) {
                if (viewInfos.get(i).mView == null) {
                    continue;
                }
                // Insert groups are looked up by adapter position.
                int positionInfo = viewInfos.get(i).mView.getAdapterPosition();
                if (mGroupInsertedInfo.containsKey(positionInfo) && mGroupInsertedInfo.get(positionInfo) != null) {
                    List<CardViewInfo> group = new ArrayList<>();
                    group.add(viewInfos.get(i));
                    for (int j = i + 1; j < mGroupInsertedInfo.get(positionInfo) + i; j++) {
                        if (j < 0 || j >= viewInfos.size()) {
                            continue;
                        }
                        group.add(viewInfos.get(j));
                    }
                    groups.add(group);
                }
            }
            mGroupInsertedInfo.clear();
            for (List<CardViewInfo> group : groups) {
                animateAllAdditions(group);
                if (!viewInfos.removeAll(group)) {
                    HnLogger.error(TAG, "animateAddItems：remove group items is fail");
                }
                group.clear();
            }
        }
        updateAddViewInfo(viewInfos);
        animateAddImpl(viewInfos, moves, changes, isRemovalsPending);
    }

    private void animateAddImpl(List<CardViewInfo> additions, List<MoveInfo> moves, List<ChangeInfo> changes,
            boolean isRemovalsPending) {
        // With no additions left, changes and moves snap to their end state, unless the remove
        // pass already owns them.
        if (additions == null || additions.isEmpty()) {
            if (!isRemovalsPending) {
                animateChangeItems(changes, moves);
            }
            HnLogger.error(TAG, "animateAddImpl additions isEmpty");
            return;
        }

        for (CardViewInfo info : additions) {
            mAddAnimations.add(info.mView);
        }
        // When removals are pending, the remove pass has already registered the moves and changes.
        if (!isRemovalsPending) {
            for (MoveInfo info : moves) {
                mMoveAnimations.add(info.mHolder);
            }
            for (ChangeInfo info : changes) {
                mChangeAnimations.add(info.mOldHolder);
                mChangeAnimations.add(info.mNewHolder);
            }
        }

        TimeInterpolator timeInterpolator = new LinearOutSlowInInterpolator();
        mInsertAnimator = ValueAnimator.ofFloat(0, 1);
        mInsertAnimator.setDuration(getAddDuration());
        mInsertAnimator.setInterpolator(timeInterpolator);
        AddAnimListener addAnimListener = new AddAnimListener(additions, moves, changes, isRemovalsPending);
        mInsertAnimator.addUpdateListener(addAnimListener);
        mInsertAnimator.addListener(new AnimatorListenerAdapter() {
            // End dispatches finished for additions, moves and changes, clears the shared lists
            // and reports true.
            public void onAnimationEnd(Animator ani) {
                ani.removeAllListeners();
                updateInfoWhenAddEnd(additions, moves, changes);
                additions.clear();
                moves.clear();
                changes.clear();
                dispatchFinishedWhenDone();
                if (mCardItemAnimatorListener != null) {
                    mCardItemAnimatorListener.onCardAnimFinished(true);
                }
            }

            // Cancel shows each added item whole and resets translations; the end callback that
            // follows dispatches finished.
            public void onAnimationCancel(Animator ani) {
                updateInfoWhenAddCancel(additions, moves);
            }

            public void onAnimationStart(Animator ani) {
                dispatchStartingForAdd(additions, moves, changes);
            }
        });
        mInsertAnimator.start();
    }

    /**
     * Each group item gets a pivot at the group's vertical centre measured from its own top, so
     * the group scales as one block; three 60 px items sum to 180, giving pivots 90, 30 and -30.
     */
    private void animateAllAdditions(List<CardViewInfo> viewInfos) {
        int sumHeight = 0;
        int beforeSize = 0;
        for (CardViewInfo viewInfo : viewInfos) {
            if (viewInfo.mView != null) {
                sumHeight = sumHeight + viewInfo.mView.itemView.getHeight();
            }
        }
        for (int i = 0; i < viewInfos.size(); i++) {
            if (i == 0) {
                animateAddAllImpl(viewInfos.get(i).mView, sumHeight / HALF_VALUE);
            } else {
                // An item that follows an entry without a holder is skipped and not animated.
                if (viewInfos.get(i - 1).mView == null) {
                    continue;
                }
                beforeSize = beforeSize + viewInfos.get(i - 1).mView.itemView.getHeight();
                int pivotY = sumHeight / HALF_VALUE - beforeSize;
                animateAddAllImpl(viewInfos.get(i).mView, pivotY);
            }
        }
    }

    private void animateAllRemovals(List<CardViewInfo> viewInfos) {
        int sumHeight = 0;
        int beforeSize = 0;
        for (CardViewInfo viewInfo : viewInfos) {
            if (viewInfo.mView != null) {
                sumHeight = sumHeight + viewInfo.mView.itemView.getHeight();
            }
        }
        for (int i = 0; i < viewInfos.size(); i++) {
            if (i == 0) {
                animateRemoveAllImpl(viewInfos.get(i).mView, sumHeight / HALF_VALUE);
            } else {
                if (viewInfos.get(i - 1).mView == null) {
                    continue;
                }
                beforeSize = beforeSize + viewInfos.get(i - 1).mView.itemView.getHeight();
                int pivotY = sumHeight / HALF_VALUE - beforeSize;
                animateRemoveAllImpl(viewInfos.get(i).mView, pivotY);
            }
        }
    }

    /**
     * Scales from 0.9 to 1 while fading in over OVERALL_APPEAR_OR_DISAPPEAR_DURATION; the holder
     * is tracked so isRunning stays true until the set ends.
     */
    private void animateAddAllImpl(final ViewHolder holder, int pivotY) {
        final View view = holder.itemView;
        mAddAnimations.add(holder);
        view.setPivotX(view.getWidth() / HALF_VALUE);
        view.setPivotY(pivotY);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", SCALE_MIN_VALUE, 1);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", SCALE_MIN_VALUE, 1);
        TimeInterpolator timeInterpolator = new LinearOutSlowInInterpolator();
        animatorScaleX.setInterpolator(timeInterpolator);
        animatorScaleY.setInterpolator(timeInterpolator);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animatorAlpha.setInterpolator(timeInterpolator);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorScaleX, animatorScaleY, animatorAlpha);
        set.setDuration(OVERALL_APPEAR_OR_DISAPPEAR_DURATION);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // End drops the set and holder from tracking, dispatches finished and checks
                // whether all work is done.
                mGroupAnimators.remove(animation);
                dispatchAddFinished(holder);
                mAddAnimations.remove(holder); // update list
                dispatchFinishedWhenDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel puts the view at full size and alpha; the end callback still follows.
                view.setAlpha(1);
                view.setScaleX(1);
                view.setScaleY(1);
            }
        });
        mGroupAnimators.add(set);
        set.start();
    }

    /**
     * Shrinks from 1 to 0.9 while fading out, tracked the same way as group additions.
     */
    private void animateRemoveAllImpl(final ViewHolder holder, int pivotY) {
        final View view = holder.itemView;
        mRemoveAnimations.add(holder);
        view.setPivotX(view.getWidth() / HALF_VALUE);
        view.setPivotY(pivotY);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, SCALE_MIN_VALUE);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, SCALE_MIN_VALUE);
        TimeInterpolator timeInterpolator = new LinearOutSlowInInterpolator();
        animatorScaleX.setInterpolator(timeInterpolator);
        animatorScaleY.setInterpolator(timeInterpolator);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animatorAlpha.setInterpolator(timeInterpolator);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorScaleX, animatorScaleY, animatorAlpha);
        set.setDuration(OVERALL_APPEAR_OR_DISAPPEAR_DURATION);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                mGroupAnimators.remove(animation);
                // Alpha and scale are restored before finish is dispatched so the view is not
                // reused faded or shrunk.
                view.setAlpha(1);
                view.setScaleX(1);
                view.setScaleY(1);
                dispatchRemoveFinished(holder);
                mRemoveAnimations.remove(holder); // update list
                dispatchFinishedWhenDone();
            }
        });
        mGroupAnimators.add(set);
        set.start();
    }

    /**
     * Finishes changes and moves without animating: views go to their laid-out place at full
     * alpha, the card type tag is dropped and both lists are cleared.
     */
    private void animateChangeItems(List<ChangeInfo> changes, List<MoveInfo> moves) {
        if (changes.size() > 0) {
            for (ChangeInfo change : changes) {
                ViewHolder oldHolder = change.mOldHolder;
                View oldView = oldHolder == null ? null : oldHolder.itemView;
                ViewHolder newHolder = change.mNewHolder;
                View newView = newHolder != null ? newHolder.itemView : null;
                if (oldView != null) {
                    oldView.setAlpha(1);
                    oldView.setTranslationX(0);
                    oldView.setTranslationY(0);
                    dispatchChangeFinished(change.mOldHolder, true);
                }
                if (newView != null) {
                    newView.setAlpha(1);
                    newView.setTranslationX(0);
                    newView.setTranslationY(0);
                    newView.setTag(R.id.update_item_card_type, null);
                    dispatchChangeFinished(change.mNewHolder, false);
                }
            }
            changes.clear();
        }
        if (moves.size() > 0) {
            for (MoveInfo move : moves) {
                ViewHolder holder = move.mHolder;
                View view = holder == null ? null : holder.itemView;
                if (view != null) {
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    dispatchMoveFinished(holder);
                }
            }
            moves.clear();
        }
        dispatchFinishedWhenDone();
    }

    /**
     * Duration of the shared reveal animator: CARD_EXPAND_DURATION after an expand, else
     * DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION; group fades set their own duration.
     */
    @Override
    public long getAddDuration() {
        if (mIsCardExpand) {
            return CARD_EXPAND_DURATION;
        }
        return DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION;
    }

    /**
     * Duration of the shared closing animator: CARD_COLLAPSE_DURATION after a collapse, else
     * DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION.
     */
    @Override
    public long getRemoveDuration() {
        if (mIsCardCollapse) {
            return CARD_COLLAPSE_DURATION;
        }
        return DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION;
    }

    /**
     * Dispatches starting for every holder in the remove pass, then reports false to the card
     * listener to mark the start.
     */
    private void dispatchStartingForRemove(List<CardViewInfo> removals, List<MoveInfo> moves,
            List<ChangeInfo> changes) {
        for (CardViewInfo info : removals) {
            dispatchRemoveStarting(info.mView);
        }
        for (MoveInfo info : moves) {
            dispatchMoveStarting(info.mHolder);
        }
        for (ChangeInfo info : changes) {
            dispatchChangeStarting(info.mOldHolder, true);
            dispatchChangeStarting(info.mNewHolder, false);
        }
        if (mCardItemAnimatorListener != null) {
            mCardItemAnimatorListener.onCardAnimFinished(false);
        }
    }

    /**
     * Dispatches starting for every holder in the add pass, then reports false to the card
     * listener.
     */
    private void dispatchStartingForAdd(List<CardViewInfo> additions, List<MoveInfo> moves,
            List<ChangeInfo> changes) {
        for (CardViewInfo info : additions) {
            dispatchAddStarting(info.mView);
        }
        for (MoveInfo info : moves) {
            dispatchMoveStarting(info.mHolder);
        }
        for (ChangeInfo info : changes) {
            dispatchChangeStarting(info.mOldHolder, true);
            dispatchChangeStarting(info.mNewHolder, false);
        }
        if (mCardItemAnimatorListener != null) {
            mCardItemAnimatorListener.onCardAnimFinished(false);
        }
    }

    /**
     * Only move translations are reset here; removed views are restored in
     * updateInfoWhenRemoveEnd, which also runs after a cancel.
     */
    private void updateInfoWhenRemoveCancel(List<MoveInfo> moves) {
        for (final MoveInfo info : moves) {
            info.mHolder.itemView.setTranslationX(0);
            info.mHolder.itemView.setTranslationY(0);
        }
    }

    /**
     * Removed views get full alpha, no clip and no translation back before finish is dispatched,
     * so a recycled view shows normally.
     */
    private void updateInfoWhenRemoveEnd(List<CardViewInfo> removals, List<MoveInfo> moves, List<ChangeInfo> changes) {
        for (final CardViewInfo info : removals) {
            info.mView.itemView.setAlpha(1);
            info.mView.itemView.setClipBounds(null);
            info.mView.itemView.setTranslationY(0);
            dispatchRemoveFinished(info.mView);
            mRemoveAnimations.remove(info.mView); // update list
        }
        for (final MoveInfo info : moves) {
            dispatchMoveFinished(info.mHolder);
            mMoveAnimations.remove(info.mHolder);
        }
        for (final ChangeInfo info : changes) {
            info.mOldHolder.itemView.setAlpha(1);
            info.mOldHolder.itemView.setTranslationX(0);
            info.mOldHolder.itemView.setTranslationY(0);
            dispatchChangeFinished(info.mOldHolder, true);
            mChangeAnimations.remove(info.mOldHolder);

            info.mNewHolder.itemView.setAlpha(1);
            info.mNewHolder.itemView.setTranslationX(0);
            info.mNewHolder.itemView.setTranslationY(0);
            // The card type tag is cleared once the change is over.
            info.mNewHolder.itemView.setTag(R.id.update_item_card_type, null);
            dispatchChangeFinished(info.mNewHolder, false);
            mChangeAnimations.remove(info.mNewHolder);
        }
    }

    /**
     * Restores added views and move translations and reports false; dispatching is left to the end
     * callback.
     */
    private void updateInfoWhenAddCancel(List<CardViewInfo> additions, List<MoveInfo> moves) {
        for (final CardViewInfo info : additions) {
            info.mView.itemView.setAlpha(1);
            info.mView.itemView.setClipBounds(null);
            info.mView.itemView.setTranslationY(0);
        }

        for (final MoveInfo info : moves) {
            info.mHolder.itemView.setTranslationX(0);
            info.mHolder.itemView.setTranslationY(0);
        }
        if (mCardItemAnimatorListener != null) {
            mCardItemAnimatorListener.onCardAnimFinished(false);
        }
    }

    /**
     * Dispatches finished and untracks every holder of the add pass; changed views are reset and
     * lose their card type tag.
     */
    private void updateInfoWhenAddEnd(List<CardViewInfo> additions, List<MoveInfo> moves, List<ChangeInfo> changes) {
        for (final CardViewInfo info : additions) {
            dispatchAddFinished(info.mView);
            mAddAnimations.remove(info.mView);
        }
        for (final MoveInfo info : moves) {
            dispatchMoveFinished(info.mHolder);
            mMoveAnimations.remove(info.mHolder);
        }
        for (final ChangeInfo info : changes) {
            info.mOldHolder.itemView.setAlpha(1);
            info.mOldHolder.itemView.setTranslationX(0);
            info.mOldHolder.itemView.setTranslationY(0);
            dispatchChangeFinished(info.mOldHolder, true);
            mChangeAnimations.remove(info.mOldHolder);

            info.mNewHolder.itemView.setAlpha(1);
            info.mNewHolder.itemView.setTranslationX(0);
            info.mNewHolder.itemView.setTranslationY(0);
            info.mNewHolder.itemView.setTag(R.id.update_item_card_type, null);
            dispatchChangeFinished(info.mNewHolder, false);
            mChangeAnimations.remove(info.mNewHolder);
        }
    }

    /**
     * True only when the item's background is an HnCardDrawable of bottom type.
     */
    private boolean isUpdateCorner(CardViewInfo cardViewInfo) {
        boolean result = false;
        if (cardViewInfo.mView != null && cardViewInfo.mView.itemView != null) {
            Drawable drawable = cardViewInfo.mView.itemView.getBackground();
            if (drawable instanceof HnCardDrawable) {
                HnCardDrawable cardDrawable = ((HnCardDrawable) drawable);
                int cardType = cardDrawable.getCardType();
                if (cardType == CARD_BOTTOM) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Slides changed holders during an add pass and then handles the crossfade. For a 60 px move
     * at value 0.5, fromY is 30 and the two views sit at 30 and -30, with the offsets swapped
     * between new and old views for PreferenceGroupAdapter.
     */
    private void updateChangeInfosForAdd(List<CardViewInfo> viewInfos, List<ChangeInfo> changes, float value,
            int distance) {
        if (changes.isEmpty()) {
            return;
        }
        for (ChangeInfo changeInfo : changes) {
            if (changeInfo.mFromY == changeInfo.mToY) {
                continue;
            }
            float toY = changeInfo.mToY - changeInfo.mFromY;
            float fromY = toY * value;
            if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof PreferenceGroupAdapter) {
                changeInfo.mNewHolder.itemView.setTranslationY(fromY);
                changeInfo.mOldHolder.itemView.setTranslationY(fromY - toY);
            } else {
                changeInfo.mNewHolder.itemView.setTranslationY(fromY - toY);
                changeInfo.mOldHolder.itemView.setTranslationY(fromY);
            }
            // Unless the insert is at the top, added items snapshot below the change target move
            // with the new view.
            if (!mIsTopChange) {
                for (CardViewInfo cardViewInfo : viewInfos) {
                    if (cardViewInfo == null || cardViewInfo.mView == null) {
                        continue;
                    }
                    if (cardViewInfo.mPositionY > changeInfo.mToY) {
                        cardViewInfo.mView.itemView.setTranslationY(fromY - toY);
                    }
                }
            }
        }

        // At the top, once the reveal has travelled one corner radius, the first change simply
        // swaps to its new view; otherwise the last change's old card is re-rounded from the
        // distance.
        if (mIsTopChange && distance >= mCardRadius) {
            changes.get(0).mOldHolder.itemView.setAlpha(0);
            changes.get(0).mNewHolder.itemView.setAlpha(1);
        } else {
            int totalHeight = distance;
            updateChangeHolderView(changes.get(changes.size() - 1), totalHeight, value);
        }
    }

    /**
     * Rounds the bottom of the item before the current one in a reveal. The clip is the radius
     * minus the current item's visible height, or 0 once that height reaches the radius; with a 24
     * px radius, 10 px gives 14 and 30 px gives 0.
     */
    private void updatePreViewBottomCorner(List<CardViewInfo> viewInfos, int totalHeight, int currentIndex) {
        int index = currentIndex - 1;
        if (index >= 0) {
            ViewHolder holder = viewInfos.get(index).mView;
            if (holder != null && holder.itemView != null) {
                Drawable drawable = holder.itemView.getBackground();
                if (drawable instanceof HnCardDrawable) {
                    HnCardDrawable cardDrawable = ((HnCardDrawable) drawable);
                    cardDrawable.initBlurSwitch(getBlurSwitch(holder.itemView));
                    if (totalHeight < mCardRadius) {
                        totalHeight = (int) (mCardRadius - totalHeight);
                    } else {
                        totalHeight = 0;
                    }
                    cardDrawable.clipRoundRect(totalHeight, true, true);
                }
            }
        }
    }
    /**
     * Crossfades a changed card during an add pass. For bottom or single cards it clips the bottom
     * by radius minus distance, or 0 once the distance reaches the radius; bottom corners are
     * dropped during the clip and restored once value passes 0.9.
     */
    private void updateChangeHolderView(ChangeInfo changeInfo, int totalHeight, float value) {
        View oldView = changeInfo.mOldHolder.itemView;
        View newView = changeInfo.mNewHolder.itemView;
        if (value > ANIMATION_VALUE) {
            oldView.setAlpha(0);
            newView.setAlpha(1);
        }

        Drawable drawable = oldView.getBackground();
        if (!(drawable instanceof HnCardDrawable)) {
            return;
        }

        HnCardDrawable cardDrawable = ((HnCardDrawable) drawable);
        int cardType = cardDrawable.getCardType();
        if (cardType != CARD_BOTTOM && cardType != CARD_SINGLE) {
            return;
        }

        if (cardType == CARD_SINGLE) {
            cardDrawable.setCornerRadii(mCardRadius, mCardRadius, 0, 0);
        } else if (cardType == CARD_BOTTOM) {
            cardDrawable.setCornerRadii(0, 0, 0, 0);
        }
        cardDrawable.initBlurSwitch(getBlurSwitch(oldView));
        int radiusForCard = 0;
        if (totalHeight < mCardRadius) {
            radiusForCard = (int) (mCardRadius - totalHeight);
        }
        cardDrawable.clipRoundRect(radiusForCard, true, true);

        if (value > ANIMATION_VALUE) {
            if (cardType == CARD_SINGLE) {
                cardDrawable.setCornerRadii(mCardRadius, mCardRadius, mCardRadius, mCardRadius);
            } else if (cardType == CARD_BOTTOM) {
                cardDrawable.setCornerRadii(0, 0, mCardRadius, mCardRadius);
            }
        }
    }

    /**
     * Slides changed holders during a remove pass. From 200 to 100 at value 0.25 gives fromY 25,
     * so the new view sits at 75 and the old at -25; once that remaining offset is within one
     * corner radius the old view hides and the new one shows.
     */
    private void updateChangeInfos(List<CardViewInfo> viewInfos, List<ChangeInfo> changes, float value) {
        if (changes.isEmpty()) {
            return;
        }
        for (int i = 0; i < changes.size(); i++) {
            ChangeInfo changeInfo = changes.get(i);
            if (changeInfo.mFromY == changeInfo.mToY) {
                continue;
            }
            float fromY = changeInfo.mFromY - changeInfo.mToY;
            fromY *= value;
            changeInfo.mNewHolder.itemView.setTranslationY(changeInfo.mFromY - changeInfo.mToY - fromY);
            changeInfo.mOldHolder.itemView.setTranslationY(-fromY);
            if (Math.abs(changeInfo.mFromY - changeInfo.mToY - fromY) <= mCardRadius) {
                changeInfo.mOldHolder.itemView.setAlpha(0);
                changeInfo.mNewHolder.itemView.setAlpha(1);
            }

            // Unless the removal is at the top, removed items snapshot below the change's start
            // move with the old view.
            if (!mIsTopChange) {
                for (CardViewInfo cardViewInfo : viewInfos) {
                    if (cardViewInfo == null || cardViewInfo.mView == null
                            || cardViewInfo.mView.itemView == null) {
                        continue;
                    }
                    if (cardViewInfo.mPositionY > changeInfo.mFromY) {
                        cardViewInfo.mView.itemView.setTranslationY(-fromY);
                    }
                }
            }
        }
    }

    /**
     * Moves each holder by the rest of its offset, -60 at value 0.25 for an 80 px move. Without
     * changes, a downward or zero move also shifts every removed item by the part already covered.
     */
    private void updateMoveInfos(List<CardViewInfo> viewInfos, List<ChangeInfo> changes, List<MoveInfo> moves,
            float value) {
        if (moves.size() > 0) {
            for (MoveInfo moveInfo : moves) {
                float toY = moveInfo.mToY - moveInfo.mFromY;
                float remainY = (1 - value) * toY;
                moveInfo.mHolder.itemView.setTranslationY(-remainY);
                if (changes.size() == 0 && remainY >= 0) {
                    for (CardViewInfo cardViewInfo : viewInfos) {
                        if (cardViewInfo == null || cardViewInfo.mView == null
                                || cardViewInfo.mView.itemView == null) {
                            continue;
                        }
                        cardViewInfo.mView.itemView.setTranslationY(toY * value);
                    }
                }
            }
        }
    }

    /**
     * Tagged views take the preference path; otherwise a bottom or single card is clipped by
     * radius minus distance and gets full corners back within 2 px. With INVALID_VALUE, untagged
     * views are left unchanged.
     */
    private void updateChangeCorner(ChangeInfo changeInfo, int distance) {
        ViewHolder holder = changeInfo.mNewHolder;
        View view = holder != null ? holder.itemView : null;
        Object tag = view != null ? view.getTag(R.id.update_item_card_type) : null;

        if (view != null && tag != null && ((int) tag) != INVALID_VALUE) {
            updatePreferenceViewCorner(view, distance);
            return;
        }

        if (view == null || distance == INVALID_VALUE) {
            return;
        }
        Drawable drawable = view.getBackground();
        if (!(drawable instanceof HnCardDrawable)) {
            return;
        }

        HnCardDrawable cardDrawable = ((HnCardDrawable) drawable);
        int cardType = cardDrawable.getCardType();
        if (cardType != CARD_BOTTOM && cardType != CARD_SINGLE) {
            return;
        }

        if (cardType == CARD_SINGLE) {
            cardDrawable.setCornerRadii(mCardRadius, mCardRadius, 0, 0);
        } else if (cardType == CARD_BOTTOM) {
            cardDrawable.setCornerRadii(0, 0, 0, 0);
        }
        cardDrawable.initBlurSwitch(getBlurSwitch(view));
        cardDrawable.clipRoundRect((int) (mCardRadius - distance), true, false);

        if (distance <= MIN_THRESHOLD_HEIGHT) {
            if (cardType == CARD_SINGLE) {
                cardDrawable.setCornerRadii(mCardRadius, mCardRadius, mCardRadius, mCardRadius);
            } else if (cardType == CARD_BOTTOM) {
                cardDrawable.setCornerRadii(0, 0, mCardRadius, mCardRadius);
            }
        }
    }

    /**
     * Applies the tagged card type to a view changed in place: at once, with its padding, for
     * INVALID_VALUE; otherwise the corner clip follows the distance during a removal.
     */
    private void updatePreferenceViewCorner(View changeView, int distance) {
        int cardType = (Integer) changeView.getTag(R.id.update_item_card_type);
        Drawable drawable = changeView.getBackground();
        if (!(drawable instanceof HnCardDrawable)) {
            return;
        }

        HnCardDrawable cardDrawable = ((HnCardDrawable) drawable);
        if (distance == INVALID_VALUE) {
            updatePadding(changeView, cardType);
            cardDrawable.setCardType(cardType);
            return;
        } else {
            // mIsUpdatedPadding stays true until the remove animation ends, so padding is adjusted
            // only on the first such call. The card type is applied once the distance is 2 px or
            // less.
            if (!mIsUpdatedPadding) {
                updatePadding(changeView, cardType);
                mIsUpdatedPadding = true;
            }
            cardDrawable.initBlurSwitch(getBlurSwitch(changeView));
            cardDrawable.clipRoundRect((int) (mCardRadius - distance), true, false);
            if (distance <= MIN_THRESHOLD_HEIGHT) {
                cardDrawable.setCardType(cardType);
            }
        }
    }

    /**
     * Set once padding has been applied in a remove pass; cleared when the remove animator ends.
     */
    private boolean mIsUpdatedPadding = false;

    private void updatePadding(View changeView, int cardType) {
        HnCardEffectUtils.adjustCardPadding(changeView, cardType);
    }

    /**
     * During a removal, once the shrinking item's visible height drops under one radius, the item
     * before it is clipped by the radius minus that height.
     */
    private void updatePreViewCorner(List<CardViewInfo> viewInfos, int totalHeight, int currentIndex) {
        if ((float) totalHeight >= mCardRadius) {
            return;
        }
        int index = currentIndex - 1;
        if (index >= 0) {
            ViewHolder holder = viewInfos.get(index).mView;
            if (holder != null && holder.itemView != null) {
                Drawable drawable = holder.itemView.getBackground();
                if (drawable instanceof HnCardDrawable) {
                    HnCardDrawable cardDrawable = ((HnCardDrawable) drawable);
                    cardDrawable.initBlurSwitch(getBlurSwitch(holder.itemView));
                    cardDrawable.clipRoundRect((int) (mCardRadius - totalHeight), true, false);
                }
            }
        }
    }

    /**
     * Returns null unless the list is an HwRecyclerView with a blur grade other than -1; a new
     * switch is built on every call.
     */
    private HnBlurSwitch getBlurSwitch(View view) {
        HnBlurSwitch hbs = null;
        if (view != null && mRecyclerView != null && mRecyclerView instanceof HwRecyclerView) {
            HwRecyclerView recyclerView = (HwRecyclerView) mRecyclerView;
            int grade = recyclerView.getViewBlurGrade();
            if (grade == INVALID_VALUE) {
                return hbs;
            }
            hbs = new HnBlurSwitch(view.getContext(), view, grade);
        }
        return hbs;
    }

    /**
     * For preference adapters only, finds whole groups by background: a view without background or
     * a top card starts a run, body cards extend it when contiguous and a bottom card closes it.
     * Example: no background at 4, top 5, body 6 and bottom 7 saves position 4 with count 4.
     */
    private void initPreferenceGroupInfo(List<RecyclerView.ViewHolder> mHolders, boolean isDelete) {
        if (mRecyclerView == null || !(mRecyclerView.getAdapter() instanceof PreferenceGroupAdapter)) {
            return;
        }
        int sum = -1;
        int first = -1;
        for (int i = 0; i < mHolders.size(); i++) {
            RecyclerView.ViewHolder holder = mHolders.get(i);
            if (holder == null || holder.itemView == null) {
                continue;
            }
            int positionInfo = -1;
            Object objTag = holder.itemView.getTag(R.id.save_card_item_position);
            if (objTag instanceof Integer) {
                positionInfo = (Integer) objTag;
            } else {
                continue;
            }

            Drawable drawable = holder.itemView.getBackground();
            // A lone holder without background forms a group of one.
            if (drawable == null) {
                first = positionInfo;
                if (mHolders.size() == 1) {
                    saveGroupInfo(first, 1, isDelete);
                }
                sum = first;
            }
            if (drawable instanceof HnCardDrawable) {
                HnCardDrawable cardDrawable = ((HnCardDrawable) drawable);
                int cardType = cardDrawable.getCardType();
                // A single card closes a contiguous run started before it, or otherwise forms its
                // own group.
                if (cardType == CARD_SINGLE) {
                    if (first != -1 && sum + 1 == positionInfo) {
                        saveGroupInfo(first, positionInfo - first + 1, isDelete);
                    } else {
                        saveGroupInfo(positionInfo, 1, isDelete);
                    }
                    first = -1;
                } else if (cardType == CARD_TOP) {
                    if (first != -1 && sum + 1 == positionInfo) {
                        sum = positionInfo;
                    } else {
                        first = positionInfo;
                        sum = first;
                    }
                } else {
                    if (first != -1 && sum + 1 == positionInfo) {
                        if (cardType == CARD_BODY) {
                            sum = positionInfo;
                        } else if (cardType == CARD_BOTTOM) {
                            saveGroupInfo(first, positionInfo - first + 1, isDelete);
                            first = -1;
                        }
                    } else {
                        first = -1;
                    }
                }
            }
        }
    }

    /**
     * Removal and insert groups go to separate maps.
     */
    private void saveGroupInfo(int positionInfo, int hasNum, boolean isDelete) {
        if (isDelete) {
            mGroupRemovedInfo.put(positionInfo, hasNum);
        } else {
            mGroupInsertedInfo.put(positionInfo, hasNum);
        }
    }
}
