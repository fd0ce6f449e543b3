/*
 * An image view that clips its content to a rounded rectangle and strokes an outline along that
 * edge. The corner radius comes from the RoundImage styleable attribute, and the stroke width and
 * color come from resources. The rectangle and path are reused on every draw.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.hihonor.hnmagicportal.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public class RoundImageView extends HwImageView {

    private RectF mRectF;

    private Path mPath;

    private float mCornerRadius;

    private Paint mPaint;

    public RoundImageView(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray ta = getContext().obtainStyledAttributes(attr, R.styleable.RoundImage);
        // Index 0 is the first attribute of the RoundImage styleable, and leaving it unset gives
        // radius 0, which means square corners.
        mCornerRadius = ta.getDimension(0, 0);//可以添加默认值
        ta.recycle();
        // Allocated once here so that draw does not allocate on every frame.
        mRectF = new RectF();
        mPath = new Path();
        //设置画笔属性
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDimension(R.dimen.setting_icon_stroke));
        mPaint.setColor(context.getResources().getColor(R.color.magic_color_avatar_icon_bg_default));
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is reset each frame so it follows the current size, and without the reset the
        // rounded rectangles would pile up.
        mPath.reset();
        mRectF.set(0, 0, getWidth(), getHeight());
        mPath.addRoundRect(mRectF, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Clipping before super.draw cuts both the background and the image to the rounded
        // corners.
        canvas.clipPath(mPath);
        super.draw(canvas);
        // The outline is drawn after the content so it sits on top, and because a stroke is
        // centered on its edge and the canvas is clipped, only the inner half shows.
        canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);
    }
}
