package com.hihonor.hntransgate.ui.view.director;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

/**
 * Pager of the first-use card guide dialog (layout card_guidance_toast); its dots indicator
 * follows it as an HwViewPager.
 */
public class GuidanceViewPager extends HwViewPager {
    public GuidanceViewPager(Context context) {
        super(context);
    }

    public GuidanceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
