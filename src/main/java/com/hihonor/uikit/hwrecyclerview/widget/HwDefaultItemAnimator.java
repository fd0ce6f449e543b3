/*
 * Queues each requested remove, add, move and change, then starts them in phases with
 * ViewPropertyAnimators when runPendingAnimations is called. Each started holder joins mRunning
 * and leaves it when its animator ends or is cancelled. At that exit the view is reset and the
 * per-holder finish is dispatched, and once nothing is pending or running the overall finish
 * follows. endAnimation settles a single holder at once, whether queued or running, and every
 * animate method calls it first so a holder never sits in two queues.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator of the widget set: removed items fade out, then the others move into place and
 * changed items cross-fade, then added items fade in. Subclasses choose the move and change
 * interpolators and whether a change cross-fades.
 */
public class HwDefaultItemAnimator extends SimpleItemAnimator {
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();

    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();

    private final List<Move> mPendingMoves = new ArrayList<>();

    private final List<Change> mPendingChanges = new ArrayList<>();

    /**
     * Holders whose animation has started and not ended yet.
     */
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    /**
     * A queued move: the holder is already offset by minus these deltas and glides back to
     * translation 0.
     */
    private static class Move {
        private final RecyclerView.ViewHolder mHolder;
        private final int mDeltaX;
        private final int mDeltaY;

        Move(RecyclerView.ViewHolder holder, int deltaX, int deltaY) {
            mHolder = holder;
            mDeltaX = deltaX;
            mDeltaY = deltaY;
        }
    }

    /**
     * The holders are not final because endAnimation clears the side it settles; the change is
     * dropped once both are null.
     */
    private static class Change {
        private RecyclerView.ViewHolder mOldHolder;
        private RecyclerView.ViewHolder mNewHolder;
        private final int mDeltaX;
        private final int mDeltaY;

        Change(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int deltaX, int deltaY) {
            mOldHolder = oldHolder;
            mNewHolder = newHolder;
            mDeltaX = deltaX;
            mDeltaY = deltaY;
        }
    }

    /**
     * @return interpolator of item moves, null for the default
     */
    protected Interpolator getMoveAnimatorInterpolator() {
        return null;
    }

    /**
     * @return interpolator of item changes, null for the default
     */
    protected Interpolator getChangeAnimatorInterpolator() {
        return null;
    }

