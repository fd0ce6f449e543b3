/*
 * A drop-down list that measures its own height, draws a background behind the checked row,
 * reports focus it may not hold, and turns touch and hover events into pressed and selected rows.
 * measureHeightOfChildren adds up the list padding, each row's height and the dividers, and stops
 * at a pixel cap. dispatchDraw paints the checked row's background first, picking it from
 * mSelectorFocusedDrawables and tinting it when mTintColor is set. onForwardedEvent handles events
 * that come from another view: it presses, clicks and auto-scrolls rows. Hidden AbsListView and
 * AdapterView methods, and the AbsListViewEx and AdapterViewEx helpers, are reached through
 * HwReflectUtil. A pending ResolveHoverRunnable blocks drawableStateChanged until it runs or a
 * touch cancels it.
 */
package com.hihonor.uikit.hwspinner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ListViewAutoScrollHelper;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.util.HashMap;

/**
 * A ListView that displays items in a vertical scrolling list.More about ListView,see concrete implementation
 * subclass {@link android.widget.ListView}.
 *
 * <p>
 * The items are populated in the list by an adapter such as one that extends from
 * {@link android.widget.ListAdapter android.widget.ListAdapter}.
 *
 */
public class HwDropDownListView extends ListView {
    /**
     * When this and mIsHijackFocus are both true, isInTouchMode reports true.
     */
    private boolean mIsListSelectionHidden = false;
    /**
     * When true, hasFocus, hasWindowFocus and isFocused all report true, whatever the real focus
     * is.
     */
    private boolean mIsHijackFocus = false;
    /**
     * Last value read through AdapterViewEx.getDataChanged; it is kept if that reflective call
     * returns no Boolean.
     */
    private boolean mIsDataChanged;

    /**
     * Local copy of AbsListView's private mMotionPosition; it is read back by reflection before
     * each use.
     */
    private int mMotionPosition = 0;
    /**
     * A single Rect reused on every draw, so drawing allocates none.
     */
    private Rect mRectSelector = new Rect();
    /**
     * Reset to 0 and to getHeight() on each draw, then used by getSelectorDrawable as the visible
     * top and bottom edges.
     */
    private int mListTop = 0;
    private int mListBottom = 0;
    /**
     * Keys are the autoboxed Integers 0 (only child), 1 (first visible), 2 (middle) and 3 (last
     * visible), so a map passed in must use Integer keys.
     */
    private HashMap mSelectorFocusedDrawables = new HashMap(4);
    /**
     * Created lazily by the first forwarded event that is handled.
     */
    private ListViewAutoScrollHelper mScrollHelper;
    /**
     * Zero means no tint; setTint ignores zero, so a tint once set cannot be cleared through it.
     */
    private int mTintColor;
    /**
     * Non-null while a hover exit is waiting to be resolved; drawableStateChanged also uses it as
     * a flag.
     */
    private ResolveHoverRunnable mResolveHoverRunnable;

    public HwDropDownListView(Context context, boolean hijackFocus) {
        this(context, hijackFocus, android.R.attr.dropDownListViewStyle);
    }

    public HwDropDownListView(Context context, boolean hijackFocus, int dropDownListViewStyle) {
        super(context, null, dropDownListViewStyle);
        mIsHijackFocus = hijackFocus;
        // A cache color hint of 0 tells ListView its background is not one solid color.
        setCacheColorHint(0);
    }

