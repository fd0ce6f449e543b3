/*
 * Renders a floating copy of a text selection taken from another TextView: the selected characters
 * sit on a rounded, semi-opaque backboard drawn over three blurred shadow layers. The constructor
 * captures the source layout, colours, line geometry and selection bounds in a fixed sequence of
 * init steps. onMeasure and onDraw then read the mWidth and mHeight those steps leave behind. On
 * each draw, getShadowPath asks getOriginRect for the base outline, which also writes the notch
 * fields the corner-rounding helpers then read. A single-line selection becomes a rounded
 * rectangle; a multi-line one is a rectangle with notches cut at the top-left and bottom-end, and
 * its corners are rounded or filleted.
 */
package com.hihonor.hntransgate.instruction;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class HnDragText extends AppCompatTextView {
    /**
     * Corner radii, blur radii, paddings and the height constant are pixel values converted once,
     * when the class loads, from the system display density.
     */
    private static final float ROUND_CORNER_RADIUS = dpToPx(12);
    private static final float ROUND_CORNER_RADIUS_OUT = dpToPx(4);
    private static final int FIRST_SHADER_RADIUS = dpToPx(5);
    private static final int SECOND_SHADER_RADIUS = dpToPx(12);
    private static final int THIRD_SHADER_RADIUS = dpToPx(33);
    private static final int MAX_HEIGHT = dpToPx(394);
    private static final int HORIZONTAL_PADDING = dpToPx(12);
    private static final int VERTICAL_PADDING = dpToPx(8);

    /**
     * Bounding box of the layout's selection path for the selected range; it drives the multi-line
     * width and the height.
     */
    private RectF mSelectedTextBound = new RectF();

    private Paint mBackBoardPaint = new Paint();
    private Paint mShadePaint = new Paint();
    private Paint mSecondShadePaint = new Paint();
    private Paint mThirdShadePaint = new Paint();

    private Path mShadowPath;
    private Path mFirstShaderPath;

    private Layout mSelectedTextLayout;
    private TextView mSelectedText;

    private int mStartLine;
    private int mEndLine;
    private float mLineHeight;
    private float mSelectedStartX;
    private float mSelectedEndX;
    /**
     * End x of the selection, where an end x of 0 is replaced by the selection bound's width.
     */
    private float mSelectedEndXPosition;
    private float mWidth;
    private float mHeight;
    /**
     * Size of the top-left notch cut away above the first selected character; getOriginRect writes
     * it and getShadowPath reads it.
     */
    private float mLeftTopRectWidth;
    private float mLeftTopRectHeight;
    /**
     * Top-left point of the bottom notch after the selection end; it is written only when
     * getOriginRect cuts that notch, so otherwise it keeps its previous value.
     */
    private float mRightBottomRectStartX;
    private float mRightBottomRectStartY;

    private boolean mIsInOneLine = false;
    private boolean mIsTextDirectionReverse = false;
    private int mBackBoardColor = 0xF2FFFFFF;
    private int mTextColor = 0xE5000000;
    /**
     * Half of 33dp, so the backboard is inset by roughly half of THIRD_SHADER_RADIUS on each side,
     * leaving room for the widest blur inside the measured size.
     */
    private int mShadowRadius = dpToPx(33) / 2;

    public HnDragText(Context context, TextView selectedView, int start, int end) {
        super(context);
        // With a null source view, or (inside init) a source with no layout or zero size, every
        // field keeps its default and nothing is measured or laid out from the selection.
        if (selectedView == null) {
            return;
        }
        init(selectedView, start, end);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, 12dp gives
     * 33.0 + 0.5, which truncates to 33.
     */
    private static int dpToPx(int dp) {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density  + 0.5f);
    }

    private void drawRoundLeftBottom(Path path, float x, float y) {
        Path testCircle = new Path();
        testCircle.addCircle(x, y, ROUND_CORNER_RADIUS, Path.Direction.CW);
        Path testPath = new Path();
        testPath.addRect(x - ROUND_CORNER_RADIUS, y, x, y + ROUND_CORNER_RADIUS, Path.Direction.CW);
        // REVERSE_DIFFERENCE leaves the part of the quadrant square outside the circle, the sliver
        // between the arc and the square corner at (x - r, y + r).
        testCircle.op(testPath, Path.Op.REVERSE_DIFFERENCE);
        // Subtracting that sliver rounds the path's corner, so the centre must lie one radius
        // inward from the corner being rounded.
        path.op(testCircle, Path.Op.DIFFERENCE);
    }

    private void drawRoundLeftTop(Path path, float x, float y) {
        Path testCircle = new Path();
        testCircle.addCircle(x, y, ROUND_CORNER_RADIUS, Path.Direction.CW);
        Path testPath = new Path();
        testPath.addRect(x - ROUND_CORNER_RADIUS, y - ROUND_CORNER_RADIUS, x, y, Path.Direction.CW);
        testCircle.op(testPath, Path.Op.REVERSE_DIFFERENCE);
        path.op(testCircle, Path.Op.DIFFERENCE);
    }

    /**
     * The Out variants use the small radius and add the sliver instead of subtracting it, filling
     * a concave corner with a curved fillet.
     */
    private void drawRoundLeftTopOut(Path path, float x, float y) {
        Path testCircle = new Path();
        testCircle.addCircle(x, y, ROUND_CORNER_RADIUS_OUT, Path.Direction.CW);
        Path testPath = new Path();
        testPath.addRect(x - ROUND_CORNER_RADIUS_OUT, y - ROUND_CORNER_RADIUS_OUT, x, y, Path.Direction.CW);
        testCircle.op(testPath, Path.Op.REVERSE_DIFFERENCE);
        path.addPath(testCircle);
    }

    private void drawRoundRightBottom(Path path, float x, float y) {
        Path testCircle = new Path();
        testCircle.addCircle(x, y, ROUND_CORNER_RADIUS, Path.Direction.CW);
        Path testPath = new Path();
        testPath.addRect(x, y, x + ROUND_CORNER_RADIUS, y + ROUND_CORNER_RADIUS, Path.Direction.CW);
        testCircle.op(testPath, Path.Op.REVERSE_DIFFERENCE);
        path.op(testCircle, Path.Op.DIFFERENCE);
    }

    private void drawRoundRightBottomOut(Path path, float x, float y) {
        Path testCircle = new Path();
        testCircle.addCircle(x, y, ROUND_CORNER_RADIUS_OUT, Path.Direction.CW);
        Path testPath = new Path();
        testPath.addRect(x, y, x + ROUND_CORNER_RADIUS_OUT, y + ROUND_CORNER_RADIUS_OUT, Path.Direction.CW);
        testCircle.op(testPath, Path.Op.REVERSE_DIFFERENCE);
        path.addPath(testCircle);
    }

    private void drawRoundRightTop(Path path, float x, float y) {
        Path testCircle = new Path();
        testCircle.addCircle(x, y, ROUND_CORNER_RADIUS, Path.Direction.CW);
        Path testPath = new Path();
        testPath.addRect(x, y - ROUND_CORNER_RADIUS, x + ROUND_CORNER_RADIUS, y, Path.Direction.CW);
        testCircle.op(testPath, Path.Op.REVERSE_DIFFERENCE);
        path.op(testCircle, Path.Op.DIFFERENCE);
    }


    /**
     * Builds the outline of the backboard, shifted by the shadow inset on both axes plus adjustY
     * vertically, and records the notch geometry as it goes.
     */
    private Path getOriginRect(int adjustY) {
        if (mIsInOneLine) {
            Path selectedTextPath = new Path();
            // origin rect
            RectF oneLineRect = new RectF(mShadowRadius, mShadowRadius + adjustY,
                    mWidth + mShadowRadius, mHeight + mShadowRadius + adjustY);
            // A single-line selection needs no notches, so all four corners are rounded here with
            // the large radius.
            selectedTextPath.addRoundRect(oneLineRect, ROUND_CORNER_RADIUS, ROUND_CORNER_RADIUS,
                    Path.Direction.CW);
            return selectedTextPath;
        }

        // Multi-line case: start from the full mWidth by mHeight rectangle and cut notches from
        // it.
        Path selectedTextPath = new Path();
        Path negativePath = new Path();
        selectedTextPath.addRect(mShadowRadius, mShadowRadius + adjustY, mWidth + mShadowRadius,
                mHeight + mShadowRadius + adjustY, Path.Direction.CW);

        // left top negative drawable
        mLeftTopRectWidth = mSelectedStartX < HORIZONTAL_PADDING ? 0 : mSelectedStartX;
        mLeftTopRectHeight = mLineHeight;
        // One line tall and as wide as the start x, so the part of the first line before the
        // selection is cut away; a start x below the horizontal padding counts as 0, giving no
        // notch.
        negativePath.addRect(mShadowRadius, mShadowRadius + adjustY,
                mLeftTopRectWidth + mShadowRadius, mLeftTopRectHeight + mShadowRadius + adjustY, Path.Direction.CW);

        // right bottom negative drawable
        mSelectedEndXPosition = mSelectedEndX;
        // An end x of 0 means the offset sits at the start of a line, so the selection's full
        // bound width is used instead.
        if (mSelectedEndXPosition == 0) {
            mSelectedEndXPosition =  mSelectedTextBound.width();
        }

        // For right-to-left text the notch sits on the last line, left of the end x, stretching
        // from the left inset to that x.
        if (mIsTextDirectionReverse && mSelectedEndXPosition <= mSelectedTextLayout.getWidth() - HORIZONTAL_PADDING) {
            mRightBottomRectStartX = mSelectedEndXPosition;
            mRightBottomRectStartY = mHeight - mLineHeight;
            negativePath.addRect(mShadowRadius, mRightBottomRectStartY + mShadowRadius + adjustY,
                    mRightBottomRectStartX, mHeight + mShadowRadius + adjustY, Path.Direction.CW);
        }

        // For left-to-right text the notch starts 24dp past the end x and runs to the right edge;
        // an end within the horizontal padding of the layout's width cuts no notch.
        if (mSelectedEndXPosition <= mSelectedTextLayout.getWidth() - HORIZONTAL_PADDING
                && !mIsTextDirectionReverse) {
            mRightBottomRectStartX = mSelectedEndXPosition + dpToPx(24);
            mRightBottomRectStartY = mHeight - mLineHeight;
            negativePath.addRect(mRightBottomRectStartX + mShadowRadius,
                    mRightBottomRectStartY + mShadowRadius + adjustY, mWidth + mShadowRadius,
                    mHeight + mShadowRadius + adjustY, Path.Direction.CW);
        }
        // All notches are collected in negativePath and removed in one Boolean difference.
        selectedTextPath.op(negativePath, Path.Op.DIFFERENCE);
        return selectedTextPath;
    }

    /**
     * Must run after getOriginRect in the same call, because the corner positions below read the
     * notch fields that call has just written.
     */
    private Path getShadowPath(int adjustY) {
        Path path = new Path();
        path.addPath(getOriginRect(adjustY));
        // 获取文本相关参数，绘制轮廓
        if (mIsInOneLine) {
            // A single-line outline is already rounded, so no corner work is needed.
            return path;
        }

        // left top round rect
        if (mSelectedStartX >= HORIZONTAL_PADDING) {
            // With a top-left notch, round the left edge where the second line begins and fillet
            // the notch's inner bottom-right corner.
            drawRoundLeftTop(path, ROUND_CORNER_RADIUS + mShadowRadius,
                    ROUND_CORNER_RADIUS + mShadowRadius + mLeftTopRectHeight + adjustY);
            drawRoundRightBottomOut(path, mLeftTopRectWidth + mShadowRadius - ROUND_CORNER_RADIUS_OUT,
                    mShadowRadius - ROUND_CORNER_RADIUS_OUT + mLeftTopRectHeight + adjustY);
        }
        // Rounds the top-left of the first selected text; with no notch the width is 0 and this is
        // the plain top-left corner.
        drawRoundLeftTop(path, ROUND_CORNER_RADIUS + mShadowRadius + mLeftTopRectWidth,
                ROUND_CORNER_RADIUS + mShadowRadius + adjustY);

        // right top round rect
        drawRoundRightTop(path, mShadowRadius + mWidth - ROUND_CORNER_RADIUS,
                mShadowRadius + ROUND_CORNER_RADIUS + adjustY);
        // right bottom round rect
        if (mSelectedEndXPosition >= mSelectedTextLayout.getWidth() - HORIZONTAL_PADDING) {
            // The end reaches the right edge, so only the outer bottom-right corner needs
            // rounding.
            drawRoundRightBottom(path, mShadowRadius + mWidth - ROUND_CORNER_RADIUS,
                    mShadowRadius - ROUND_CORNER_RADIUS + mHeight + adjustY);
        } else if (mIsTextDirectionReverse) {
            // Right-to-left: add a fillet at the bottom notch's recorded start point and round the
            // outer bottom-right corner, since mRightBottomRectStartY plus one line height equals
            // mHeight.
            drawRoundLeftTopOut(path, mShadowRadius + ROUND_CORNER_RADIUS_OUT + mRightBottomRectStartX,
                    ROUND_CORNER_RADIUS_OUT + mShadowRadius + mRightBottomRectStartY + adjustY);
            drawRoundRightBottom(path, mShadowRadius + mWidth - ROUND_CORNER_RADIUS,
                    mShadowRadius - ROUND_CORNER_RADIUS + mRightBottomRectStartY + mLineHeight + adjustY);
        } else {
            // Left-to-right: fillet the notch's inner top-left corner, round the right edge above
            // the notch, and round the bottom-right of the last line's text.
            drawRoundLeftTopOut(path, mShadowRadius + ROUND_CORNER_RADIUS_OUT + mRightBottomRectStartX,
                    ROUND_CORNER_RADIUS_OUT + mShadowRadius + mRightBottomRectStartY + adjustY);
            drawRoundRightBottom(path, mShadowRadius + mWidth - ROUND_CORNER_RADIUS,
                    mShadowRadius - ROUND_CORNER_RADIUS + mRightBottomRectStartY + adjustY);
            drawRoundRightBottom(path, mShadowRadius + mRightBottomRectStartX - ROUND_CORNER_RADIUS,
                    mShadowRadius - ROUND_CORNER_RADIUS + mHeight + adjustY);
        }

        // Right-to-left rounds the left edge just above the bottom notch and the notch's right end
        // at the bottom; otherwise only the bottom-left corner is rounded.
        if (mIsTextDirectionReverse) {
            // right bottom left round rect
            drawRoundLeftBottom(path, mShadowRadius + ROUND_CORNER_RADIUS,
                    mShadowRadius - ROUND_CORNER_RADIUS + mHeight + adjustY - mLineHeight);
            drawRoundLeftBottom(path, mRightBottomRectStartX + ROUND_CORNER_RADIUS,
                    mShadowRadius - ROUND_CORNER_RADIUS + mHeight + adjustY);
        } else {
            // left bottom round rect
            drawRoundLeftBottom(path, mShadowRadius + ROUND_CORNER_RADIUS,
                    mShadowRadius - ROUND_CORNER_RADIUS + mHeight + adjustY);
        }

        return path;
    }

    /**
     * Each later step relies on fields set by the earlier ones, so the order matters: line
     * parameters come before the spans that use mStartLine and mEndLine, and the bound comes
     * before the width and height limits.
     */
    private void init(TextView selectedView, int selectedStart, int selectedEnd) {
        if (selectedView.getLayout() == null) {
            return;
        }
        mSelectedText = selectedView;
        mSelectedTextLayout = selectedView.getLayout();
        mWidth = mSelectedTextLayout.getWidth();
        mHeight = mSelectedTextLayout.getHeight();
        // A layout with no width or height has nothing to copy, so the view stays at its defaults.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        initUiMode();
        initPaint();
        initLineParams(selectedStart, selectedEnd);
        initTextSpan(selectedStart, selectedEnd);
        initTextParams();
        initTextBound(selectedStart, selectedEnd, mSelectedTextBound);
        initWidthLimit(selectedStart, selectedEnd);
        initHeightLimit();
    }

    private void initHeightLimit() {
        // Height is the selection bound plus vertical padding; when the end x is 0, one average
        // line height is dropped from it.
        mHeight = (int) (mSelectedTextBound.height() + VERTICAL_PADDING * 2);
        if (mSelectedEndX == 0) {
            mHeight = (int) (mHeight - mLineHeight);
        }
        // The padding is removed again before setHeight, so the value passed is the selection
        // bound height, less one line in the end-x-0 case.
        setHeight((int) (mHeight - VERTICAL_PADDING * 2));
    }

    private void initLineParams(int selectedStart, int selectedEnd) {
        // An average line height: the layout height divided by its line count, used as the height
        // of each notch.
        mLineHeight = (float) mSelectedTextLayout.getHeight() / mSelectedTextLayout.getLineCount();
        mStartLine = mSelectedTextLayout.getLineForOffset(selectedStart);
        mEndLine = mSelectedTextLayout.getLineForOffset(selectedEnd);
        mIsTextDirectionReverse = (mSelectedTextLayout.getParagraphDirection(mStartLine)
                == Layout.DIR_RIGHT_TO_LEFT);
        if (mIsTextDirectionReverse) {
            for (int i = 0; i < selectedEnd - selectedStart
                    && mSelectedTextLayout.getLineForOffset(i) < 1; i++) {
                mSelectedStartX = mSelectedTextLayout.getPrimaryHorizontal(i);
            }
        } else {
            mSelectedStartX = mSelectedTextLayout.getPrimaryHorizontal(selectedStart);
        }
        // Secondary horizontal at the end offset gives the end x used for the bottom notch.
        mSelectedEndX = mSelectedTextLayout.getSecondaryHorizontal(selectedEnd);
        if (mSelectedTextLayout.getPrimaryHorizontal(selectedEnd) == 0
                || mSelectedTextLayout.getLineForOffset(selectedEnd - 1) + 1
                == mSelectedTextLayout.getLineForOffset(selectedEnd)) {
            mEndLine = mSelectedTextLayout.getLineForOffset(selectedEnd - 1);
        }
        // Start and end on the same line after that adjustment selects the single
        // rounded-rectangle shape.
        mIsInOneLine = mStartLine == mEndLine;
    }

    private void initPaint() {
        mShadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mShadePaint.setAntiAlias(true);
        mShadePaint.setColor(Color.TRANSPARENT);
        // Colour is transparent black, so setAlpha yields black at that alpha: 3 * 17 = 51 here,
        // then 13 and 38 for the wider layers, each blurred by half its shader radius.
        mShadePaint.setAlpha(0x3/* 20% */ * 0x11);
        mShadePaint.setMaskFilter(new BlurMaskFilter(FIRST_SHADER_RADIUS / 2f,
                BlurMaskFilter.Blur.NORMAL));

        mSecondShadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSecondShadePaint.setAntiAlias(true);
        mSecondShadePaint.setColor(Color.TRANSPARENT);
        mSecondShadePaint.setAlpha(13 /* 5% */);
        mSecondShadePaint.setMaskFilter(new BlurMaskFilter(SECOND_SHADER_RADIUS / 2f,
                BlurMaskFilter.Blur.NORMAL));

        mThirdShadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mThirdShadePaint.setAntiAlias(true);
        mThirdShadePaint.setColor(Color.TRANSPARENT);
        mThirdShadePaint.setAlpha(38 /* 15% */);
        mThirdShadePaint.setMaskFilter(new BlurMaskFilter(THIRD_SHADER_RADIUS / 2f,
                BlurMaskFilter.Blur.NORMAL));

        mBackBoardPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBackBoardPaint.setAntiAlias(true);
        mBackBoardPaint.setStrokeWidth(1);
        mBackBoardPaint.setColor(mBackBoardColor);
        // FILL_AND_STROKE with a 1px stroke makes the backboard grow slightly past its path.
        mBackBoardPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void initTextBound(int start, int end, RectF textBound) {
        Path path = new Path();
        // The layout's selection path covers the selected glyphs line by line; its bounds drive
        // the multi-line width and the height.
        mSelectedTextLayout.getSelectionPath(start, end, path);
        path.computeBounds(textBound, true);
    }

    private void initTextParams() {
        setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL_FAST);
        // Copies the source view's typography, line spacing and break strategy so the text wraps
        // into the same lines and positions as the source.
        setLayoutParams(mSelectedText.getLayoutParams());
        setTypeface(mSelectedText.getTypeface());
        setIncludeFontPadding(false);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedText.getTextSize());
        setGravity(mSelectedText.getGravity());
        setTextAlignment(mSelectedText.getTextAlignment());
        setTextDirection(mSelectedText.getTextDirection());
        setTextColor(mTextColor);
        setLineSpacing(mSelectedText.getLineSpacingExtra(), mSelectedText.getLineSpacingMultiplier());
        setFontFeatureSettings(mSelectedText.getFontFeatureSettings());
        setFontVariationSettings(mSelectedText.getFontVariationSettings());
        // The padding adds the shadow inset to the content padding, so the text lines up with the
        // backboard path, which is offset by mShadowRadius.
        setPadding(HORIZONTAL_PADDING + mShadowRadius, VERTICAL_PADDING + mShadowRadius,
                HORIZONTAL_PADDING + mShadowRadius, VERTICAL_PADDING + mShadowRadius);
        setBreakStrategy(mSelectedText.getBreakStrategy());

        if (mIsTextDirectionReverse) {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
            setTextDirection(-1);
            setGravity(Gravity.END);
        }
    }

    /**
     * Takes every full line the selection touches and hides the text outside the selection, so the
     * selected characters keep their original line positions.
     */
    private void initTextSpan(int selectedStart, int selectedEnd) {
        int reserveStart = mSelectedTextLayout.getLineStart(mStartLine);
        int reverseEnd = mSelectedTextLayout.getLineEnd(mEndLine);
        SpannableStringBuilder reverseSpan =
                new SpannableStringBuilder(mSelectedTextLayout.getText().subSequence(reserveStart, reverseEnd));
        // Background colour spans are removed so the source's highlight does not appear in the
        // copy.
        BackgroundColorSpan[] backgroundColorSpans = reverseSpan.getSpans(0, reverseSpan.length(), BackgroundColorSpan.class);
        if (backgroundColorSpans.length != 0) {
            for (BackgroundColorSpan span : backgroundColorSpans) {
                reverseSpan.removeSpan(span);
            }
        }

        // Span offsets are relative to the start of the copied text; for example, a selection at
        // 25 to 40 on lines starting at 20 covers 5 to 20.
        reverseSpan.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), selectedStart - reserveStart,
                selectedEnd - reserveStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Text before and after the selection is coloured transparent, not removed, so it still
        // takes up its place in the layout.
        reverseSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, selectedStart - reserveStart,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        reverseSpan.setSpan(new ForegroundColorSpan(mTextColor), selectedStart - reserveStart,
                selectedEnd - reserveStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        reverseSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), selectedEnd - reserveStart,
                reverseEnd - reserveStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // For a single line, initWidthLimit later replaces this text with just the selected
        // substring.
        setText(reverseSpan);
    }

    /**
     * In night mode, the system configuration switches to a darker backboard and light text; this
     * must run before initPaint and initTextSpan, which read these colours.
     */
    private void initUiMode() {
        if (Resources.getSystem() != null && Resources.getSystem().getConfiguration() != null
                && Resources.getSystem().getConfiguration().isNightModeActive()) {
            mBackBoardColor = 0xD9262626;
            mTextColor = 0xDBFFFFFF;
        }
    }

    private void initWidthLimit(int selectedStart, int selectedEnd) {
        if (mIsInOneLine) {
            mSelectedEndXPosition = mSelectedEndX;
            if (mSelectedEndXPosition == 0) {
                mSelectedEndXPosition =  mSelectedTextBound.width();
            }
            // Single line: width is the horizontal distance between the start and end x plus
            // padding on both sides; for example, start 40 and end 160 give 120 plus twice
            // HORIZONTAL_PADDING.
            mWidth = Math.abs(mSelectedEndXPosition - mSelectedStartX) + HORIZONTAL_PADDING * 2;
            // The single-line copy shows only the selected characters, with no hidden surrounding
            // text.
            setText(new SpannableStringBuilder(mSelectedTextLayout.getText()
                    .subSequence(selectedStart, selectedEnd)));
        } else {
            // Multi-line: width is the selection bound's width plus horizontal padding on both
            // sides.
            mWidth = mSelectedTextBound.width() + HORIZONTAL_PADDING * 2;
        }
        setWidth((int) (mWidth - HORIZONTAL_PADDING * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both outlines are rebuilt on every draw; the second is shifted down by 1dp for the
        // tightest, strongest shadow.
        mShadowPath = getShadowPath(0);
        mFirstShaderPath = getShadowPath(dpToPx(1));
        // Layers are drawn from the widest, faintest blur inward, then the backboard over them,
        // and finally the text, drawn by super on top.
        canvas.drawPath(mShadowPath, mThirdShadePaint);
        canvas.drawPath(mShadowPath, mSecondShadePaint);
        canvas.drawPath(mFirstShaderPath, mShadePaint);
        canvas.drawPath(mShadowPath, mBackBoardPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's measure specs and adds THIRD_SHADER_RADIUS to the
        // backboard size, which is about one shadow inset on each side, so the widest blur fits.
        setMeasuredDimension((int) (mWidth + THIRD_SHADER_RADIUS), (int) (mHeight + THIRD_SHADER_RADIUS));
    }
}
