/*
 * Lets the user long-press and drag one kind of grid item to reorder it, keeping the dragged item
 * on screen and choosing where it drops. ItemTouchHelper calls getMovementFlags and
 * isLongPressDragEnabled to allow the drag, then onSelectedChanged to start the lift animation.
 * While the item moves, onChildDraw measures the parent layout and the item on screen and clamps
 * the drag offset. chooseDropTarget picks a swap target by how far the icon has crossed it, and
 * onMove passes each swap to the adapter. mHolder and the item animator's change-animation flag
 * are set when the drag starts and reset in onSelectedChanged and clearView when it ends.
 */
package com.hihonor.hntransgate.ui.settings.animation

import android.graphics.Canvas
import android.graphics.Rect
import android.widget.LinearLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.hihonor.hntransgate.ui.settings.adapter.RightDiyServiceAdapter.RightViewHolder
import com.hihonor.hntransgate.ui.settings.adapter.ServiceAdapter
import com.hihonor.hntransgate.ui.settings.utils.UiUtils
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView

class DiyItemTouchHelperCallback(
    mAdapter: ItemTouchHelperAdapter?,
    private val mRecyclerView: HwRecyclerView,
    private val mRecommendRecyclerView: HwRecyclerView
) : ItemTouchHelper.Callback() {
    companion object {
        private const val PADDING_2_DP = 2
        /**
         * Dp values that setMoveDistance converts once to pixels: 2, 14, 22 and 24 dp of margin
         * around the parent layout, and a 40 dp icon size that is also used to centre the drop
         * thresholds.
         */
        private const val PADDING_3_DP = 14
        private const val PADDING_6_DP = 22
        private const val PADDING_7_DP = 24
        private const val HEIGHT_37_DP = 40
    }

    /**
     * Horizontal and vertical gaps between the item's edge and its centred icon, recomputed on
     * every chooseDropTarget call.
     */
    private var mOffset = 0

    private var mOffsetY = 0

    private var mIsCanDrag = true

    private var mAdapter: ItemTouchHelperAdapter? = null

    /**
     * Item lifted by the current drag, kept so the release animation can run on it after the
     * selection is cleared.
     */
    private var mHolder: RightViewHolder? = null

    /**
     * Screen rectangles reused and overwritten on every onChildDraw frame: the allowed drag area
     * and the item's unmoved position.
     */
    private var mParentRect = Rect()

    private var mItemRect = Rect()

    private var mLeftRightPadding = 0
    private var mTopPadding = 0
    private var mBottomPadding = 0
    private var mIconHeight = 0
    private var mHorizontalBottomPadding = 0

    init {
        this.mAdapter = mAdapter
        setMoveDistance()
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Turns change animations back on, since onSelectedChanged turned them off during the drag.
     */
    override fun clearView(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder) {
        val animation = recyclerView.itemAnimator as SimpleItemAnimator
        animation.supportsChangeAnimations = true
        mHolder = null
        super.clearView(recyclerView, holder)
    }

    override fun onMoved(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int
    ) {

    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Only items of view type 3 can be dragged, in all four directions. Swiping is never
        // enabled.
        if (viewHolder.itemViewType == 3) {
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        }

        return 0
    }

    override fun onMove(
        recyclerView: RecyclerView,
        holder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // The adapter is told about every swap, even one this method then rejects.
        if (mAdapter != null) {
            mAdapter?.onMove(
                holder.adapterPosition, target
                    .adapterPosition
            )
        }
        // Dropping onto an item of view type 2 is refused.
        return target.itemViewType != 2
    }

    private fun setMoveDistance() {
        if (mRecyclerView != null) {
            mLeftRightPadding = UiUtils.convertDpToPx(
                mRecyclerView.getContext(),
                PADDING_2_DP.toFloat()
            )
            mTopPadding = UiUtils.convertDpToPx(
                mRecyclerView.getContext(),
                PADDING_3_DP.toFloat()
            )
            mBottomPadding = UiUtils.convertDpToPx(
                mRecyclerView.getContext(),
                PADDING_6_DP.toFloat()
            )
            mIconHeight = UiUtils.convertDpToPx(
                mRecyclerView.getContext(),
                HEIGHT_37_DP.toFloat()
            )
            mHorizontalBottomPadding = UiUtils.convertDpToPx(
                mRecyclerView.getContext(),
                PADDING_7_DP.toFloat()
            )
        }
    }

    // Picks the target farthest past the icon-centred threshold in the drag direction.
    override fun chooseDropTarget(
        holder: RecyclerView.ViewHolder,
        dropTargets: MutableList<RecyclerView.ViewHolder>,
        x: Int,
        y: Int
    ): RecyclerView.ViewHolder? {
        val viewWidth = holder.itemView.width
        val viewHeight = holder.itemView.height
        // Drag distance from the item's own layout position. Its sign gives the direction that the
        // checks below test.
        val dx = x - holder.itemView.left
        val dy = y - holder.itemView.top
        val bottom = y + viewHeight
        var winner: RecyclerView.ViewHolder? = null
        var winnerScore = -1
        val dropTargetSize = dropTargets.size
        // Example: a 200 px wide item with an 80 px icon (40 dp at density 2) gives mOffset = 60,
        // so the icon's edges lie at x + 60 and x + 140.
        mOffset = (viewWidth -
            UiUtils.convertDpToPx(mRecyclerView.context, HEIGHT_37_DP.toFloat())) / 2
        mOffsetY = (viewHeight -
            UiUtils.convertDpToPx(mRecyclerView.context, HEIGHT_37_DP.toFloat())) / 2
        for (i in 0 until dropTargetSize) {
            val target = dropTargets[i]
            // offsetXLeft < 0 means the icon's right edge (x + viewWidth - mOffset) has passed the
            // target's centre. offsetXRight > 0 means the icon's left edge (x + mOffset) is still
            // left of that centre.
            val offsetXLeft = (target.itemView.right + target.itemView.left) / 2 -
                x + mOffset - holder.itemView.width
            val offsetXRight = (target.itemView.right + target.itemView.left) / 2 -
                x - mOffset
            // All four direction checks share one winnerScore, so a target that meets several of
            // them keeps its largest score. If no target qualifies, null is returned and no swap
            // happens.
            if (offsetXLeft < 0 && dx > 0) {
                val sScore = Math.abs(offsetXLeft)
                if (target.itemView.right > holder.itemView.right && sScore > winnerScore) {
                    winnerScore = sScore
                    winner = target
                }
            }
            if (offsetXRight > 0 && dx < 0) {
                val sScore = Math.abs(offsetXRight)
                if (target.itemView.left < holder.itemView.left && sScore > winnerScore) {
                    winnerScore = sScore
                    winner = target
                }
            }
            if (dy < 0) {
                // Positive when the icon's top (y + mOffsetY) is above the target's top.
                val curScore = target.itemView.top - y + mOffsetY
                if (curScore > 0) {
                    if (target.itemView.top < holder.itemView.top &&
                        Math.abs(curScore) > winnerScore) {
                        winnerScore = Math.abs(curScore)
                        winner = target
                    }
                }
            }
            if (dy > 0) {
                // Negative when the target's bottom lies above the dragged item's bottom plus
                // mOffsetY.
                val curScore = target.itemView.bottom - bottom - mOffsetY
                if (curScore < 0) {
                    if (target.itemView.bottom > holder.itemView.bottom &&
                        Math.abs(curScore) > winnerScore) {
                        winnerScore = Math.abs(curScore)
                        winner = target
                    }
                }
            }
        }
        return winner
    }

    override fun isLongPressDragEnabled(): Boolean {
        // Runs each time ItemTouchHelper asks. Overscroll is turned off and the recommendation
        // list's items stop taking clicks before any drag begins.
        mRecyclerView.enableOverScroll(false)
        if (mRecommendRecyclerView.adapter != null) {
            (mRecommendRecyclerView.adapter as ServiceAdapter).setIsClickable(false)
        }

        return mIsCanDrag
    }

    // Keeps the dragged item inside the bounds of the list's parent layout.
    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        holder: RecyclerView.ViewHolder,
        defaultDx: Float,
        defaultDy: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val dx = defaultDx
        val dy = defaultDy
        getListPosition(recyclerView, holder)
        // The translation is reset before measuring so that getItemPosition reads the item's
        // untranslated layout position.
        holder.itemView.translationX = 0f
        holder.itemView.translationY = 0f
        getItemPosition(holder)
        val leftOffset = dx + mItemRect.left
        val topOffset = dy + mItemRect.top
        // Example: parent left 100, item left 150, dx -80 gives leftOffset 70, which is below 100,
        // so dx becomes max(-80, -50) = -50, and the item stops at the left edge.
        val dxResult = if (leftOffset >= mParentRect.left) {
            dx
        } else {
            Math.max(dx, mParentRect.left - mItemRect.left.toFloat())
        }

        val dyResult = if (topOffset >= mParentRect.top) {
            dy
        } else {
            Math.max(dy, mParentRect.top - mItemRect.top.toFloat())
        }
        val rightOffset = dxResult + mItemRect.right
        val bottomOffset = dyResult + mItemRect.bottom
        val dxResult2 = if (rightOffset <= mParentRect.right) {
            dxResult
        } else {
            Math.min(dxResult, mParentRect.right - mItemRect.right.toFloat())
        }

        val dyResult2 = when {
            bottomOffset <= mParentRect.bottom -> dyResult
            else -> Math.min(dyResult, mParentRect.bottom - mItemRect.bottom.toFloat())
        }

        // After release, in a vertically scrolling list, the raw dy is kept when it lies between
        // zero and the clamped value, so the recovery animation is not pushed out to the clamp.
        val dyRes = if (mRecyclerView.layoutManager != null &&
            mRecyclerView.layoutManager!!.canScrollVertically() && !isCurrentlyActive &&
            (dy >= 0f && dy < dyResult2 || dy <= 0f && dy > dyResult2)) {
            dy
        } else {
            dyResult2
        }

        super.onChildDraw(
            canvas, recyclerView, holder, dxResult2, dyRes,
            actionState, isCurrentlyActive
        )
    }

    private fun getListPosition(recyclerView: RecyclerView?, holder: RecyclerView.ViewHolder?) {
        if (recyclerView != null && holder != null) {
            val location: IntArray =
                intArrayOf(0, 0)
            // The cast fails if the list's parent is not a LinearLayout.
            val mTouchLayout: LinearLayout? = recyclerView.parent as LinearLayout?
            var bottomPadding = holder.itemView.measuredHeight - mIconHeight - mBottomPadding
            if (mTouchLayout != null) {
                if (mTouchLayout.background == null) {
                    bottomPadding -= mHorizontalBottomPadding
                }

                mTouchLayout.getLocationOnScreen(location)
                val indexWidth: Int = mTouchLayout.measuredWidth
                val indexHeight: Int = mTouchLayout.measuredHeight
                // Left and top edges are widened outward by 2 dp and 14 dp, then brought in by the
                // list's own padding.
                mParentRect.left =
                    location[0] - mLeftRightPadding + recyclerView.paddingLeft
                mParentRect.top = location[1] - mTopPadding + recyclerView.paddingTop
                mParentRect.right =
                    location[0] + indexWidth - recyclerView.paddingRight
                mParentRect.bottom = location[1] + indexHeight + bottomPadding -
                    recyclerView.paddingBottom
            }
        }
    }

    private fun getItemPosition(holder: RecyclerView.ViewHolder?) {
        if (holder != null) {
            val location: IntArray =
                intArrayOf(0, 0)
            holder.itemView.getLocationOnScreen(location)
            mItemRect.left = location[0]
            mItemRect.top = location[1]
            // Uses measured sizes, so the rectangle matches the item's last layout pass.
            mItemRect.right = location[0] + holder.itemView.measuredWidth
            mItemRect.bottom = location[1] + holder.itemView.measuredHeight
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // A drag start on a RightViewHolder remembers the holder and turns off change animations
        // so that the swaps do not cross-fade. Any other call, including the return to idle, plays
        // the release animation on the remembered holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE &&
            viewHolder is RightViewHolder) {
            mHolder = viewHolder
            val animation = mRecyclerView.itemAnimator
            if (animation != null) {
                (animation as SimpleItemAnimator).supportsChangeAnimations = false
            }
            AnimatorHelper.startItemLongClickAnim(viewHolder.iconLayout, viewHolder.nameLayout)
        } else {
            val holder = mHolder
            if (holder != null) {
                AnimatorHelper.startItemPressLeaveAnim(holder.iconLayout, holder.nameLayout)
            }
        }
        super.onSelectedChanged(viewHolder, actionState)
    }
}