    /**
     * @return true when the old and new views of a change cross-fade
     */
    protected boolean isNeedAlphaTransitionWhenChange() {
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Any earlier animation is settled first so the holder isn't queued twice. Returning true
        // makes RecyclerView call runPendingAnimations.
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The view is hidden now so the new row doesn't show before its fade-in starts.
        holder.itemView.setAlpha(0f);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The start includes any leftover offset from an interrupted move, read before
        // endAnimation resets it. For example, fromY 100 with translationY -20 gives startY 80,
        // and toY 200 then gives deltaY 120.
        int startX = fromX + (int) view.getTranslationX();
        int startY = fromY + (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - startX;
        int deltaY = toY - startY;
        // With nothing to move, the move finishes at once and false is returned, so no pending run
        // is needed.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is laid out at its new place; the negative offset keeps it drawn at the old one
        // until startMove slides it to 0.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        mPendingMoves.add(new Move(holder, deltaX, deltaY));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
            int fromX, int fromY, int toX, int toY) {
        // When both sides are the same holder, as canReuseUpdatedViewHolder can cause, the change
        // is animated as a plain move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // These values are saved across endAnimation, which can reset them, and restored so the
        // old view continues from where it showed.
        float translationX = oldHolder.itemView.getTranslationX();
        float translationY = oldHolder.itemView.getTranslationY();
        float alpha = oldHolder.itemView.getAlpha();
        endAnimation(oldHolder);
        oldHolder.itemView.setTranslationX(translationX);
        oldHolder.itemView.setTranslationY(translationY);
        oldHolder.itemView.setAlpha(alpha);
        // The delta is the new position minus where the old view shows: fromX 0, toX 50 and
        // translationX 10 give 40.
        int deltaX = (int) (toX - fromX - translationX);
        int deltaY = (int) (toY - fromY - translationY);
        if (newHolder != null) {
            endAnimation(newHolder);
            // The new view starts over the old one, hidden when cross-fading, and slides in
            // together with it.
            newHolder.itemView.setTranslationX(-deltaX);
            newHolder.itemView.setTranslationY(-deltaY);
            if (isNeedAlphaTransitionWhenChange()) {
                newHolder.itemView.setAlpha(0f);
            }
        }
        mPendingChanges.add(new Change(oldHolder, newHolder, deltaX, deltaY));
        return true;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        // Any payload lets RecyclerView rebind the same holder, which turns the change into a move
        // instead of a cross-fade.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    @Override
    public void runPendingAnimations() {
        // These flags are read before the queues are cleared, because the delays below depend on
        // them.
        boolean hasRemovals = !mPendingRemovals.isEmpty();
        boolean hasMovesOrChanges = !mPendingMoves.isEmpty() || !mPendingChanges.isEmpty();
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            startRemove(holder);
        }
        mPendingRemovals.clear();
        // Moves and changes wait for removals, and adds wait for both. With durations of remove
        // 120, move 250 and change 250, moves start at 120 ms and adds at 370 ms.
        long moveDelay = hasRemovals ? getRemoveDuration() : 0;
        for (Move move : mPendingMoves) {
            startMove(move, moveDelay);
        }
        mPendingMoves.clear();
        for (Change change : mPendingChanges) {
            startChange(change, moveDelay);
        }
        mPendingChanges.clear();
        long addDelay = moveDelay + (hasMovesOrChanges ? Math.max(getMoveDuration(), getChangeDuration()) : 0);
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            startAdd(holder, addDelay);
        }
        mPendingAdditions.clear();
    }

    private void startRemove(final RecyclerView.ViewHolder holder) {
        mRunning.add(holder);
        final View view = holder.itemView;
        run(view.animate().alpha(0f).setDuration(getRemoveDuration()), holder, new Runnable() {
            @Override
            public void run() {
                // Alpha is restored to 1 so the view isn't invisible when reused.
                view.setAlpha(1f);
                dispatchRemoveFinished(holder);
            }
        });
        dispatchRemoveStarting(holder);
    }

