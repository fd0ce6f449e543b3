/*
 * A RelativeLayout subclass that adds no behaviour of its own and can only be built through the
 * constructor that takes a Context and XML attributes.
 */
package com.hihonor.uikit.hwswiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HwRefreshHeadView extends RelativeLayout {

    public HwRefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
