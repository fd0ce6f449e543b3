package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * super view for item.
 *
 */
public class AlphaIndexerRecyclerItemView extends LinearLayout
    implements HwRecyclerView.SelectionBoundsAdjuster {
    private View mSectionView;
    private LinearLayout mInnerViewContainer;

    public AlphaIndexerRecyclerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaIndexerRecyclerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * initialization hook, no extra setup is done.
     *
     * @param context the <code>Context</code> this view is associated with.
     * @param attrs a collection of attributes.
     * @param defStyle the default style to apply to this view.
     */
    @SuppressWarnings("UnusedParameters")
    private void init(Context context, AttributeSet attrs, int defStyle) {
    }

    /**
     * Pushes the selection top below a visible section header. For example, a 48 px header on
     * bounds with top 0 gives top 48. Null bounds, or a hidden or absent header, leave the bounds
     * unchanged.
     */
    @Override
    public void adjustListItemSelectionBounds(Rect bounds) {
        if (null != bounds) {
            if (mSectionView != null && mSectionView.getVisibility() == VISIBLE) {
                bounds.top += mSectionView.getHeight();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children only exist after inflation, so both fields are null until this runs.
        mSectionView = findViewById(R.id.section_text);
        mInnerViewContainer = (LinearLayout) findViewById(R.id.inner_view_container);
    }
}
