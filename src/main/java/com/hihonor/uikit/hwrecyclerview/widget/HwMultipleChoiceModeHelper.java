/*
 * Keeps per-item checked state for an HwRecyclerView in the scroll (2) and multi (3) choice modes.
 * State is held in a position-keyed SparseBooleanArray and, for adapters with stable ids, an
 * id-to-last-position map that an AdapterDataObserver uses to find items again after data changes.
 * Touch input takes three routes: a drag that toggles rows whose checkbox lies under the finger
 * (enterMultiSelectModeIfNeeded, then clickItemIfNeeded, then resetScrollSelectStatus), long press
 * or stylus press that starts an ActionMode, and a compound-event listener that checks a range
 * from an anchor or a single item. MultiChoiceModeWrapper forwards ActionMode callbacks to the
 * client listener and finishes the mode when the checked count drops to zero. SavedState writes
 * the maps, count, action-mode flag and range ends to a Parcel and reads them back in the same
 * order.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwunifiedinteract.widget.HwCompoundEventDetector;

import java.util.HashSet;
import java.util.Stack;

class HwMultipleChoiceModeHelper {
    private static final String TAG = "HwMultipleChoiceHelper";

    /**
     * Choice-mode values compared against mChoiceMode; any other value set through setChoiceMode
     * skips both setup branches there, so it allocates no state and changes no observer.
     */
    private static final int TYPE_SELECT_NONE = 0;

    private static final int TYPE_SELECT_SCROLL = 2;

    private static final int TYPE_SELECT_MULTI = 3;

    /**
     * Gates onDiscrete; while false a discrete selection event is reported as not handled.
     */
    private boolean mIsMultiChoiceEnable = true;

    /**
     * Gates onContinuous in the same way for range selection events.
     */
    private boolean mIsMultiChoiceContinuousEnable = true;

    private int mChoiceMode;

    /**
     * Observer that keeps {@link #mCheckedIdStates} in sync with adapter data changes.
     */
    private HwAdapterDataObserver mDataSetObserver;

    /**
     * True from enterMultiSelectModeIfNeeded until resetScrollSelectStatus; while set,
     * getCheckedStateForMultiSelect forces every click to mIsScrollCheckState instead of toggling.
     */
    private boolean mIsInScrollSelecting;

    /**
     * Allocated lazily in setChoiceMode; performItemClick and setItemChecked use it without a null
     * check, so the scroll or multi mode must be set before they run in those modes.
     */
    private SparseBooleanArray mCheckStates;

    private MultiChoiceModeWrapper mMultiChoiceModeCallback;

    /**
     * Stable id mapped to the Integer position where the item was last checked; only created when
     * the adapter reports stable ids.
     */
    private LongSparseArray mCheckedIdStates;

    /**
     * Non-null while the multi-choice ActionMode runs; setChoiceMode, setAdapter and the wrapper's
     * onDestroyActionMode set it back to null.
     */
    private ActionMode mChoiceActionMode;

    private HwRecyclerView mHwRecyclerView;

    /**
     * Kept incrementally: each path changes it by one only when a put actually flips an item's
     * state.
     */
    private int mCheckedItemCount;

    /**
     * Set by onContinuous and onDiscrete, then read and cleared by isInExtendMultipleChoiceMode.
     */
    private boolean mIsSelectContinuous;

    private boolean mIsSelectDiscrete;

    private HwCompoundEventDetector.OnMultiSelectListener mOnMultiSelectListener;

    /**
     * Range anchor and range end for continuous selection; -1 means unset.
     */
    private int mShiftPositionFirst = -1;

    private int mShiftPositionSecond = -1;

    /**
     * Depth and per-level child indexes of the path from a row view to the checkbox hit on the
     * last down event, capped at 20 levels by the array length; moves reuse this path instead of
     * searching again.
     */
    private int mLevel = 0;

    private int[] mChildPositionOnLevel = new int[20];

    private boolean mIsWillCancelScrollSelect = false;

    /**
     * The state the first dragged item ended with; applied to every later item in the same drag.
     */
    private boolean mIsScrollCheckState = true;

    /**
     * Layout positions already clicked during the current drag, so repeated move events over one
     * row click it only once.
     */
    private HashSet mCheckedIdOnMove = new HashSet(10);

    HwMultipleChoiceModeHelper(HwRecyclerView hwRecyclerView) {
        mHwRecyclerView = hwRecyclerView;
    }

    /**
     * Starts a drag selection when the down point lies on a row's checkbox. performItemClick runs
     * before mIsInScrollSelecting is set, so the first row toggles normally, and its new state
     * becomes the value for the rest of the drag. The set is cleared after the click, so a later
     * move back over the first row clicks it again with the same state, which changes neither
     * state nor count.
     */
    void enterMultiSelectModeIfNeeded(float x, float y) {
        Adapter adapter = mHwRecyclerView.getAdapter();
        View child = checkValidView(x, y, true);
        if (child == null || adapter == null) {
            return;
        }
        int itemPos = mHwRecyclerView.getChildLayoutPosition(child);
        performItemClick(child, itemPos, adapter.getItemId(itemPos));
        mIsScrollCheckState = isItemChecked(itemPos);
        mIsInScrollSelecting = true;
        mCheckedIdOnMove.clear();
    }

    /**
     * method for auto scroll select
     *
     * @param isDown true for down event, false for move
     */
    void clickItemIfNeeded(float x, float y, boolean isDown) {
        Adapter adapter = mHwRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // isDown picks the hit test: a down event searches the row's view tree, a move reuses the
        // path found on the down event.
        View child = checkValidView(x, y, isDown);
        if (child == null) {
            return;
        }

        int itemPos = mHwRecyclerView.getChildLayoutPosition(child);
        if (mCheckedIdOnMove.contains(itemPos)) {
            return;
        }
        performItemClick(child, itemPos, adapter.getItemId(itemPos));
        mCheckedIdOnMove.add(itemPos);
    }

    /**
     * Returns the row under the point only when it has a layout position and the x coordinate
     * falls inside its checkbox; y is used only to find the row.
     */
    private View checkValidView(float x, float y, boolean isDown) {
        View child = mHwRecyclerView.findChildViewUnder(x, y);
        if (child == null) {
            return null;
        }

        HnLogger.debug(TAG, "selecting view = " + child + " position is " + mHwRecyclerView.getChildLayoutPosition(child) + " x = " + x + " y = " + y);

        // A negative layout position, such as RecyclerView.NO_POSITION, cannot key the state
        // arrays, so the row is rejected.
        if (mHwRecyclerView.getChildLayoutPosition(child) < 0) {
            HnLogger.warning(TAG, "selecting view = " + child + " position is -1");
            return null;
        }

        // click the cardview or the blank area in the card, not the Checkbox
        if (!findCheckableView(child, (int) x, isDown)) {
            HnLogger.info(TAG, "can not find checkable view");
            return null;
        }

        return child;
    }

    /**
     * Query whether the item at the specified position is in checked status.
     *
     * @param position Finds a item checked status for a particular position in the adapter
     * @return Returns true if item is checked otherwise false.
     */
    boolean isItemChecked(int position) {
        // In the none mode this reports false even if mCheckStates still holds entries from an
        // earlier mode.
        if ((mChoiceMode == TYPE_SELECT_SCROLL || mChoiceMode == TYPE_SELECT_MULTI) && mCheckStates != null) {
            return mCheckStates.get(position);
        }
        return false;
    }

    /**
     * Reports the item as unchecked to the client; the wrapper then sees a zero count and finishes
     * the ActionMode.
     */
    private void itemStateChange(long id, int position) {
        if (mChoiceActionMode == null || mMultiChoiceModeCallback == null) {
            return;
        }
        mMultiChoiceModeCallback.onItemCheckedStateChanged(mChoiceActionMode, position, id, false);
    }

    int getCheckedItemCount() {
        return mCheckedItemCount;
    }

    /**
     * Read-and-clear: returns true once after each continuous or discrete selection, then false
     * until the next one.
     */
    boolean isInExtendMultipleChoiceMode() {
        if (mIsSelectContinuous || mIsSelectDiscrete) {
            mIsSelectContinuous = false;
            mIsSelectDiscrete = false;
            return true;
        }
        return false;
    }

    /**
     * A running ActionMode is finished and dropped before the new mode sets up state. The id map
     * is created only if an adapter with stable ids is attached now; setAdapter covers an adapter
     * attached later. Scroll mode turns long press off, with the line after enabling it overriding
     * the default, and registers the data observer if none exists; multi mode registers its
     * observer later, in onCreateActionMode.
     */
    void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        if (mChoiceActionMode != null) {
            mChoiceActionMode.finish();
            clearShiftPositions();
            mChoiceActionMode = null;
        }
        Adapter adapter = mHwRecyclerView.getAdapter();
        if (mChoiceMode == TYPE_SELECT_MULTI || mChoiceMode == TYPE_SELECT_SCROLL) {
            if (mCheckStates == null) {
                mCheckStates = new SparseBooleanArray();
            }
            if (mCheckedIdStates == null && adapter != null && adapter.hasStableIds()) {
                mCheckedIdStates = new LongSparseArray();
            }
            clearChoices();

            // enabled longpress in default mode
            mHwRecyclerView.setDetectoredLongpressEnabled(true);
            if (mChoiceMode == TYPE_SELECT_SCROLL) {
                mHwRecyclerView.setDetectoredLongpressEnabled(false);
                if (mDataSetObserver == null && adapter != null) {
                    registerAdapterDataObserver(adapter);
                }
            }
        }
        // Leaving the choice modes removes the observer, since no ids need reconciling.
        if (mChoiceMode == TYPE_SELECT_NONE) {
            // enabled longpress in default mode
            mHwRecyclerView.setDetectoredLongpressEnabled(true);
            if (mDataSetObserver != null && adapter != null) {
                adapter.unregisterAdapterDataObserver(mDataSetObserver);
                mDataSetObserver = null;
            }
        }
    }

    int getChoiceMode() {
        return mChoiceMode;
    }

    /**
     * The wrapper object is created once and only its target is replaced, so a running ActionMode
     * keeps the same callback.
     */
    void setMultiChoiceModeListener(HwRecyclerView.MultiChoiceModeListener listener) {
        if (mMultiChoiceModeCallback == null) {
            mMultiChoiceModeCallback = new MultiChoiceModeWrapper();
        }
        mMultiChoiceModeCallback.setWrapped(listener);
    }

    /**
     * Positions from the previous adapter mean nothing for the new one, so choices are cleared and
     * any ActionMode is finished. The id map and observer are set up only for a non-none mode and
     * a stable-id adapter, and here only scroll mode registers the observer.
     */
    void setAdapter(Adapter adapter) {
        if (adapter != null && mChoiceMode != TYPE_SELECT_NONE && adapter.hasStableIds()) {
            if (mCheckedIdStates == null) {
                mCheckedIdStates = new LongSparseArray();
            }
            if (mChoiceMode == TYPE_SELECT_SCROLL) {
                registerAdapterDataObserver(adapter);
            }
        }

        clearChoices();
        // Finish any running action mode
        if (mChoiceActionMode != null) {
            mChoiceActionMode.finish();
            mChoiceActionMode = null;
        }
    }

    /**
     * Returns false and leaves mDataSetObserver unchanged when the adapter has no stable ids,
     * since reconciliation matches items by id.
     */
    boolean registerAdapterDataObserver(Adapter adapter) {
        if (adapter == null || !adapter.hasStableIds()) {
            return false;
        }
        HnLogger.info(TAG, "registerAdapterDataObserver(mDataSetObserver)");
        mDataSetObserver = new HwAdapterDataObserver();
        adapter.registerAdapterDataObserver(mDataSetObserver);
        return true;
    }

    /**
     * Empties both maps and zeroes the count; it neither finishes the ActionMode nor refreshes
     * visible views.
     */
    void clearChoices() {
        if (mCheckStates != null) {
            mCheckStates.clear();
        }
        if (mCheckedIdStates != null) {
            mCheckedIdStates.clear();
        }

        mCheckedItemCount = 0;
    }

    /**
     * Returns null for foreign state, and the caller then gets no super state. A null saved map
     * keeps the current one. The ActionMode is restarted only in multi mode with a callback set,
     * and requestLayout lets rebinding apply the restored states to views.
     */
    Parcelable onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            return null;
        }

        SavedState ss = (SavedState) state;

        if (ss.mCheckState != null) {
            mCheckStates = ss.mCheckState;
        }

        if (ss.mCheckIdState != null) {
            mCheckedIdStates = ss.mCheckIdState;
        }
        mCheckedItemCount = ss.mCheckedItemCounts;

        if (ss.mIsInActionMode && mChoiceMode == TYPE_SELECT_MULTI && mMultiChoiceModeCallback != null) {
            mChoiceActionMode = mHwRecyclerView.startActionMode(mMultiChoiceModeCallback);
        }

        mShiftPositionFirst = ss.mShiftPositionFirst;
        mShiftPositionSecond = ss.mShiftPositionSecond;

        mHwRecyclerView.requestLayout();

        return ss.getSuperState();
    }

    /**
     * The id map is copied entry by entry into a new array, so later changes to mCheckedIdStates
     * do not reach the saved state. The action-mode flag is true only in multi mode with a running
     * mode.
     */
    SavedState onSaveInstanceState(Parcelable superState) {
        SavedState ss = new SavedState(superState);

        ss.mIsInActionMode = mChoiceMode == TYPE_SELECT_MULTI && mChoiceActionMode != null;
        if (mCheckStates != null) {
            ss.mCheckState = mCheckStates.clone();
        }
        if (mCheckedIdStates != null) {
            LongSparseArray checkIdState = new LongSparseArray();
            final int count = mCheckedIdStates.size();
            for (int i = 0; i < count; i++) {
                checkIdState.put(mCheckedIdStates.keyAt(i), (Integer) mCheckedIdStates.valueAt(i));
            }
            ss.mCheckIdState = checkIdState;
        }
        ss.mCheckedItemCounts = mCheckedItemCount;
        ss.mShiftPositionFirst = mShiftPositionFirst;
        ss.mShiftPositionSecond = mShiftPositionSecond;
        return ss;
    }

    /**
     * Unchecks every position held in mCheckStates. The size is read once, which holds because
     * putting false on an existing key does not change the array size. Each uncheck can notify the
     * client, and the last one can finish the ActionMode through the wrapper.
     */
    void changeItemStatus() {
        if (mCheckStates == null) {
            return;
        }
        int count = mCheckStates.size();
        for (int index = 0; index < count; ++index) {
            setItemChecked(mCheckStates.keyAt(index), false);
        }
    }

    /**
     * Programmatic check or uncheck. Checking in multi mode with no running ActionMode starts one
     * first, but only if a client listener is wrapped. The position becomes the new range anchor
     * with no end. The count and requestLayout change only when the state flips, while the client
     * is notified on every call during an ActionMode.
     */
    void setItemChecked(int position, boolean value) {
        Adapter adapter = mHwRecyclerView.getAdapter();

        if (adapter == null) {
            return;
        }

        // not support for TYPE_SELECT_NONE
        if (mChoiceMode == TYPE_SELECT_NONE) {
            return;
        }

        // start action mode
        if (value && mChoiceMode == TYPE_SELECT_MULTI && mChoiceActionMode == null && mMultiChoiceModeCallback != null
                && mMultiChoiceModeCallback.mWrapped != null) {
            mChoiceActionMode = mHwRecyclerView.startActionMode(mMultiChoiceModeCallback);
        }

        if (mChoiceMode == TYPE_SELECT_SCROLL || mChoiceMode == TYPE_SELECT_MULTI) {
            updateShiftPositions(position);
            boolean itemCheckChanged = mCheckStates.get(position) != value;
            mCheckStates.put(position, value);
            // update checked ids status
            updateCheckedItemStatus(value, adapter, position);
            // dont update count when item status never changed
            if (itemCheckChanged) {
                mCheckedItemCount = value ? (mCheckedItemCount + 1) : (mCheckedItemCount - 1);
            }
            if (mChoiceMode == TYPE_SELECT_MULTI && mChoiceActionMode != null) {
                long id = adapter.getItemId(position);
                mMultiChoiceModeCallback.onItemCheckedStateChanged(mChoiceActionMode, position, id, value);
            }

            if (itemCheckChanged) {
                mHwRecyclerView.requestLayout();
            }
        }
    }

    /**
     * The position is stored as the value so confirmCheckedPositionsById can start its search
     * there after data changes.
     */
    private void updateCheckedItemStatus(boolean value, Adapter adapter, int position) {
        // update checked ids status
        if (mCheckedIdStates != null && adapter.hasStableIds()) {
            if (value) {
                mCheckedIdStates.put(adapter.getItemId(position), position);
            } else {
                mCheckedIdStates.delete(adapter.getItemId(position));
            }
        }
    }

    /**
     * Checks or unchecks every position between anchor and end inclusive. When unchecking, the
     * anchor itself is skipped so it stays checked. For example, anchor 5, end 8, false unchecks
     * 6, 7 and 8. Both ends are restored after the loop because this class's setItemChecked calls
     * updateShiftPositions, which would otherwise leave the range moved.
     */
    void setItemsChecked(boolean value) {
        int[] mMinAndMaxPositions = getMinAndMaxPositions();
        int tempFirstLocation = mShiftPositionFirst;
        int tempLastLocation = mShiftPositionSecond;
        for (int index = mMinAndMaxPositions[0]; index <= mMinAndMaxPositions[1]; ++index) {
            if (index == tempFirstLocation && !value) {
                continue;
            }
            mHwRecyclerView.setItemChecked(index, value);
        }
        mShiftPositionFirst = tempFirstLocation;
        mShiftPositionSecond = tempLastLocation;
    }

    /**
     * Orders the two range ends, for example first 8 and second 3 give [3, 8].
     */
    private int[] getMinAndMaxPositions() {
        int[] mMinAndMax = new int[2];
        if (mShiftPositionFirst <= mShiftPositionSecond) {
            mMinAndMax[0] = mShiftPositionFirst;
            mMinAndMax[1] = mShiftPositionSecond;
        } else {
            mMinAndMax[0] = mShiftPositionSecond;
            mMinAndMax[1] = mShiftPositionFirst;
        }

        return mMinAndMax;
    }

    /**
     * Sets the first shift position and resets the second one.
     *
     * @param position the position of item.
     */
    private void updateShiftPositions(int position) {
        mShiftPositionFirst = position;
        mShiftPositionSecond = -1;
    }

    private void clearShiftPositions() {
        mShiftPositionFirst = -1;
        mShiftPositionSecond = -1;
    }

    /**
     * Handles a row click in scroll mode, or in multi mode while an ActionMode runs; otherwise it
     * returns false so the caller treats it as a normal click. The new state is the toggle of the
     * old one, or the drag's fixed state while scroll selecting. With an ActionMode the client is
     * notified and the click counts as handled. Without one, the item click listener is called and
     * an accessibility click event is sent. Visible views refresh only when the state actually
     * changed.
     */
    boolean performItemClick(View view, int position, long id) {
        Adapter adapter = mHwRecyclerView.getAdapter();

        if (adapter == null) {
            return false;
        }

        if (mChoiceMode != TYPE_SELECT_SCROLL && (mChoiceMode != TYPE_SELECT_MULTI || mChoiceActionMode == null)) {
            return false;
        }

        updateShiftPositions(position);

        boolean oldChecked = mCheckStates.get(position, false);
        boolean checked = getCheckedStateForMultiSelect(!oldChecked);
        mCheckStates.put(position, checked);
        updateCheckedItemStatus(checked, adapter, position);
        // dont update count when item status never changed
        boolean checkedStateChanged = oldChecked != checked;
        if (checkedStateChanged) {
            mCheckedItemCount = checked ? (mCheckedItemCount + 1) : (mCheckedItemCount - 1);
        }

        boolean handled;
        boolean dispatchItemClick = false;
        if (mChoiceActionMode != null) {
            mMultiChoiceModeCallback.onItemCheckedStateChanged(mChoiceActionMode, position, id, checked);
            handled = true;
        } else {
            handled = false;
            dispatchItemClick = true;
        }

        if (checkedStateChanged) {
            updateOnScreenCheckedViews();
        }

        if (dispatchItemClick) {
            HwRecyclerView.OnItemClickListener onItemClickListener = mHwRecyclerView.getOnItemClickListener();
            if (onItemClickListener != null) {
                handled = onItemClickListener.onItemClick(view, position, view.getId()) | handled;
            }
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
        return handled;
    }

    /**
     * Pushes stored states onto the visible rows: Checkable rows are checked, others use the
     * activated state so their selectors can show selection.
     */
    private void updateOnScreenCheckedViews() {
        int count = mHwRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mHwRecyclerView.getChildAt(i);
            if (child == null) {
                continue;
            }

            ViewHolder viewHolder = mHwRecyclerView.getChildViewHolder(child);
            if (viewHolder == null) {
                continue;
            }
            final int position = viewHolder.getAdapterPosition();
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(mCheckStates.get(position));
            } else {
                child.setActivated(mCheckStates.get(position));
            }
        }
    }

    private boolean findCheckableView(View view, int x, boolean isDown) {
        return (isDown && inCheckableViewOnDown(view, x)) || (!isDown && inCheckableViewOnMove(view, x));
    }

    /**
     * Full tree search; it also records the checkbox path for later move events.
     */
    private boolean inCheckableViewOnDown(View view, int x) {
        return view instanceof ViewGroup && searchCheckableView((ViewGroup) view, x);
    }

    /**
     * Follows the path recorded on the down event, so a move counts only when the same child slot
     * in this row is a CheckBox and x lies inside it. A row with a different structure yields null
     * or another view type and returns false.
     */
    private boolean inCheckableViewOnMove(View view, int x) {
        if (view instanceof ViewGroup) {
            View checkableView = getCheckableView(view);
            if (checkableView != null && checkableView instanceof CheckBox) {
                return inCheckBox(checkableView, x);
            }
        }

        return false;
    }

    /**
     * Path element 0 is the row itself, so the walk starts at index 1. For example, path 0,2,1
     * gives mLevel 3: child 2 of the row, then child 1 of that child. Returns null if an
     * intermediate view is not a ViewGroup.
     */
    private View getCheckableView(View view) {
        if (HnLogger.isDebug()) {
            String positions = "[";
            for (int i = 0; i < mLevel && i < mChildPositionOnLevel.length; i++) {
                positions += mChildPositionOnLevel[i] + ",";
            }
            positions += "]";
            HnLogger.debug(TAG, "Get checkable view mChildPositionOnLevel=" + positions);
        }
        if (mLevel <= 0) {
            return null;
        }
        View view1 = view;
        for (int i = 1; i < mLevel && i < mChildPositionOnLevel.length; i++) {
            if (view1 != null && view1 instanceof ViewGroup) {
                view1 = ((ViewGroup) view1).getChildAt(mChildPositionOnLevel[i]);
            } else {
                return null;
            }
        }
        return view1;
    }

    /**
     * Iterative depth-first search with an explicit stack, each entry carrying its depth and
     * comma-separated index path from the row (root path "0"). Each popped ViewGroup has its
     * children scanned in order. The first visible CheckBox is pushed, tested against x, and ends
     * the whole search whether or not x hits it. Other ViewGroups are pushed for later, so the
     * CheckBox ends up on top for checkStack. A group at depth 20 or deeper stops the search.
     */
    private boolean searchCheckableView(ViewGroup parentView, int x) {
        String logTag = "pop";
        Stack stack = new Stack();
        stack.push(new LeveledView(parentView, 0, "0"));
        HnLogger.debug(TAG, "push root:" + parentView);

        boolean isInCheckBox = false;
        while (!stack.empty()) {
            LeveledView out = (LeveledView) stack.pop();
            HnLogger.debug(TAG, logTag + ":" + out.toString());
            if (!(out.view instanceof ViewGroup)) {
                continue;
            }
            ViewGroup view = (ViewGroup) out.view;
            int level = out.level + 1;
            String path = out.path;
            if (level > mChildPositionOnLevel.length) {
                // find from level 1 to level 20. Beyond level 20, do not find
                break;
            }
            int index = 0;
            for (; index < view.getChildCount(); ++index) {
                View child = view.getChildAt(index);
                String childPath = path + "," + index;
                boolean isCheckBoxVisible = child instanceof CheckBox && child.getVisibility() == View.VISIBLE;
                boolean isViewGroup = child instanceof ViewGroup;
                if (isCheckBoxVisible || isViewGroup) {
                    HnLogger.debug(TAG, "push(" + childPath + ")" + child.toString());
                }
                if (isCheckBoxVisible) {
                    stack.push(new LeveledView(child, level, path + "," + index));
                    if (inCheckBox(child, x)) {
                        isInCheckBox = true;
                    }
                    break;
                }
                if (isViewGroup) {
                    stack.push(new LeveledView(child, level, childPath));
                }
            }
            if (index < view.getChildCount()) {
                // Found the checkbox.
                break;
            }
        }
        return checkStack(stack, isInCheckBox);
    }

    /**
     * Records the CheckBox path into mLevel and mChildPositionOnLevel only when x hit the box and
     * the top of the stack is that CheckBox. For example, path 0,1,3 gives mLevel 3 and positions
     * [0, 1, 3]. A path part that does not parse resets mLevel to 0 and returns false.
     */
    private boolean checkStack(Stack stack, boolean isInCheckBox) {
        if (!isInCheckBox || stack.isEmpty()) {
            return isInCheckBox && mLevel > 0;
        }

        if (!(((LeveledView) stack.peek()).view instanceof CheckBox)) {
            return isInCheckBox && mLevel > 0;
        }

        LeveledView lastOut = (LeveledView) stack.pop();
        if (lastOut.path == null || lastOut.path.isEmpty()) {
            return isInCheckBox && mLevel > 0;
        }

        String[] leveledPath = lastOut.path.split(",");
        HnLogger.debug(TAG, "The checkbox path is " + lastOut.path + ",length=" + leveledPath.length);
        boolean setPosition = leveledPath.length <= mChildPositionOnLevel.length;
        if (!setPosition) {
            return isInCheckBox && mLevel > 0;
        }
        mLevel = leveledPath.length;
        for (int i = 0; i < leveledPath.length; i++) {
            try {
                mChildPositionOnLevel[i] = Integer.parseInt(leveledPath[i]);
            } catch (NumberFormatException e) {
                HnLogger.error(TAG, "parse string to int error, leveledPath[i] = " + leveledPath[i]);
                mLevel = 0;
                return false;
            }
        }

        return isInCheckBox && mLevel > 0;
    }

    /**
     * x is relative to the RecyclerView, so the RecyclerView's screen x is added before comparing.
     * For example, the RecyclerView at screen x 100 and x 50 give 150, which is inside a box at
     * 140 of width 48 (strictly between 140 and 188). Only the horizontal span is tested.
     */
    private boolean inCheckBox(View value, int x) {
        final int[] loc = new int[2];
        final int[] viewLoc = new int[2];
        value.getLocationOnScreen(loc);
        mHwRecyclerView.getLocationOnScreen(viewLoc);

        final int touchX = x + viewLoc[0];
        HnLogger.debug(TAG, "inCheckBox CheckBox location=" + loc[0] + "," + (loc[0] + value.getWidth()));
        return touchX > loc[0] && touchX < loc[0] + value.getWidth();
    }

    /**
     * Treats a stylus button press like a long press on the row under it, and clears the pressed
     * states so the row does not stay highlighted. In scroll mode performLongPress returns false,
     * so only multi mode can return true here.
     */
    boolean performStylusButtonPressAction(MotionEvent event) {
        if (mChoiceMode == TYPE_SELECT_SCROLL || (mChoiceMode == TYPE_SELECT_MULTI && mChoiceActionMode == null)) {
            View child = mHwRecyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child != null && (performLongPress(mHwRecyclerView.getChildAdapterPosition(child)))) {
                mHwRecyclerView.setPressed(false);
                child.setPressed(false);
                return true;
            }
        }
        return false;
    }

    /**
     * In multi mode the long press is always consumed, even when an ActionMode already runs or
     * cannot start. The item is checked and haptic feedback given only when a new ActionMode
     * starts.
     */
    boolean performLongPress(int itemPosition) {
        if (mChoiceMode == TYPE_SELECT_MULTI) {
            if (mChoiceActionMode == null && mMultiChoiceModeCallback != null) {
                if ((mChoiceActionMode = mHwRecyclerView.startActionMode(mMultiChoiceModeCallback)) != null) {
                    mHwRecyclerView.setItemChecked(itemPosition, true);
                    mHwRecyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * In multi mode, applies stored states to visible rows at once. jumpDrawablesToCurrentState
     * skips the drawable transition, and Checkable rows already showing the right state are left
     * untouched. Returns true to report that this mode handled the change.
     */
    boolean skipItemAnimator() {
        if (mChoiceMode == TYPE_SELECT_MULTI && mCheckStates != null) {
            int childCount = mHwRecyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mHwRecyclerView.getChildAt(i);
                if (view == null) {
                    continue;
                }
                int position = mHwRecyclerView.getChildAdapterPosition(view);
                boolean value = mCheckStates.get(position);
                if (view instanceof Checkable) {
                    Checkable value0 = ((Checkable) view);
                    if (value0.isChecked() == value) {
                        continue;
                    }
                    value0.setChecked(value);
                } else {
                    view.setActivated(value);
                }

                view.jumpDrawablesToCurrentState();
            }
            return true;
        }
        return false;
    }

    /**
     * && binds tighter than ||, so states apply in multi mode only while an ActionMode runs, and
     * in scroll mode always.
     */
    void refreshState(View child, int position) {
        if (mChoiceMode == TYPE_SELECT_MULTI && mChoiceActionMode != null || mChoiceMode == TYPE_SELECT_SCROLL) {
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(mCheckStates.get(position));
            } else {
                child.setActivated(mCheckStates.get(position));
            }
        }
    }

    /**
     * Range selection during an ActionMode. When the end moves, the old range is first unchecked
     * except the anchor, then the new range is checked. For example, anchor 5, old end 8, new row
     * 3: positions 6 to 8 are unchecked, the end becomes 3, and 3 to 5 are checked. A repeat event
     * on the same end does nothing but still reports handled.
     */
    private boolean onContinuous(MotionEvent event) {
        if (!mIsMultiChoiceContinuousEnable) {
            return false;
        }
        View child = mHwRecyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null) {
            int position = mHwRecyclerView.getChildAdapterPosition(child);
            if (mChoiceMode == TYPE_SELECT_MULTI && mChoiceActionMode != null && position != RecyclerView.NO_POSITION) {
                if (mShiftPositionSecond != -1 && mShiftPositionSecond != position) {
                    setItemsChecked(false);
                }
                if (mShiftPositionSecond != position) {
                    mShiftPositionSecond = position;
                    setItemsChecked(true);
                }
                mIsSelectContinuous = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Applies only before an ActionMode exists; setItemChecked then starts the mode, provided a
     * client listener is set, and checks the row.
     */
    private boolean onDiscrete(MotionEvent event) {
        if (!mIsMultiChoiceEnable) {
            return false;
        }
        View child = mHwRecyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null) {
            int position = mHwRecyclerView.getChildAdapterPosition(child);
            if (mChoiceMode == TYPE_SELECT_MULTI && mChoiceActionMode == null && position != RecyclerView.NO_POSITION) {
                mHwRecyclerView.setItemChecked(position, true);
                mIsSelectDiscrete = true;
                return true;
            }
        }
        return false;
    }

    protected HwCompoundEventDetector.OnMultiSelectListener createOnMultiSelectListener() {
        return new HwCompoundEventDetector.OnMultiSelectListener() {
            @Override
            public boolean onSelectContinuous(boolean value, MotionEvent event) {
                return onContinuous(event);
            }

            @Override
            public boolean onSelectDiscrete(MotionEvent event) {
                return onDiscrete(event);
            }

            // Cancel events are never consumed.
            public boolean onCancel(MotionEvent event) {
                return false;
            }
        };
    }

    /**
     * Created on first request and cached, so callers always get the same listener.
     */
    HwCompoundEventDetector.OnMultiSelectListener getOnMultiSelectListener() {
        if (mOnMultiSelectListener == null) {
            mOnMultiSelectListener = createOnMultiSelectListener();
        }
        return mOnMultiSelectListener;
    }

    /**
     * Ends a drag; the next getCheckedStateForMultiSelect call toggles normally again.
     */
    void resetScrollSelectStatus() {
        mIsInScrollSelecting = false;
        mIsScrollCheckState = false;
        mCheckedIdOnMove.clear();
    }

    boolean isInScrollSelecting() {
        return mIsInScrollSelecting;
    }

    boolean getCheckedStateForMultiSelect(boolean checked) {
        return mIsInScrollSelecting ? mIsScrollCheckState : checked;
    }

    /**
     * Only modes with state and adapters with stable ids can be reconciled by id.
     */
    private void handleDataChanged() {
        Adapter adapter = mHwRecyclerView.getAdapter();

        if (mChoiceMode == TYPE_SELECT_NONE || adapter == null || !adapter.hasStableIds()) {
            return;
        }

        confirmCheckedPositionsById();
    }

    /**
     * Rebuilds mCheckStates from the id map, which is cleared even when it returns early. An id
     * still at its last position is kept there. Otherwise it is searched in the clamped window
     * [max(0, p-20), min(p+20, itemCount)), for example p 5 and 100 items give 0 to 24. An id not
     * found is dropped and the count lowered. The index is stepped back because deletion shifts
     * the next entry into this slot. Invalidating the ActionMode has the client prepare it again
     * for the new count.
     */
    private void confirmCheckedPositionsById() {
        mCheckStates.clear();
        boolean checkedStateChanged = false;
        Adapter adapter = mHwRecyclerView.getAdapter();
        if (adapter == null || mCheckedIdStates == null) {
            return;
        }
        for (int checkedIndex = 0; checkedIndex < mCheckedIdStates.size(); checkedIndex++) {
            long id = mCheckedIdStates.keyAt(checkedIndex);
            int lastPosition = (Integer) mCheckedIdStates.valueAt(checkedIndex);

            if (id != adapter.getItemId(lastPosition)) {
                // The window is limited to 20 positions each side of the last known position, so
                // an item moved farther than that is treated as removed.
                final int start = Math.max(0, lastPosition - 20);
                final int end = Math.min(lastPosition + 20, adapter.getItemCount());
                boolean found = isFound(adapter, checkedIndex, id, start, end);
                if (!found) {
                    mCheckedIdStates.delete(id);
                    checkedIndex--;
                    mCheckedItemCount--;
                    checkedStateChanged = true;
                    if (mCheckedItemCount == 0) {
                        // Notifies only when the last checked item disappears, which lets the
                        // wrapper finish the mode.
                        itemStateChange(id, lastPosition);
                    }
                }
            } else {
                mCheckStates.put(lastPosition, true);
            }
        }

        if (checkedStateChanged && mChoiceActionMode != null) {
            mChoiceActionMode.invalidate();
        }
    }

    /**
     * On a match, marks the new position checked and stores it as the id's last position for the
     * next change.
     */
    private boolean isFound(Adapter adapter, int checkedIndex, long id, int start, int end) {
        for (int i = start; i < end; i++) {
            if (id == adapter.getItemId(i)) {
                mCheckStates.put(i, true);
                mCheckedIdStates.setValueAt(checkedIndex, i);
                return true;
            }
        }
        return false;
    }

    /**
     * Each data change is reconciled by id before the base callback runs.
     */
    private class HwAdapterDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            handleDataChanged();
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            handleDataChanged();
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            handleDataChanged();
            super.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            handleDataChanged();
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            handleDataChanged();
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            handleDataChanged();
            super.onItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * A search node: the view, its depth below the row, and the comma-separated child-index path
     * from the row.
     */
    private static class LeveledView {
        public View view;

        public int level;
        public String path;

        LeveledView(View view, int level, String path) {
            this.view = view;
            this.level = level;
            this.path = path;
        }

        @Override
        public String toString() {
            return "(" + this.path + "):" + this.view;
        }
    }

    /**
     * Wraps the client listener so this class can react around its callbacks; each method
     * tolerates a missing client.
     */
    class MultiChoiceModeWrapper implements HwRecyclerView.MultiChoiceModeListener {
        private HwRecyclerView.MultiChoiceModeListener mWrapped;

        public boolean hasWrappedCallback() {
            return mWrapped != null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Only a successful client create takes effect: long press is turned off, since the
            // mode is already active, and a stable-id adapter gets an observer so checked items
            // follow data changes during the mode.
            if (mWrapped != null && mWrapped.onCreateActionMode(mode, menu)) {
                // Disable longpress while the action mode is shown
                mHwRecyclerView.setDetectoredLongpressEnabled(false);
                Adapter adapter = mHwRecyclerView.getAdapter();
                if (adapter != null && adapter.hasStableIds()) {
                    mDataSetObserver = new HwAdapterDataObserver();
                    adapter.registerAdapterDataObserver(mDataSetObserver);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The client hears of the end first. The field is then cleared so later checks do not
            // notify a dead mode, choices are cleared and relaid out to uncheck views, the
            // observer is removed, and long press is re-enabled.
            if (mWrapped != null) {
                mWrapped.onDestroyActionMode(mode);
            }
            mChoiceActionMode = null;
            mHwRecyclerView.clearChoices();
            mHwRecyclerView.requestLayout();
            Adapter adapter = mHwRecyclerView.getAdapter();
            if (adapter != null && mDataSetObserver != null) {
                adapter.unregisterAdapterDataObserver(mDataSetObserver);
                mDataSetObserver = null;
            }
            // enabled longpress for the next ActionMode
            mHwRecyclerView.setDetectoredLongpressEnabled(true);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (mWrapped == null) {
                return false;
            }
            return mWrapped.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (mWrapped != null) {
                return mWrapped.onActionItemClicked(mode, item);
            } else {
                return false;
            }
        }

        /**
         * Callers update the checked count before notifying, so a zero here means the last item
         * was just unchecked. The mode then finishes and the range anchor is reset.
         */
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (mWrapped == null || mode == null) {
                return;
            }
            mWrapped.onItemCheckedStateChanged(mode, position, id, checked);
            // If there are no items selected we no longer need the selection mode.
            if (getCheckedItemCount() == 0) {
                mode.finish();
                clearShiftPositions();
            }
        }

        void setWrapped(HwRecyclerView.MultiChoiceModeListener wrapped) {
            mWrapped = wrapped;
        }
    }

    /**
     * Parcel layout, identical in write and read: action-mode byte, count, sparse boolean array,
     * id-map size followed by id and position pairs, then the two range ends.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                // The class loader is passed to the base class so the super state can be read
                // back.
                return new SavedState(in, SavedState.class.getClassLoader());
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SparseBooleanArray mCheckState;

        private LongSparseArray<Integer> mCheckIdState;

        private int mCheckedItemCounts;

        private boolean mIsInActionMode;

        private int mShiftPositionFirst;

        private int mShiftPositionSecond;

        private SavedState(Parcel in) {
            super(in);
            readFromParcel(in);
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            readFromParcel(in);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * A size of zero or less leaves mCheckIdState null, so onRestoreInstanceState keeps the
         * current id map.
         */
        private void readFromParcel(Parcel in) {
            mIsInActionMode = (in.readByte() != 0);
            mCheckedItemCounts = in.readInt();
            mCheckState = in.readSparseBooleanArray();
            int size = in.readInt();
            // dataAvail  - assume data type == int, which is 4
            if (size > 0 && size <= in.dataAvail() + 4) {
                mCheckIdState = new LongSparseArray();
                for (int i = 0; i < size; i++) {
                    long key = in.readLong();
                    int value = in.readInt();
                    mCheckIdState.put(key, value);
                }
            }
            mShiftPositionFirst = in.readInt();
            mShiftPositionSecond = in.readInt();
        }

        @Override
        public String toString() {
            return "HwRecyclerView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " mCheckState=" + mCheckState + "}";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            if (out == null) {
                return;
            }
            super.writeToParcel(out, flags);
            out.writeByte((byte) (mIsInActionMode ? 1 : 0));
            out.writeInt(mCheckedItemCounts);
            out.writeSparseBooleanArray(mCheckState);
            // A null id map is written as size 0, so reading it back yields a null map.
            final int size = mCheckIdState != null ? mCheckIdState.size() : 0;
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeLong(mCheckIdState.keyAt(i));
                out.writeInt(mCheckIdState.valueAt(i));
            }
            out.writeInt(mShiftPositionFirst);
            out.writeInt(mShiftPositionSecond);
        }
    }
}
