/*
 * Builds a floating copy of a text selection taken from another TextView, drawn on a white or dark
 * board with a three-layer blurred shadow. The constructor runs init once, which reads the source
 * Layout, clamps the selection, copies the source's text style and sets this view's text, width
 * and height. Fields set during init (line range, start and end x, bounds, size) are read later by
 * onDraw and onMeasure. For a multi-line selection the board follows the text: getOriginRect cuts
 * notches before the first selected character and after the last one, and getShadowPath rounds
 * every resulting corner.
 */
package com.hihonor.hntransgate.ui.view.drag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class HnDragTextViewImpl extends HnDragTextView {
    private static final String TAG = "HnDragTextViewImpl";

    // 底层圆角矩形四角圆角半径 单位px
    private static final float ROUND_CORNER_RADIUS = dpToPx(12);

    // 顶层圆角矩形四角圆角半径 单位px
    private static final float ROUND_CORNER_RADIUS_OUT = dpToPx(4);

    /**
     * Nominal size of the nearest shadow layer. It is halved when used as a blur radius, and the
     * path drawn with it sits 1dp lower.
     */
    private static final int FIRST_SHADER_RADIUS = dpToPx(5);

    private static final int SECOND_SHADER_RADIUS = dpToPx(12);

    /**
     * Size of the widest shadow layer; onMeasure adds it to both dimensions so the blur has room
     * around the board.
     */
    private static final int THIRD_SHADER_RADIUS = dpToPx(33);

    /**
     * Upper limit for the board's height. Selections with more lines are cut to the lines that fit
     * under this limit minus the vertical padding.
     */
    private static final int MAX_HEIGHT = dpToPx(394);

    private static final int HORIZONTAL_PADDING = dpToPx(12);

    private static final int VERTICAL_PADDING = dpToPx(8);

    /**
     * Largest gap, in px, between the widest measured line and the selection bounds that
     * initTextBound will close by widening the bounds.
     */
    private static final int MAX_BOUND_WIDTH_DIFF = dpToPx(15);

    private TextView mSelectedText;

    private Layout mSelectedTextLayout;

    /**
     * Bounds of the selection in source-layout coordinates, filled by initTextBound and read for
     * the width, the height and the bottom-right notch.
     */
    private RectF mSelectedTextBound = new RectF();

    /**
     * Number of source lines that fit under MAX_HEIGHT; lowered in initLineParams when the
     * selection is over height.
     */
    private int mMaxLines;

    private Path mShadowPath;

    private Path mFirstShaderPath;

    /**
     * Width and height of the notch left of the first selected character, written by getOriginRect
     * and read right after it by getShadowPath.
     */
    private float mLeftTopRectWidth;

    private float mLeftTopRectHeight;

    /**
     * Average line height of the source layout, its total height divided by its line count.
     */
    private float mLineHeight;

    private int mEndLine;

    /**
     * Right edge of the selected text on its last line; it falls back to the full bound width when
     * the selection ends at x = 0.
     */
    private float mSelectedEndxPosition;

    // 处理完高度超出限制后的实际高度
    private int realHeight;

    // 垂直方向右下角内嵌圆角矩形起始点x坐标
    private float mRightBottomRectStartX;

    // 垂直方向右下角内嵌圆角矩形起始点y坐标
    private float mRightBottomRectStartY;

    private Context mContext;

    private int mStartLine;

    private float mSelectedStartX;

    private float mSelectedEndX;

    private Paint mBackBoardPaint = new Paint();

    private Paint mShadePaint = new Paint();

    private Paint mSecondShadePaint = new Paint();

    private Paint mThirdShadePaint = new Paint();

    private boolean mIsInOneLine = false;

    private boolean mIsTextDirectionReverse = false;

    private boolean mIsOverHeight = false;

    /**
     * Scale applied to the canvas in onDraw; initWindowScale sets it to 0.75.
     */
    private float mWindowScale = 1.0f;

    private int mBackBoardColor = 0xF2FFFFFF;
    private int mBackBoardAlpha = 0xF2;
    private int mTextColor = 0xE5000000;

    // 1/2 * 33dp = 16.5dp
    private int mShadowRadius = dpToPx(33) / 2;

    /**
     * Board size in px without the shadow margin. It starts as the source layout size and is
     * replaced by the limits set in initWidthLimit and initHeightLimit.
     */
    private float mWidth;

    private float mHeight;

    /**
     * With a null context or view, init is skipped and the fields keep their defaults.
     */
    public HnDragTextViewImpl(Context context, TextView textView,
        int selectionStart, int selectionEnd) {
        super(context);
        if (context == null || textView == null) {
            return;
        }
        mContext = context;
        init(textView, selectionStart, selectionEnd);

    }

    /**
     * Inserts explicit line breaks so this view wraps where the source did. It runs only when this
     * view's text has the same length as the source text, because line offsets from the source
     * layout are used as indices into this view's text. A break is added after each selected line
     * except the last, unless the line already ends in "\n" or is at least as wide as the
     * selection bounds. addin counts breaks already inserted to shift later positions: with lines
     * ending at 20 and 45, breaks go in at 20 and then at 46.
     */
    private void adjustText() {
        if (mSelectedText.getText().length() != getText().length()) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(getText());
        int addin = 0;
        for (int i = mStartLine; i < mEndLine + 1; i++) {
            int linestart = mSelectedTextLayout.getLineStart(i);
            int lineEnd = mSelectedTextLayout.getLineEnd(i);
            CharSequence line = getText().subSequence(linestart, lineEnd);
            String lineText = String.valueOf(line);
            boolean endwith = lineText.endsWith("\n");
            float lineWidth = Layout.getDesiredWidth(line, getPaint());
            int pos = lineEnd + addin;
            if (pos < getText().length() && !endwith && i != mEndLine
                && lineWidth < mSelectedTextBound.width()) {
                text.insert(pos, "\n");
                addin++;
            }
        }
        setText(text);
    }

    /**
     * Converts dp to px with the system density, rounding to nearest; 12dp at density 2.75 gives
     * (int) (33 + 0.5) = 33.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 画右上角抠图路径
     *
     * @param rect    path
     * @param cx      里圆的圆心x坐标
     * @param cy      里圆的圆心y坐标
     */
    private void drawRoundRightTop(Path rect, float cx, float cy) {
        Path path = new Path();
        path.addCircle(cx, cy, ROUND_CORNER_RADIUS, Path.Direction.CW);

        Path tmpPath = new Path();
        tmpPath.addRect(cx, cy - ROUND_CORNER_RADIUS, cx + ROUND_CORNER_RADIUS, cy,
            Path.Direction.CW);

        path.op(tmpPath, Path.Op.REVERSE_DIFFERENCE);
        rect.op(path, Path.Op.DIFFERENCE);
    }

    /**
     * 画右下角抠图路径
     */
    private void drawRoundRightBottom(Path rect, float cx, float cy) {
        Path path = new Path();
        path.addCircle(cx, cy, ROUND_CORNER_RADIUS, Path.Direction.CW);

        Path tmpPath = new Path();
        tmpPath.addRect(cx, cy, cx + ROUND_CORNER_RADIUS, cy + ROUND_CORNER_RADIUS,
            Path.Direction.CW);

        path.op(tmpPath, Path.Op.REVERSE_DIFFERENCE);
        rect.op(path, Path.Op.DIFFERENCE);
    }

    /**
     * 画左下角抠图路径
     */
    private void drawRoundLeftBottom(Path rect, float cx, float cy) {
        Path path = new Path();
        path.addCircle(cx, cy, ROUND_CORNER_RADIUS, Path.Direction.CW);

        Path tmpPath = new Path();
        tmpPath.addRect(cx - ROUND_CORNER_RADIUS, cy, cx, cy + ROUND_CORNER_RADIUS,
            Path.Direction.CW);

        path.op(tmpPath, Path.Op.REVERSE_DIFFERENCE);
        rect.op(path, Path.Op.DIFFERENCE);
    }

    /**
     * 画左上角抠图路径
     */
    private void drawRoundLeftTop(Path rect, float cx, float cy) {
        Path path = new Path();
        path.addCircle(cx, cy, ROUND_CORNER_RADIUS, Path.Direction.CW);

        Path tmpPath = new Path();
        tmpPath.addRect(cx - ROUND_CORNER_RADIUS, cy - ROUND_CORNER_RADIUS, cx, cy,
            Path.Direction.CW);

        path.op(tmpPath, Path.Op.REVERSE_DIFFERENCE);
        rect.op(path, Path.Op.DIFFERENCE);
    }

    /**
     * 左上角内嵌圆角矩形抠图路径
     */
    private void drawRoundLeftTopOut(Path rect, float cx, float cy) {
        Path path = new Path();
        path.addCircle(cx, cy, ROUND_CORNER_RADIUS_OUT, Path.Direction.CW);

        Path tmpPath = new Path();
        tmpPath.addRect(cx - ROUND_CORNER_RADIUS_OUT, cy - ROUND_CORNER_RADIUS_OUT, cx, cy,
            Path.Direction.CW);

        path.op(tmpPath, Path.Op.REVERSE_DIFFERENCE);
        rect.addPath(path);
    }

    /**
     * 右下角内嵌圆角矩形抠图路径
     */
    private void drawRoundRightBottomOut(Path rect, float cx, float cy) {
        Path path = new Path();
        path.addCircle(cx, cy, ROUND_CORNER_RADIUS_OUT, Path.Direction.CW);

        // 3:00-6:00
        Path tmpPath = new Path();
        tmpPath.addRect(cx, cy, cx + ROUND_CORNER_RADIUS_OUT, cy + ROUND_CORNER_RADIUS_OUT,
            Path.Direction.CW);

        path.op(tmpPath, Path.Op.REVERSE_DIFFERENCE);
        rect.addPath(path);
    }

    /**
     * Returns the board outline, offset by mShadowRadius on both axes plus offsetY, before corner
     * rounding. A single line gives one rounded rectangle. Several lines give a full rectangle
     * with two notches cut out: one left of the first selected character, one line high, and one
     * starting 24dp right of the last selected character, down to the bottom. This method also
     * stores the notch sizes and positions that getShadowPath reads, so it must run first.
     */
    private Path getOriginRect(int offsetY) {
        Path rect;
        if (mIsInOneLine) {
            rect = new Path();
            float offsetX = (float) mShadowRadius;
            RectF leftTopRectF = new RectF(offsetX, offsetY + offsetX, mWidth + offsetX,
                offsetX + mHeight + offsetY);
            rect.addRoundRect(leftTopRectF, ROUND_CORNER_RADIUS, ROUND_CORNER_RADIUS,
                Path.Direction.CW);
        } else { // 多行文本选择
            rect = new Path();
            Path leftTopRect = new Path();
            float offsetX = (float) mShadowRadius;
            rect.addRect(offsetX, offsetY + offsetX, mWidth + offsetX, mHeight + offsetX + offsetY,
                Path.Direction.CW);

            // A selection starting within the horizontal padding of the left edge gets no top-left
            // notch; for example, a start x of 5px with a padding of 36px gives a notch width of
            // 0.
            if (mSelectedStartX < HORIZONTAL_PADDING) {
                mLeftTopRectWidth = 0;
            } else {
                mLeftTopRectWidth = mSelectedStartX;
            }
            mLeftTopRectHeight = mLineHeight;
            leftTopRect.addRect(offsetX, offsetY + offsetX, offsetX + mLeftTopRectWidth,
                mLeftTopRectHeight + offsetX + offsetY, Path.Direction.CW);

            if (mSelectedEndX == 0) {
                mSelectedEndxPosition = mSelectedTextBound.width();
            } else {
                mSelectedEndxPosition = mSelectedEndX;
            }
            // 文字末尾未到右侧时，裁掉最后一行末尾右侧的区域
            if (!mIsOverHeight && mSelectedEndxPosition < mSelectedTextBound.width() - HORIZONTAL_PADDING) {
                mRightBottomRectStartX = mSelectedEndxPosition + dpToPx(24);
                mRightBottomRectStartY = mHeight - mLineHeight;
                leftTopRect.addRect(offsetX + mRightBottomRectStartX, offsetY + offsetX + mRightBottomRectStartY,
                    offsetX + mWidth, mHeight + offsetX + offsetY, Path.Direction.CW);
            }

            rect.op(leftTopRect, Path.Op.DIFFERENCE);
        }
        return rect;
    }

    /**
     * Resolves a theme attribute to its raw data value, logging and returning defResData when the
     * theme lacks the attribute.
     */
    private int getResData(int attr, int defResData) {
        TypedValue resData = new TypedValue();
        if (mContext.getTheme().resolveAttribute(attr, resData, true)) {
            return resData.data;
        }

        Log.e(HnDragTextViewImpl.TAG, "Resource " + attr + " not found, use default "
            + "value = " + Integer.toHexString(defResData));
        return defResData;
    }

    /**
     * Builds the final board path: the outline from getOriginRect with every convex corner rounded
     * and the concave notch corners filled. offsetY moves the whole shape down, which onDraw uses
     * for the shifted near shadow. A single-line board is already rounded and returns early.
     */
    private Path getShadowPath(int offsetY) {
        Path path = new Path();
        path.addPath(getOriginRect(offsetY));
        if (mIsInOneLine) {
            return path;
        }

        // When a top-left notch exists, the board's left edge starts one line lower, so that
        // corner is rounded there. The notch's inner corner also gets a fillet.
        if (mSelectedStartX >= HORIZONTAL_PADDING) {
            // 左上角圆角抠图
            drawRoundLeftTop(path, mShadowRadius + ROUND_CORNER_RADIUS,
                mLeftTopRectHeight + mShadowRadius + ROUND_CORNER_RADIUS + offsetY);
            // 添加右下角抠图内嵌圆角矩形
            drawRoundRightBottomOut(path, mLeftTopRectWidth + mShadowRadius - ROUND_CORNER_RADIUS_OUT,
                mLeftTopRectHeight + mShadowRadius - ROUND_CORNER_RADIUS_OUT + offsetY);
        }

        // 左上角圆角抠图
        drawRoundLeftTop(path, mLeftTopRectWidth + mShadowRadius + ROUND_CORNER_RADIUS,
            mShadowRadius + ROUND_CORNER_RADIUS + offsetY);

        // 右上角圆角抠图
        drawRoundRightTop(path, mWidth + mShadowRadius - ROUND_CORNER_RADIUS,
            mShadowRadius + ROUND_CORNER_RADIUS + offsetY);

        float bottomX;
        // Without a bottom-right notch, the bottom-right corner is the board's own corner. With
        // the notch, the right edge ends one line above the bottom and the bottom-right corner
        // moves to the notch's left edge.
        if (mIsOverHeight || mSelectedEndxPosition >= mSelectedTextBound.width() - HORIZONTAL_PADDING) {
            bottomX = mWidth;
        } else {
            // 左上角内嵌圆角矩形抠图
            drawRoundLeftTopOut(path, mRightBottomRectStartX + ROUND_CORNER_RADIUS_OUT + mShadowRadius,
                mRightBottomRectStartY + ROUND_CORNER_RADIUS_OUT + mShadowRadius + offsetY);

            // 右下角圆角抠图
            drawRoundRightBottom(path, mWidth + mShadowRadius - ROUND_CORNER_RADIUS,
                mRightBottomRectStartY - ROUND_CORNER_RADIUS + mShadowRadius + offsetY);
            bottomX = mRightBottomRectStartX;
        }

        // 右下角圆角抠图
        drawRoundRightBottom(path, bottomX + mShadowRadius - ROUND_CORNER_RADIUS,
            mHeight + mShadowRadius - ROUND_CORNER_RADIUS + offsetY);

        // 左下角圆角抠图
        drawRoundLeftBottom(path, mShadowRadius + ROUND_CORNER_RADIUS,
            mHeight + mShadowRadius - ROUND_CORNER_RADIUS + offsetY);
        return path;
    }

    /**
     * Does the whole setup once, in order. initUiMode must run before initPaint and
     * initTextParams, which read the colours it may change. initLineParams sets the line range
     * that initTextSpan and initTextBound use. initTextParams sets the text size that the paint
     * widths in initTextBound depend on. The width and height limits need the bounds. A source
     * without a layout, or with zero width or height, leaves the view unset.
     */
    private void init(TextView textView, int selectionStart, int selectionEnd) {
        if (textView == null) {
            return;
        }
        if (textView.getLayout() == null) {
            return;
        }

        mSelectedText = textView;
        mSelectedTextLayout = textView.getLayout();
        mWidth = mSelectedTextLayout.getWidth();
        mHeight = mSelectedTextLayout.getHeight();
        Log.i(TAG, "text layout width = " + mWidth + ", height = " + mHeight);
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        initWindowScale();
        initUiMode();
        initPaint();

        // Clamps a selection end past the last line's end, so every later offset lookup stays
        // inside the layout.
        if (mSelectedTextLayout.getLineCount() >= 1 && selectionEnd > mSelectedTextLayout.getLineEnd(
            mSelectedTextLayout.getLineCount() - 1)) {
            selectionEnd = mSelectedTextLayout.getLineEnd(
                mSelectedTextLayout.getLineCount() - 1);
        }

        initLineParams(selectionStart, selectionEnd);

        initTextSpan(selectionStart, selectionEnd);

        initTextParams();

        initTextBound(selectionStart, selectionEnd, mSelectedTextBound);

        initWidthLimit(selectionStart, selectionEnd);

        initHeightLimit();
        adjustText();
        Log.i(TAG, "set text limit width = " + mWidth + ", height = " + mHeight);
    }

    /**
     * Sets the board height to the selection bounds plus vertical padding on both sides. A
     * selection that ends at the start of a line loses that line's height. A selection over the
     * height limit uses realHeight, or MAX_HEIGHT minus the padding when no line fit. The vertical
     * padding is then cleared and handled by the fixed height instead.
     */
    private void initHeightLimit() {
        mHeight = (int) (mSelectedTextBound.height() + VERTICAL_PADDING * 2);

        // 选区末尾位于行首时需要去掉最后一行的高度
        if (mSelectedEndX == 0 && !mIsOverHeight) {
            mHeight = (int) (mHeight - mLineHeight);
        }

        if (mIsOverHeight) {
            if (realHeight == 0) {
                realHeight = MAX_HEIGHT - VERTICAL_PADDING * 2;
            }
            mHeight = realHeight;
        }
        if (mIsInOneLine) {
            setGravity(Gravity.CENTER);
        } else {
            setGravity(Gravity.CENTER_VERTICAL);
        }

        // 垂直方向padding置为0（水平方向在外面设置过了，且生效），内部手动处理了上下的padding值
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        setHeight((int) (mHeight - VERTICAL_PADDING * 2));
    }

    private void initLineParams(int selectionStart, int selectionEnd) {
        mLineHeight = mSelectedTextLayout.getHeight()
            / (float) mSelectedTextLayout.getLineCount();
        mMaxLines = (int) ((MAX_HEIGHT - VERTICAL_PADDING * 2) / mLineHeight);
        setMaxLines(mMaxLines);

        mStartLine = mSelectedTextLayout.getLineForOffset(selectionStart);
        mEndLine = mSelectedTextLayout.getLineForOffset(selectionEnd);

        if (mStartLine + mMaxLines - 1 < mEndLine) {
            mIsOverHeight = true;
        }

        mSelectedStartX = mSelectedTextLayout.getPrimaryHorizontal(selectionStart);

        mSelectedEndX = mSelectedTextLayout.getSecondaryHorizontal(selectionEnd);
        // When the end offset is at x = 0, or is the first offset of a new line, the end line is
        // taken from the previous character. A selection ending just after a line break therefore
        // does not count the empty line that follows.
        if (mSelectedTextLayout.getPrimaryHorizontal(selectionEnd) == 0
            || mSelectedTextLayout.getLineForOffset(selectionEnd - 1) + 1 == mSelectedTextLayout.getLineForOffset(
            selectionEnd)) {
            mEndLine = mSelectedTextLayout.getLineForOffset(selectionEnd - 1);
        }
        // Walks back from the end line to the last line whose bottom, measured from the start
        // line's top, still fits under MAX_HEIGHT minus the padding. It keeps that height plus
        // padding in realHeight and the fitting line count in mMaxLines. If no line fits,
        // realHeight stays 0.
        if (mIsOverHeight) {
            Rect startRect = new Rect();
            mSelectedTextLayout.getLineBounds(mStartLine, startRect);
            int endLine;
            for (endLine = mEndLine; endLine >= mStartLine; endLine -= 1) {
                Rect endRect = new Rect();
                mSelectedTextLayout.getLineBounds(endLine, endRect);
                int realHeightTmp = endRect.bottom - startRect.top;
                if (realHeightTmp < MAX_HEIGHT - VERTICAL_PADDING * 2) {
                    realHeight = realHeightTmp + VERTICAL_PADDING * 2;
                    int lineNumber = endLine - mStartLine + 1;
                    if (lineNumber != mMaxLines) {
                        mMaxLines = lineNumber;
                        setMaxLines(lineNumber);
                    }
                    break;
                }
            }
        }
        mIsInOneLine = mStartLine == mEndLine;
        mIsTextDirectionReverse = mSelectedTextLayout.getParagraphDirection(mStartLine) == Layout.DIR_RIGHT_TO_LEFT;
    }

    /**
     * Makes three blurred black shadow paints with different alphas, each blurred with half its
     * nominal radius, plus the board paint. setColor(0) followed by setAlpha gives black at that
     * alpha, for example 0x33000000.
     */
    private void initPaint() {
        mShadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mShadePaint.setAntiAlias(true);
        mShadePaint.setColor(0x00000000);

        // alpha 0x33
        mShadePaint.setAlpha(0x33);
        // 5/2 dp
        mShadePaint.setMaskFilter(
            new BlurMaskFilter(FIRST_SHADER_RADIUS / 2.0f, BlurMaskFilter.Blur.NORMAL));

        mSecondShadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSecondShadePaint.setAntiAlias(true);
        mSecondShadePaint.setColor(0x00000000);
        // alpha 0x0d
        mSecondShadePaint.setAlpha(0x0d);
        // 12/2 dp
        mSecondShadePaint.setMaskFilter(
            new BlurMaskFilter(SECOND_SHADER_RADIUS / 2.0f, BlurMaskFilter.Blur.NORMAL));

        mThirdShadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mThirdShadePaint.setAntiAlias(true);
        mThirdShadePaint.setColor(0x00000000);
        // alpha 0x26
        mThirdShadePaint.setAlpha(0x26);
        // 33/2 dp
        mThirdShadePaint.setMaskFilter(
            new BlurMaskFilter(THIRD_SHADER_RADIUS / 2.0f, BlurMaskFilter.Blur.NORMAL));

        mBackBoardPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBackBoardPaint.setAntiAlias(true);
        mBackBoardPaint.setStrokeWidth(1);
        mBackBoardPaint.setColor(mBackBoardColor);
        mBackBoardPaint.setAlpha(mBackBoardAlpha);
        mBackBoardPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Fills textBound from the source's selection path. For a single line whose bounds start at x
     * = 0, the left edge becomes the selection start x and the bottom becomes the line bottom, and
     * the right edge is taken as the end x. For several lines, the horizontal bounds grow to span
     * the leftmost line left and rightmost line right.
     */
    private void initTextBound(int selectionStart, int selectionEnd, RectF textBound) {
        Path selectionPath = new Path();
        mSelectedTextLayout.getSelectionPath(selectionStart, selectionEnd, selectionPath);
        selectionPath.computeBounds(textBound, true);

        if (mIsInOneLine) {
            if (textBound.left == 0) {
                Rect firstLineBounds = new Rect();
                mSelectedTextLayout.getLineBounds(mStartLine, firstLineBounds);
                textBound.left = mSelectedStartX;
                textBound.bottom = firstLineBounds.bottom;
                mSelectedEndX = textBound.right;
            }
        } else {
            float width = 0;
            float maxWidth = 0;
            // Despite its name, bottom tracks the smallest line left, and width tracks the largest
            // line right.
            float bottom = textBound.right;
            for (int i = mStartLine; i < mEndLine + 1; i++) {
                bottom = Math.min(bottom, mSelectedTextLayout.getLineLeft(i));
                width = Math.max(width, mSelectedTextLayout.getLineRight(i));

                int lineStart = mSelectedTextLayout.getLineStart(i);
                int lineEnd = mSelectedTextLayout.getLineEnd(i);
                if (lineEnd <= mSelectedText.getText().length()) {
                    CharSequence line = mSelectedText.getText().subSequence(lineStart, lineEnd);
                    maxWidth = Math.max(maxWidth, Layout.getDesiredWidth(line, getPaint()));
                }
            }
            textBound.right = width;
            textBound.left = bottom;
            // If a line measured with this view's paint is wider than the bounds by less than
            // MAX_BOUND_WIDTH_DIFF, the bounds are widened by the gap plus 1px, so the copy does
            // not wrap earlier. For example, bounds of 900 and a widest line of 905.4 give 6.4
            // more px.
            float diff = maxWidth - textBound.width() + 1F;
            if (diff > 0 && diff < MAX_BOUND_WIDTH_DIFF) {
                textBound.right += diff;
            }
        }
    }

    /**
     * Copies font, size, spacing and break strategy from the source so lines wrap at the same
     * points. The padding includes mShadowRadius because the board is drawn offset by that amount.
     */
    private void initTextParams() {
        setTypeface(mSelectedText.getTypeface());
        setIncludeFontPadding(false);

        // pixel-px: It is equivalent to A physical pixel on the screen
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedText.getTextSize());

        setGravity(mSelectedText.getGravity());
        setTextAlignment(mSelectedText.getTextAlignment());
        setTextDirection(mSelectedText.getTextDirection());
        setTextColor(mTextColor);
        setFallbackLineSpacing(mSelectedText.isFallbackLineSpacing());
        setLineHeight(mSelectedText.getLineHeight());
        setLineSpacing(mSelectedText.getLineSpacingExtra(),
            mSelectedText.getLineSpacingMultiplier());
        setFontFeatureSettings(mSelectedText.getFontFeatureSettings());
        setFontVariationSettings(mSelectedText.getFontVariationSettings());
        setPadding(HORIZONTAL_PADDING + mShadowRadius, VERTICAL_PADDING + mShadowRadius,
            HORIZONTAL_PADDING + mShadowRadius, VERTICAL_PADDING + mShadowRadius);
        setBreakStrategy(mSelectedText.getBreakStrategy());
        setLetterSpacing(mSelectedText.getLetterSpacing());

        // For a right-to-left first paragraph, the layout direction is switched and the text is
        // aligned to the end.
        if (mIsTextDirectionReverse) {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // 未定义的文本方向
            setTextDirection(-1);
            setGravity(Gravity.END);
        }
    }

    /**
     * Sets this view's text to the whole lines that hold the selection, so characters keep the
     * horizontal positions they had in the source. Characters before and after the selection are
     * painted fully transparent. For example, with a line start at 40, a selection of 47..90 and a
     * line end at 100, 0..7 and 50..60 are hidden and 7..50 is shown. When over height, only the
     * first mMaxLines lines are copied.
     */
    private void initTextSpan(int selectionStart, int selectionEnd) {
        int selectionStartIndex = mSelectedTextLayout.getLineStart(mStartLine);
        int selectionEndIndex = mSelectedTextLayout.getLineEnd(mEndLine);
        if (mIsOverHeight) {
            selectionEndIndex = mSelectedTextLayout.getLineEnd(mStartLine + mMaxLines - 1);
        }

        SpannableStringBuilder selectedText = new SpannableStringBuilder(
            mSelectedTextLayout.getText().subSequence(selectionStartIndex, selectionEndIndex));

        removeUnuseSpan(selectedText);

        ForegroundColorSpan originStartForegroundColorSpan = new ForegroundColorSpan(
            Color.argb(0x0, 0x0, 0x0, 0x0));
        selectedText.setSpan(originStartForegroundColorSpan, 0, selectionStart - selectionStartIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (mIsOverHeight) {
            ForegroundColorSpan selectedTextForegroundColorSpan1 = new ForegroundColorSpan(
                mTextColor);
            selectedText.setSpan(selectedTextForegroundColorSpan1, selectionStart - selectionStartIndex,
                selectionEndIndex - selectionStartIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // 删除结尾可能存在的\n或\t
            while (selectedText.toString().endsWith("\n") || selectedText.toString().endsWith("\t")) {
                selectedText =
                    new SpannableStringBuilder(selectedText.subSequence(0, selectedText.length() - 1));
            }
        } else {
            ForegroundColorSpan selectedTextForegroundColorSpan = new ForegroundColorSpan(
                mTextColor);
            selectedText.setSpan(selectedTextForegroundColorSpan, selectionStart - selectionStartIndex,
                selectionEnd - selectionStartIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan originEndForegroundColorSpan = new ForegroundColorSpan(
                Color.argb(0x0, 0x0, 0x0, 0x0));
            selectedText.setSpan(originEndForegroundColorSpan, selectionEnd - selectionStartIndex,
                    selectionEndIndex - selectionStartIndex,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (mSelectedText.getTextDirection() == View.TEXT_DIRECTION_FIRST_STRONG
            || mSelectedText.getTextDirection() == View.TEXT_DIRECTION_FIRST_STRONG_LTR
            || mSelectedText.getTextDirection() == View.TEXT_DIRECTION_FIRST_STRONG_RTL) {
            if (selectedText.toString().indexOf(System.lineSeparator()) == -1) {
                selectedText.length();
            }
        }
        setText(selectedText);
    }

    /**
     * Reads night mode from the system configuration, not from this view's context. In night mode
     * it switches to a darker, more opaque board and light text.
     */
    private void initUiMode() {
        if (Resources.getSystem() != null
            && Resources.getSystem().getConfiguration() != null) {
            boolean isNightMode = Resources.getSystem().getConfiguration().isNightModeActive();
            if (isNightMode) {
                mBackBoardAlpha = 0xD9;
                mBackBoardColor = getResData(33620627, 0x262626);
                mTextColor = 0xDBFFFFFF;
            }
        }
    }

    /**
     * For a single line the board is as wide as the selected span plus padding, and abs keeps the
     * width positive for right-to-left text. The text is then replaced by just the selected
     * characters, centred with no horizontal padding. Several lines use the bound width plus
     * padding.
     */
    private void initWidthLimit(int selectionStart, int selectionEnd) {
        if (mIsInOneLine) {
            if (mSelectedEndX == 0) {
                mSelectedEndxPosition = mSelectedTextBound.width();
            } else {
                mSelectedEndxPosition = mSelectedEndX;
            }

            setTextAlignment(TEXT_ALIGNMENT_CENTER);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());

            mWidth = Math.abs(mSelectedEndxPosition - mSelectedStartX) + HORIZONTAL_PADDING * 2;

            SpannableStringBuilder selectedText = new SpannableStringBuilder(
                mSelectedTextLayout.getText().subSequence(selectionStart, selectionEnd));

            removeUnuseSpan(selectedText);

            setText(selectedText);
        } else {
            mWidth = mSelectedTextBound.width() + HORIZONTAL_PADDING * 2;
        }
        setWidth((int) (Math.ceil(mWidth) - HORIZONTAL_PADDING * 2));
    }

    private void initWindowScale() {
        mWindowScale = 0.75f;
    }

    /**
     * Strips spans that would paint backgrounds or react to taps in the copy. Replacement spans
     * are dropped only when a ClickableSpan covers exactly the same range, and drawable spans are
     * kept. The replacement check runs before the ClickableSpans are removed, because
     * spanIsClickable looks them up in the same text.
     */
    private void removeUnuseSpan(SpannableStringBuilder targetText) {
        Object[] spans = targetText.getSpans(0, targetText.length(), Object.class);
        if (spans != null) {
            for (Object span : spans) {
                boolean isClickableReplacementSpan =
                        span instanceof ReplacementSpan
                                && !(span instanceof DynamicDrawableSpan)
                                && spanIsClickable(span, targetText);

                if (span instanceof LineBackgroundSpan
                        || span instanceof BackgroundColorSpan
                        || isClickableReplacementSpan) {
                    targetText.removeSpan(span);
                }
            }
        }

        ClickableSpan[] clickableSpans =
                targetText.getSpans(0, targetText.length(), ClickableSpan.class);
        if (clickableSpans != null) {
            for (ClickableSpan clickableSpan : clickableSpans) {
                targetText.removeSpan(clickableSpan);
            }
        }
    }

    /**
     * True only when some ClickableSpan in targetText starts and ends exactly where span does.
     */
    private boolean spanIsClickable(Object span, SpannableStringBuilder targetText) {
        ClickableSpan[] clickableSpans =
                targetText.getSpans(0, targetText.length(), ClickableSpan.class);
        if (clickableSpans != null) {
            int spanStart = targetText.getSpanStart(span);
            int spanEnd = targetText.getSpanEnd(span);

            for (ClickableSpan clickableSpan : clickableSpans) {
                int clickableStart = targetText.getSpanStart(clickableSpan);
                int clickableEnd = targetText.getSpanEnd(clickableSpan);
                if (spanStart == clickableStart && spanEnd == clickableEnd) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds both paths on every draw from the stored fields. The layers are drawn from widest
     * blur to board, so the board covers the shadows' inner parts, and super.onDraw then draws the
     * text on top. The scale is applied first, so the paths and the text shrink together.
     */
    @Override
    public void onDraw(Canvas canvas) {
        mShadowPath = getShadowPath(0);
        mFirstShaderPath = getShadowPath(dpToPx(1));

        canvas.scale(mWindowScale, mWindowScale);
        canvas.drawPath(mShadowPath, mThirdShadePaint);
        canvas.drawPath(mShadowPath, mSecondShadePaint);
        canvas.drawPath(mFirstShaderPath, mShadePaint);
        canvas.drawPath(mShadowPath, mBackBoardPaint);
        super.onDraw(canvas);
    }

    /**
     * Ignores the measure specs and reports the board size plus THIRD_SHADER_RADIUS. That leaves
     * about mShadowRadius of shadow margin on each side: at density 3, 99px in total and 49px per
     * side.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = (int) (mWidth + THIRD_SHADER_RADIUS);
        int textHeight = (int) (mHeight + THIRD_SHADER_RADIUS);
        Log.i(TAG, "text measure width = " + textWidth + ", height = " + textHeight);
        setMeasuredDimension(textWidth, textHeight);
    }
}
