/*
 * Clickable text span that shows by its color whether the link is enabled, and passes clicks to a
 * callback only when it is enabled.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.Log;

/**
 * 超链接点击事件
 */
public class BaseLinkTextClickableSpan extends ClickableSpan {
    private ClickListener mListener;
    private boolean enable;
    private Context mContext;
    private int mTxtColor;

    /**
     * 构造函数
     *
     * @param context     context
     * @param mListener   mListener
     * @param isClickable isClickable
     */
    public BaseLinkTextClickableSpan(Context context, ClickListener mListener, boolean isClickable) {
        this.mListener = mListener;
        this.enable = isClickable;
        this.mContext = context;
        // The color is chosen once, at construction: the functional blue when clickable and the
        // forbid color otherwise.
        mTxtColor = isClickable ? context.getColor(R.color.magic_functional_blue)
                : context.getColor(R.color.setting_link_span_forbid);
    }

    @Override
    public void onClick(View view) {
        Log.i("BaseLinkTextClickableSpan", "BaseLinkTextClickableSpan clicked");
        // Every click is logged, but a disabled span or a missing listener does nothing more.
        if (mListener != null && enable) {
            // 执行onClick逻辑
            mListener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // On each draw this drops the default link underline and color and uses the medium font
        // family named by a string resource.
        paint.setUnderlineText(false);
        paint.setColor(mTxtColor);
        paint.setTypeface(Typeface.create(mContext.getString(R.string.magic_text_font_family_medium), Typeface.NORMAL));
    }

    /**
     * 定义接口，回调点击事件
     */
    public interface ClickListener {
        void onClick(View view);
    }
}
