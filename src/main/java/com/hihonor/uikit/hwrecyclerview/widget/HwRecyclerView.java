package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * Recycler view of the widget set.
 */
public class HwRecyclerView extends RecyclerView {
    private boolean mIsPhysicalFlingEnabled = true;

    private HwMultipleChoiceModeHelper mChoiceHelper;

    private GestureDetector mGestureDetector;

    private OnItemClickListener mOnItemClickListener;

    private int mCardDrawableId = R.drawable.hwrecyclerview_card_background;

    public HwRecyclerView(Context context) {
        this(context, null);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mChoiceHelper = new HwMultipleChoiceModeHelper(this);
        mGestureDetector = new GestureDetector(context, new ChoiceGestureListener());
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Turns the over-scroll effect at the list ends on or off.
     *
     * @param isEnabled true to show over-scroll
     */
    public void enableOverScroll(boolean isEnabled) {
        setOverScrollMode(isEnabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * Chooses between the physics-based fling and the plain fling. This list flings with the
     * plain RecyclerView fling, so turning physical fling off keeps that behaviour.
     *
     * @param isEnabled true for physical fling
     */
    public void enablePhysicalFling(boolean isEnabled) {
        mIsPhysicalFlingEnabled = isEnabled;
    }

    /**
     * @return drawable resource of the card backgrounds of a card list
     */
    public int getCardDrawableId() {
        return mCardDrawableId;
    }

    /**
     * @return blur grade of the card backgrounds, -1: they are not blurred
     */
    public int getViewBlurGrade() {
        return -1;
    }

    /**
     * Sets how items can be checked: 0 none, 2 by taps (scroll selection), 3 multiple with an
     * action mode that a long press or the first check starts.
     *
     * @param choiceMode choice mode
     */
    public void setChoiceMode(int choiceMode) {
        mChoiceHelper.setChoiceMode(choiceMode);
    }

    public int getChoiceMode() {
        return mChoiceHelper.getChoiceMode();
    }

    /**
     * @param listener gets the action mode callbacks and every check change while it runs
     */
    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mChoiceHelper.setMultiChoiceModeListener(listener);
    }

    public void setItemChecked(int position, boolean value) {
        mChoiceHelper.setItemChecked(position, value);
    }

    public boolean isItemChecked(int position) {
        return mChoiceHelper.isItemChecked(position);
    }

    public int getCheckedItemCount() {
        return mChoiceHelper.getCheckedItemCount();
    }

    public void clearChoices() {
        mChoiceHelper.clearChoices();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Turns the long press that starts the multi-choice action mode on or off.
     */
    public void setDetectoredLongpressEnabled(boolean isEnabled) {
        mGestureDetector.setIsLongpressEnabled(isEnabled);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        mChoiceHelper.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebound views show the check state of their position.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION) {
                mChoiceHelper.refreshState(child, position);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return mChoiceHelper.onSaveInstanceState(super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = mChoiceHelper.onRestoreInstanceState(state);
        super.onRestoreInstanceState(superState != null ? superState : state);
    }

    private class ChoiceGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            View child = findChildViewUnder(event.getX(), event.getY());
            int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
            if (position == NO_POSITION) {
                return false;
            }
            // Shift extends the selection to this item, Ctrl adds it.
            if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                return mChoiceHelper.getOnMultiSelectListener().onSelectContinuous(true, event);
            }
            if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
                return mChoiceHelper.getOnMultiSelectListener().onSelectDiscrete(event);
            }
            boolean isHandled = mChoiceHelper.performItemClick(child, position, getAdapter().getItemId(position));
            if (!isHandled && getChoiceMode() == 0 && mOnItemClickListener != null) {
                isHandled = mOnItemClickListener.onItemClick(child, position, getAdapter().getItemId(position));
            }
            return isHandled;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            View child = findChildViewUnder(event.getX(), event.getY());
            if (child != null) {
                mChoiceHelper.performLongPress(getChildAdapterPosition(child));
            }
        }
    }

    /**
     * Multi-choice callbacks: the action mode's, plus every check change while it runs.
     */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    /**
     * Item taps.
     */
    public interface OnItemClickListener {
        /**
         * @return true when the click was handled
         */
        boolean onItemClick(View view, int position, long id);
    }

    /**
     * An item view that draws its selection in part of its bounds only.
     */
    public interface SelectionBoundsAdjuster {
        void adjustListItemSelectionBounds(Rect bounds);
    }
}
