/*
 * Provides a capsule-shaped button made of an icon, an optional label and an overlay view,
 * inflated from one layout. Backgrounds depend on whether the device blur ability is on. The
 * label's text size is picked once after construction from how wide the text is. stretchAnimation
 * resizes the button smoothly after callers change the icon or label visibility.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.BlurUtil;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class CapsuleButton extends LinearLayout {
    public final String TAG = "CapsuleButton";

    private HwImageView iconView;
    private HwTextView textView;
    private View overlayView;

    public CapsuleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapsuleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Blur is enabled and the default background is applied before the children are inflated.
        BlurUtil.setViewBlurEnable(this);// 毛玻璃
        setBackgroundResource();
        LayoutInflater.from(getContext()).inflate(R.layout.capsule_button_layout, this);
        iconView = findViewById(R.id.capsule_icon);
        textView = findViewById(R.id.capsule_text);
        overlayView = findViewById(R.id.capsule_bg_overlay);

        // Runs later on the UI thread, so text the creating parent sets right after construction
        // is measured: text that fits the label's max width gets 12sp, wider text 10sp. Text set
        // afterwards is not checked again.
        textView.post(() -> {
            if (textView != null) {
                int textWidth = getTextWidth();
                int maxTextWidth = textView.getMaxWidth();
                if (textWidth <= maxTextWidth) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }
            }

        });
    }

    public HwImageView getIconView() {
        return iconView;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public HwTextView getTextView() {
        return textView;
    }

    /**
     * get text width
     *
     * @return 文字宽度
     */
    public int getTextWidth() {
        if (textView != null) {
            String text = textView.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return 0;
            }
            return (int) textView.getPaint().measureText(text);
        }
        return 0;
    }

    /**
     * set CapsuleButton background.
     */
    public void setBackgroundResource() {
        // Picks the blurred capsule background when the device blur ability is on, otherwise the
        // plain one.
        setBackgroundResource(BlurUtil.isDeviceBlurAbilityOn(this.getContext()) ?
                R.drawable.bg_capsule_button_3 : R.drawable.ic_shape_background_capsule_normal);
    }

    /**
     * set CapsuleButton drop shadow background.
     */
    public void setCapBackgroundResource() {
        // Clips the button to a rounded rect with the capsule_radius dimension, using the current
        // size each time the outline is asked for.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override public void getOutline(View view, Outline outline) {
                int radius = getResources().getDimensionPixelSize(R.dimen.capsule_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        setBackgroundResource(
                BlurUtil.isDeviceBlurAbilityOn(this.getContext()) ?
                        R.drawable.select_capsule_button_background_blur :
                        R.drawable.select_capsule_button_background);
    }

    /**
     * setIcon
     *
     * @param iconResource icon Resource
     */
    public void setIcon(int iconResource) {
        if (iconView != null) {
            iconView.setImageResource(iconResource);
        }
    }

    /**
     * Set Text
     *
     * @param txt 文字内容
     */
    public void setText(int txt) {
        if (textView != null) {
            textView.setText(txt);
        }
    }

    /**
     * Set Text
     *
     * @param txt 文字内容
     */
    public void setText(String txt) {
        if (textView != null) {
            textView.setText(txt);
        }
    }

    /**
     * stretchAnimation
     */
    public void stretchAnimation() {
        // Measures the natural width with unspecified specs, then animates the layout width to it
        // over 300 ms. Example: a 40px icon-only button whose label became visible and now
        // measures 120px grows from 40 to 120. The end width stays fixed in the layout params, and
        // a button not yet laid out starts from 0.
        int startWidth = getWidth();
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int endWidth = getMeasuredWidth();
        Log.i(TAG, "stretchAnimation startWidth = " + startWidth + " endWidth = " + endWidth);
        ValueAnimator animator = ValueAnimator.ofInt(startWidth, endWidth);
        animator.setDuration(300L);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addUpdateListener(animation -> {
            int currentWidth = (int) animation.getAnimatedValue();
            getLayoutParams().width = currentWidth;
            requestLayout();
        });
        animator.start();
    }
}