    /**
     * Example: padding 8+8, rows 48 tall and a divider of 1 gives 16+48=64, then 64+1+48=113; with
     * a cap of 100 it returns 100 after the second row. The cap is compared as a pixel count, not
     * decoded as a MeasureSpec.
     */
    protected int measureHeightOfChildren(int width, int measureSpecHeight) {
        // Include the padding of the list
        int restHeight = getListPaddingTop() + getListPaddingBottom();
        Adapter adapter = getAdapter();

        if (adapter == null) {
            return restHeight;
        }

        int count = adapter.getCount();
        View child = null;
        int childType = 0;
        for (int index = 0; index < count; index++) {
            int type = adapter.getItemViewType(index);

            // A view is reused only for a row of the same view type as the one before; on a type
            // change a new one is requested.
            if (type != childType) {
                childType = type;
                child = null;
            }

            child = adapter.getView(index, child, this);
            if (child != null) {
                ViewGroup.LayoutParams viewHeight = child.getLayoutParams();
                if (viewHeight == null) {
                    viewHeight = generateDefaultLayoutParams();
                    child.setLayoutParams(viewHeight);
                }
                int lpHeight = viewHeight.height;
                int childSpec;
                // Positive layout heights are measured exactly; 0 and the negative MATCH_PARENT or
                // WRAP_CONTENT are measured unspecified.
                if (lpHeight > 0) {
                    childSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
                } else {
                    childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }
                // The width argument is passed through as the child's width spec.
                child.measure(width, childSpec);
                // Forces a new layout for a view that was measured here outside normal layout.
                child.forceLayout();

                int verticalSpace = 0;
                // A divider counts only when it has both a positive height and a drawable.
                if (getDividerHeight() > 0 && getDivider() != null) {
                    verticalSpace = getDividerHeight();
                }

                if (index > 0) {
                    restHeight += verticalSpace;
                }

                restHeight += child.getMeasuredHeight();
                // Stops early once the cap is reached, so the rest of the adapter is never
                // inflated.
                if (restHeight >= measureSpecHeight) {
                    return measureSpecHeight;
                }
            }
        }

        return restHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so the rows paint on top of the background.
        drawSelectorDrawable(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        // While a hover exit is pending, state updates are skipped; the runnable clears the field
        // and then calls this again.
        if (mResolveHoverRunnable == null) {
            super.drawableStateChanged();
        }
    }

    @Override
    public boolean hasFocus() {
        return mIsHijackFocus || super.hasFocus();
    }

    @Override
    public boolean hasWindowFocus() {
        return mIsHijackFocus || super.hasWindowFocus();
    }

    @Override
    public boolean isFocused() {
        return mIsHijackFocus || super.isFocused();
    }

    @Override
    public boolean isInTouchMode() {
        // Touch mode is forced only when focus is hijacked and list selection is hidden.
        boolean result = mIsHijackFocus && mIsListSelectionHidden;
        return result || super.isInTouchMode();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }

    /**
     * Set the drop down listview selector that sync with spinner's checked item.
     *
     * @param drawable The item selector of drop down listview
     */
    public void setSelectorDrawables(HashMap drawable) {
        if (drawable != null) {
            mSelectorFocusedDrawables = drawable;
        }
    }

    /**
     * Returns whether the list keeps taking forwarded events. CANCEL ends handling. A MOVE off
     * every row stays handled but clears the pressed state.
     */
    public boolean onForwardedEvent(MotionEvent event, int activePointerId) {
        int actionMasked = event.getActionMasked();
        boolean handled = true;
        boolean dispatchClick = false;

        switch (actionMasked) {
            case MotionEvent.ACTION_CANCEL:
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
                handled = false;
                // fall through: an up event still resolves the item under the pointer
            case MotionEvent.ACTION_MOVE:
                int activeIndex = event.findPointerIndex(activePointerId);
                // The active pointer is not in this event, so handling ends.
                if (activeIndex < 0) {
                    handled = false;
                    break;
                }

                int x = (int) event.getX(activeIndex);
                int y = (int) event.getY(activeIndex);
                int motionPosition = pointToPosition(x, y);
                if (motionPosition == AdapterView.INVALID_POSITION) {
                    dispatchClick = true;
                    break;
                }

                // Turns the adapter position into a child index.
                View firstPositionChild = getChildAt(motionPosition - getFirstVisiblePosition());
                setPressedItem(firstPositionChild, motionPosition, x, y);
                if (actionMasked == MotionEvent.ACTION_UP) {
                    performItemClick(firstPositionChild, motionPosition, getItemIdAtPosition(motionPosition));
                }
                // Reached by both MOVE and UP over a row, so an UP that clicks still reports
                // handled. UP ends handling only when the pointer is missing or off every row.
                handled = true;
                break;
            default:
                break;
        }

        // Unpresses rows when handling ends or the pointer leaves all rows.
        if (!handled || dispatchClick) {
            clearPressedItem();
        }

        if (handled) {
            if (mScrollHelper == null) {
                mScrollHelper = new ListViewAutoScrollHelper(this);
            }

            // The auto-scroll helper stays enabled while forwarded events are handled and is
            // disabled once a forwarded event is no longer handled.
            mScrollHelper.setEnabled(true);
            mScrollHelper.onTouch(this, event);
        } else if (mScrollHelper != null) {
            mScrollHelper.setEnabled(false);
        }

        return handled;
    }

    /**
     * Unpresses the list, refreshes the selector through AbsListView.updateSelectorState, then
     * unpresses the child at AbsListView's motion position.
     */
    private void clearPressedItem() {
        setPressed(false);
        HwReflectUtil.callMethod(this, "updateSelectorState",null,
                null, AbsListView.class);

        Object motionPositiobj = HwReflectUtil.getObject(this, "mMotionPosition", AbsListView.class);
        if (motionPositiobj instanceof Integer) {
            mMotionPosition = (Integer)motionPositiobj;
        }
        // getChildAt returns null when that position has scrolled out of view, so nothing is
        // unpressed then.
        View motionView = getChildAt(mMotionPosition - getFirstVisiblePosition());
        if (motionView != null) {
            motionView.setPressed(false);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // Posts at most one runnable; further exits while it is pending do nothing.
        if (action == MotionEvent.ACTION_HOVER_EXIT && mResolveHoverRunnable == null) {
            mResolveHoverRunnable = new ResolveHoverRunnable();
            mResolveHoverRunnable.post();
        }

        final boolean handled = super.onHoverEvent(event);
        if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) {
            // Enter and move select the row under the pointer unless it is already selected.
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION && position != getSelectedItemPosition()) {
                final View hoveredItem = getChildAt(position - getFirstVisiblePosition());
                if (hoveredItem.isEnabled()) {
                    // Force selection to the hovered item.
                    requestFocus();
                    getPositionSelector(position, hoveredItem);
                    HwReflectUtil.callMethod(this, "setSelectedPositionInt",
                            new Class[] {int.class}, new Object[] {position}, AdapterView.class);
                    HwReflectUtil.callMethod(this, "setNextSelectedPositionInt",
                            new Class[] {int.class}, new Object[] {position}, AdapterView.class);
                }
                // Runs even when the hovered row is disabled and its selection was not moved.
                HwReflectUtil.callMethod(this, "updateSelectorState",null,
                        null, AbsListView.class);
            }
        } else {
            // For other hover actions AbsListViewEx decides whether the selector still shows. If
            // it returns false, both selected positions become -1. If the call gives no Boolean,
            // the selection is kept.
            final Object shouldShow = HwReflectUtil.callMethod(null, "shouldShowSelector",
                    new Class[]{AbsListView.class}, new Object[]{this}, "com.hihonor.android.widget.AbsListViewEx");
            if (shouldShow instanceof Boolean) {
                final boolean isVisible = (boolean) shouldShow;
                if (!isVisible) {
                    // Clear the selection.
                    HwReflectUtil.callMethod(this, "setSelectedPositionInt",
                            new Class[] {int.class}, new Object[] {-1}, AdapterView.class);
                    HwReflectUtil.callMethod(this, "setNextSelectedPositionInt",
                            new Class[] {int.class}, new Object[] {-1}, AdapterView.class);
                }
            }
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setListSelectionHidden(boolean hideSelection) {
        mIsListSelectionHidden = hideSelection;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cancelling also clears the field, so drawableStateChanged works again at once.
        if (mResolveHoverRunnable != null) {
            mResolveHoverRunnable.cancel();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Example: scrollY 20, middle row top 10, mListTop 0 gives 10-20=-10<0, so key 1 is used. Key
     * 3 is used when scrollY is negative and the row's bottom minus scrollY passes mListBottom.
     * Otherwise key 2 is used.
     */
    private Drawable getSelectorDrawable(int position, View sel) {
        Drawable selector;
        int childrenCount = getChildCount();

        if (childrenCount == 1) {
            selector = (Drawable)mSelectorFocusedDrawables.get(0);
        } else if (position == getFirstVisiblePosition()) {
            selector = (Drawable)mSelectorFocusedDrawables.get(1);
        } else if (position == getLastVisiblePosition()) {
            selector = (Drawable)mSelectorFocusedDrawables.get(3);
        } else {
            if (getScrollY() > 0 && sel.getTop() - getScrollY() < mListTop) {
                selector = (Drawable)mSelectorFocusedDrawables.get(1);
            } else if (getScrollY() < 0 && sel.getBottom() - getScrollY() > mListBottom) {
                selector = (Drawable)mSelectorFocusedDrawables.get(3);
            } else {
                selector = (Drawable)mSelectorFocusedDrawables.get(2);
            }
        }
        // The tint is set on the drawable returned by DrawableCompat.wrap.
        if (mTintColor != 0) {
            selector = DrawableCompat.wrap(selector);
            DrawableCompat.setTint(selector, mTintColor);
        }
        return selector;
    }

    /**
     * Draws, across the full width, the background of the visible child whose position equals
     * getCheckedItemPosition(). Nothing is drawn when no such child is visible or no drawable is
     * found.
     */
    private void drawSelectorDrawable(Canvas canvas) {
        Drawable selector;
        View sel;
        int top;
        int bottom;
        int count = getChildCount();
        int checkedItemPos = getCheckedItemPosition();

        mListTop = 0;
        mListBottom = getHeight();

        Rect selRect = mRectSelector;
        for (int i = 0; i < count; i++) {
            if (getFirstVisiblePosition() + i == checkedItemPos) {
                sel = getChildAt(i);
                selector = getSelectorDrawable(checkedItemPos, sel);
                if (selector == null) {
                    continue;
                }

                // Clamps the row to the list. Example: height 300, row top -12, bottom 36 gives
                // top 0 and bottom 36.
                top = sel.getTop() < mListTop ? mListTop : sel.getTop();
                bottom = sel.getBottom() > mListBottom ? mListBottom : sel.getBottom();

                // The canvas includes the scroll offset, so scrollY plus mListTop is the top edge
                // now in view.
                if (getScrollY() > 0 && (sel.getTop() - getScrollY() < mListTop)) {
                    top = getScrollY() + mListTop;
                }
                if (getScrollY() < 0 && (sel.getBottom() - getScrollY() > mListBottom)) {
                    bottom = getScrollY() + mListBottom;
                }

                selRect.top = top;
                selRect.bottom = bottom;
                selRect.left = 0;
                selRect.right = getWidth();

                selector.setBounds(selRect);
                selector.draw(canvas);

                // Empties the shared Rect after drawing so its bounds do not carry over.
                selRect.setEmpty();
            }
        }
    }

    /**
     * Set view tintColor.
     *
     * @param tintColor view tintColor
     */
    public void setTint(int tintColor) {
        if (tintColor != 0) {
            this.mTintColor = tintColor;
        }
    }

    /**
     * Moves the selector to the row through the static AbsListViewEx.positionSelector.
     */
    private void getPositionSelector(int position, View sel) {
        HwReflectUtil.callMethod(null, "positionSelector", new Class[]{AbsListView.class,
                        int.class, View.class}, new Object[]{this, position, sel},
                "com.hihonor.android.widget.AbsListViewEx");
    }


    /**
     * Example of the hotspot: x 120, y 200 on a child with left 0 and top 180 gives (120, 20) in
     * child coordinates.
     */
    private void setPressedItem(View child, int position, float x, float y) {
        drawableHotspotChanged(x, y);
        if (!isPressed()) {
            setPressed(true);
        }

        Object dataChangedObj = HwReflectUtil.callMethod(null, "getDataChanged",
                new Class[]{AdapterView.class}, new Object[]{this}, "com.hihonor.android.widget.AdapterViewEx");
        if (dataChangedObj instanceof Boolean) {
            mIsDataChanged = (boolean)dataChangedObj;
        }
        // Layout runs first when the adapter data changed, so the children used below are current.
        if (mIsDataChanged) {
            layoutChildren();
        }

        Object motionPositiobj = HwReflectUtil.getObject(this, "mMotionPosition", AbsListView.class);
        if (motionPositiobj instanceof Integer) {
            mMotionPosition = (Integer)motionPositiobj;
        }
        View motionView = getChildAt(mMotionPosition - getFirstVisiblePosition());

        // Unpresses a different child still pressed at AbsListView's motion position.
        final boolean anotherIsPressed = motionView != null && motionView != child && motionView.isPressed();
        if (anotherIsPressed) {
            motionView.setPressed(false);
        }

        // Only the local copy changes; the next call reads AbsListView's field again.
        mMotionPosition = position;

        final float childX = x - child.getLeft();
        final float childY = y - child.getTop();
        child.drawableHotspotChanged(childX, childY);
        if (!child.isPressed()) {
            child.setPressed(true);
        }

        HwReflectUtil.callMethod(this, "setSelectedPositionInt",
                new Class[] {int.class}, new Object[] {position}, AdapterView.class);

        setPositionSelectorLikeTouch(child, position, x, y);
        refreshDrawableState();
    }

    private void setPositionSelectorLikeTouch(View child, int position, float x, float y) {
        HwReflectUtil.callMethod(null, "positionSelectorLikeTouch",
                new Class[]{AbsListView.class, int.class, View.class, float.class, float.class},
                new Object[]{this, position, child, x, y}, "com.hihonor.android.widget.AbsListViewEx");
    }

    /**
     * A one-shot task posted on the view's queue; it ends the hover block on drawableStateChanged.
     */
    private class ResolveHoverRunnable implements Runnable {
        public void cancel() {
            HwDropDownListView.this.mResolveHoverRunnable = null;
            HwDropDownListView.this.removeCallbacks(this);
        }

        public void post() {
            HwDropDownListView.this.post(this);
        }

        @Override
        public void run() {
            // Clears the field first so the next drawableStateChanged call goes through.
            HwDropDownListView.this.mResolveHoverRunnable = null;
            HwDropDownListView.this.drawableStateChanged();
        }
    }
}
