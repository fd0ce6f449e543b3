/*
 * Builds drag shadows for views. getShadowBuilder uses a TextView's text, or its selection,
 * directly. For any other view it renders the view's accessibility text into a temporary TextView
 * of the same size. Both paths end in createShadowBuilder, which measures an off-screen
 * HnDragTextViewImpl for that text range and wraps it in a DragShadowBuilder shrunk to 75%. Null
 * comes back when there is no view, no text or no usable size.
 */
package com.hihonor.hntransgate.ui.view.drag;

import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;

/**
 * 拖拽
 */
public class TextViewProcessor extends ViewProcessor {
    /**
     * UNSPECIFIED lets the shadow view take its natural size, and laying it out at that size makes
     * getWidth and getHeight match the measurement; a zero in either returns null instead of a
     * builder.
     */
    private View.DragShadowBuilder createShadowBuilder(TextView textView, int startSoff, int endOff) {
        final HnDragTextViewImpl shadowView = new HnDragTextViewImpl(textView.getContext(), textView, startSoff, endOff);

        shadowView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        shadowView.measure(measureSpec, measureSpec);
        shadowView.layout(0, 0, shadowView.getMeasuredWidth(), shadowView.getMeasuredHeight());
        shadowView.invalidate();
        boolean isInvalidShadow = shadowView.getWidth() <= 0
                || shadowView.getHeight() <= 0;
        if (isInvalidShadow) {
            return null;
        }

        View.DragShadowBuilder builder = new View.DragShadowBuilder(shadowView) {
            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                // Example: a 200 by 80 measurement gives a 150 by 60 shadow with the touch point
                // at (75, 15), centred across and a quarter of the way down.
                int width = (int) (shadowView.getMeasuredWidth() * 0.75f);
                int height = (int) (shadowView.getMeasuredHeight() * 0.75f);
                outShadowSize.set(width, height);
                outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 4);
            }
        };
        return builder;
    }

    /**
     * Lets the view fill a fresh node with its own accessibility data. Text wins, and the content
     * description is the fallback when the text is null or empty, so the result can still be
     * empty.
     */
    private CharSequence getAccessibilityText(View gridItem) {
        AccessibilityNodeInfo info = new AccessibilityNodeInfo();
        gridItem.onInitializeAccessibilityNodeInfo(info);
        return TextUtils.isEmpty(info.getText()) ? info.getContentDescription() : info.getText();
    }

    public View.DragShadowBuilder getShadowBuilder(View view) {
        if (view == null) {
            return null;
        }
        // try text
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A TextView with non-null text always returns here, possibly with null, and never
            // reaches the accessibility fallback.
            if (textView.getText() != null) {
                int start = 0;
                int end = textView.getText().length();
                // Only a selectable view with an active selection narrows the range; otherwise the
                // whole text, from 0 to its length, is used.
                if (textView.isTextSelectable() && textView.hasSelection()) {
                    start = textView.getSelectionStart();
                    end = textView.getSelectionEnd();
                }

                return createShadowBuilder(textView, start, end);
            }
        }
        CharSequence accessibilityTest = getAccessibilityText(view);
        if (TextUtils.isEmpty(accessibilityTest)) {
            return null;
        }
        // Off-screen label that shows the accessibility text at 21dip, using the font family from
        // resources and the primary colour.
        TextView shot = new TextView(view.getContext());
        shot.setText(accessibilityTest);
        shot.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        shot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        Typeface typeface = Typeface.create(
                view.getContext().getString(com.hihonor.hnmagicportal.R.string.magic_text_font_family_regular),
                Typeface.NORMAL);
        shot.setTypeface(typeface);
        shot.setTextColor(view.getContext().getResources().getColor(R.color.magic_color_primary));

        // EXACTLY fixes the label at the source view's current width and height, so a view that
        // has not been laid out gives a 0 by 0 label.
        int textWidthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
        int textHeightSpec = View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY);
        shot.measure(textWidthSpec, textHeightSpec);
        shot.layout(0, 0, shot.getMeasuredWidth(), shot.getMeasuredHeight());
        shot.invalidate();

        return createShadowBuilder(shot, 0, shot.getText().length());
    }
}
