/*
 * Base for service adapters that draw their items as a grid of rounded cards. It tells which
 * corner or edge a position sits on, so subclasses can choose the right background. Each type-0
 * item is an AppExt carrying a 1-based index and the total size of its group, and the column count
 * comes from setCount. With one column, every row is checked and only the adapter positions 0 and
 * 4 count as ends. setCount must set a positive column count before any type-0 row is checked,
 * because the count is used as a divisor.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hntransgate.ui.settings.bean.AppExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类适配器
 *
 */
public abstract class BaseServiceAdapter extends RecyclerView.Adapter {
    /**
     * In the one-column case, position 4 is treated as the last one.
     */
    private static final int LAUNCHER_APPS_MAX_SHOW_SIZE = 4;

    private int mCount;

    /**
     * Items read by the position checks; for type-0 rows each entry must be an AppExt.
     */
    private List mData = new ArrayList<>();

    private List mServicesData = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public List getData() {
        return mData;
    }

    public List getServiceData() {
        return mServicesData;
    }

    /**
     * 底部
     *
     * @param pos 位置
     * @return 是否在底部
     */
    public final boolean isBottom(int pos) {
        // Checks only apply to view type 0, or to every row when there is one column; other rows
        // are never edges.
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount == 1) {
                return pos == LAUNCHER_APPS_MAX_SHOW_SIZE;
            }
            // res is how many items are in a partial last row; 0 means the last row is full.
            int res = ((AppExt) mData.get(pos)).getTotal() % mCount;
            // With a full last row, the last mCount indexes are bottom: total 6 with 3 columns
            // gives indexes 4, 5 and 6.
            if (res == 0 && ((AppExt) mData.get(pos)).getIndex() > ((AppExt) mData.get(pos)).getTotal() - mCount) {
                return true;
            } else {
                // With a partial row, only the items after total - res are bottom: total 7 with 3
                // columns gives res 1, so only index 7.
                return ((AppExt) mData.get(pos)).getIndex() > ((AppExt) mData.get(pos)).getTotal() - res;
            }
        }
        return false;
    }

    /**
     * 底部左
     *
     * @param pos 位置
     * @return 是否在底部左
     */
    public final boolean isBottomLeft(int pos) {
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount == 1 && pos == LAUNCHER_APPS_MAX_SHOW_SIZE) {
                return true;
            }
            if (mCount != 1) {
                // The bottom-left cell is the first index of the last row: total 6 with 3 columns
                // gives 4, and total 7 gives 7.
                int res = ((AppExt) mData.get(pos)).getTotal() % mCount;
                if (res == 0
                    && ((AppExt) mData.get(pos)).getIndex() == ((AppExt) mData.get(pos)).getTotal() - mCount + 1) {
                    return true;
                } else {
                    return ((AppExt) mData.get(pos)).getIndex() == ((AppExt) mData.get(pos)).getTotal() - res + 1;
                }
            }
        }
        return false;
    }

    /**
     * Picks the side at the end of reading order: left for right-to-left (isArabic), right
     * otherwise.
     */
    public final boolean isEnd(int pos, boolean isArabic) {
        return (isArabic ? isLeft(pos) : isRight(pos));
    }

    /**
     * 第一个
     *
     * @param pos 位置
     * @return 是否是第一个
     */
    public final boolean isFirst(int pos) {
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount == 1 && pos == 0) {
                return true;
            }
            if (mCount != 1) {
                // The first item of the group, with index 1, is the top-left cell.
                return ((AppExt) mData.get(pos)).getIndex() == 1;
            }
        }
        return false;
    }

    public final boolean isFirstEnd(int pos, boolean isArabic) {
        return (isArabic ? isFirst(pos) : isTopRight(pos));
    }

    public final boolean isFirstStart(int pos, boolean isArabic) {
        return (isArabic ? isTopRight(pos) : isFirst(pos));
    }

    /**
     * 最后一个
     *
     * @param pos 位置
     * @return 是否是最后一个
     */
    public final boolean isLastFastApp(int pos) {
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount == 1 && pos == LAUNCHER_APPS_MAX_SHOW_SIZE) {
                return true;
            }
            if (mCount != 1) {
                // Same test as isLastItem: the index equals the group total.
                return ((AppExt) mData.get(pos)).getIndex() == ((AppExt) mData.get(pos)).getTotal();
            }
        }
        return false;
    }

    /**
     * 最后一个
     *
     * @param pos 位置
     * @return 是否是最后一个
     */
    public final boolean isLastItem(int pos) {
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount == 1 && pos == LAUNCHER_APPS_MAX_SHOW_SIZE) {
                return true;
            }
            if (mCount != 1) {
                return ((AppExt) mData.get(pos)).getIndex() == ((AppExt) mData.get(pos)).getTotal();
            }
        }
        return false;
    }

    /**
     * 左边
     *
     * @param pos 位置
     * @return 是否在左边
     */
    public final boolean isLeft(int pos) {
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount != 1) {
                // Column 1 of each row: with 3 columns, indexes 1, 4 and 7.
                return ((AppExt) mData.get(pos)).getIndex() % mCount == 1;
            }
        }
        return false;
    }

    /**
     * 右边
     *
     * @param pos 位置
     * @return 是否在右边
     */
    public final boolean isRight(int pos) {
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount != 1) {
                // The last column of each row: with 3 columns, indexes 3, 6 and 9; a short last
                // row has no right cell.
                return ((AppExt) mData.get(pos)).getIndex() % mCount == 0;
            }
        }
        return false;
    }

    public final boolean isStart(int pos, boolean isArabic) {
        return (isArabic ? isRight(pos) : isLeft(pos));
    }

    /**
     * 右上角
     *
     * @param pos 位置
     * @return 是否是右上角
     */
    public final boolean isTopRight(int pos) {
        if ((getItemViewType(pos) == 0) || (mCount == 1)) {
            if (mCount == 1 && pos == 0) {
                return true;
            }
            if (mCount != 1) {
                // Index mCount ends the first row; if the group has fewer items than columns, its
                // last item is the top-right one, for example index 2 of 2 with 3 columns.
                return (((AppExt) mData.get(pos)).getIndex() == mCount)
                    || (((AppExt) mData.get(pos)).getIndex() < mCount && isLastFastApp(pos));
            }
        }
        return false;
    }

    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it are seen by the checks.
     */
    public void setData(List data) {
        mData = data;
    }

    public void setServiceData(List data) {
        mServicesData = data;
    }
}