    private void startAdd(final RecyclerView.ViewHolder holder, long delay) {
        mRunning.add(holder);
        final View view = holder.itemView;
        run(view.animate().alpha(1f).setDuration(getAddDuration()).setStartDelay(delay), holder, new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
                dispatchAddFinished(holder);
            }
        });
        dispatchAddStarting(holder);
    }

    private void startMove(final Move move, long delay) {
        final RecyclerView.ViewHolder holder = move.mHolder;
        mRunning.add(holder);
        final View view = holder.itemView;
        ViewPropertyAnimator animator = view.animate().translationX(0f).translationY(0f)
                .setDuration(getMoveDuration()).setStartDelay(delay);
        if (getMoveAnimatorInterpolator() != null) {
            animator.setInterpolator(getMoveAnimatorInterpolator());
        }
        run(animator, holder, new Runnable() {
            @Override
            public void run() {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                dispatchMoveFinished(holder);
            }
        });
        dispatchMoveStarting(holder);
    }

    private void startChange(final Change change, long delay) {
        // Either side may have been cleared by endAnimation while the change was queued.
        if (change.mOldHolder != null) {
            final RecyclerView.ViewHolder oldHolder = change.mOldHolder;
            final View oldView = oldHolder.itemView;
            mRunning.add(oldHolder);
            // The old view slides by the deltas toward the new place and, when cross-fading, also
            // fades out.
            ViewPropertyAnimator animator = oldView.animate().translationX(change.mDeltaX)
                    .translationY(change.mDeltaY).setDuration(getChangeDuration()).setStartDelay(delay);
            if (isNeedAlphaTransitionWhenChange()) {
                animator.alpha(0f);
            }
            startChangeHalf(animator, oldHolder, true, new Runnable() {
                @Override
                public void run() {
                    oldView.setAlpha(1f);
                    oldView.setTranslationX(0f);
                    oldView.setTranslationY(0f);
                }
            });
        }
        if (change.mNewHolder != null) {
            final RecyclerView.ViewHolder newHolder = change.mNewHolder;
            final View newView = newHolder.itemView;
            mRunning.add(newHolder);
            // The new view always animates alpha to 1. Without a cross-fade it was never hidden,
            // so only the slide shows.
            ViewPropertyAnimator animator = newView.animate().translationX(0f).translationY(0f).alpha(1f)
                    .setDuration(getChangeDuration()).setStartDelay(delay);
            startChangeHalf(animator, newHolder, false, new Runnable() {
                @Override
                public void run() {
                    newView.setAlpha(1f);
                    newView.setTranslationX(0f);
                    newView.setTranslationY(0f);
                }
            });
        }
    }

    private void startChangeHalf(ViewPropertyAnimator animator, final RecyclerView.ViewHolder holder,
            final boolean isOldItem, final Runnable reset) {
        if (getChangeAnimatorInterpolator() != null) {
            animator.setInterpolator(getChangeAnimatorInterpolator());
        }
        run(animator, holder, new Runnable() {
            @Override
            public void run() {
                reset.run();
                dispatchChangeFinished(holder, isOldItem);
            }
        });
        dispatchChangeStarting(holder, isOldItem);
    }

    /**
     * Starts the animator; when it ends or is cancelled the view is reset and the end dispatched.
     */
    private void run(final ViewPropertyAnimator animator, final RecyclerView.ViewHolder holder,
            final Runnable onEnd) {
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A view's animate() returns one shared animator, so the listener is removed
                // before a later animation on the same view could fire it.
                animator.setListener(null);
                // remove returns true only at the first end for this holder, so the reset and the
                // per-holder dispatch run once; endAnimation's cancel also arrives here.
                if (mRunning.remove(holder)) {
                    onEnd.run();
                }
                dispatchFinishedWhenDone();
            }
        }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Cancelling a running animation ends it through the listener in run, which resets the
        // view and dispatches its finish.
        view.animate().cancel();
        // The loop runs backwards so removing by index doesn't skip entries.
        for (int i = mPendingMoves.size() - 1; i >= 0; i--) {
            if (mPendingMoves.get(i).mHolder == holder) {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                mPendingMoves.remove(i);
                dispatchMoveFinished(holder);
            }
        }
        for (int i = mPendingChanges.size() - 1; i >= 0; i--) {
            Change change = mPendingChanges.get(i);
            if (change.mOldHolder == holder || change.mNewHolder == holder) {
                boolean isOldItem = change.mOldHolder == holder;
                if (isOldItem) {
                    change.mOldHolder = null;
                } else {
                    change.mNewHolder = null;
                }
                // The settled side is left at its end state: opaque and at translation 0.
                view.setAlpha(1f);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                dispatchChangeFinished(holder, isOldItem);
                if (change.mOldHolder == null && change.mNewHolder == null) {
                    mPendingChanges.remove(i);
                }
            }
        }
        if (mPendingRemovals.remove(holder)) {
            view.setAlpha(1f);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            view.setAlpha(1f);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // The lists are copied first because endAnimation edits them. Change sides that were
        // cleared come in as null and are skipped.
        List<RecyclerView.ViewHolder> holders = new ArrayList<>(mPendingRemovals);
        holders.addAll(mPendingAdditions);
        for (Move move : mPendingMoves) {
            holders.add(move.mHolder);
        }
        for (Change change : mPendingChanges) {
            holders.add(change.mOldHolder);
            holders.add(change.mNewHolder);
        }
        holders.addAll(mRunning);
        for (RecyclerView.ViewHolder holder : holders) {
            if (holder != null) {
                endAnimation(holder);
            }
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty() || !mPendingMoves.isEmpty()
                || !mPendingChanges.isEmpty() || !mRunning.isEmpty();
    }

    /**
     * The overall finish is dispatched only once every queue and mRunning are empty.
     */
    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
