/*
 * Selection handle shown as an image over recognised text. Each handle is anchored to a word and
 * its line, and its line and word indices order handles through compareTo. The start flag chooses
 * which points of the anchor word the handle attaches to and flips the image in onDraw. The anchor
 * getters return null until the line, the word and the word's points are all set.
 */
package com.hihonor.hntransgate.ui.view.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.hihonor.android.widget.ImageView;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.WordInfo;

/**
 * selection HandView.
 */
public class HandView extends ImageView implements Comparable<HandView> {
    private LineInfo anchorLine;
    private WordInfo anchorWord;
    public Drawable mHandImage;
    /**
     * Intrinsic width of the handle drawable; it stays 0 if the drawable cannot be loaded.
     */
    private int mHandWidth;
    private boolean start = false;
    /**
     * -1 means no position yet; compareTo treats -1 or less on the other handle as unset.
     */
    private int lineIndex = -1;
    private int wordIndexInLine = -1;

    public HandView(Context context) {
        this(context, null);
    }

    public HandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHandImage = ContextCompat.getDrawable(getContext(), R.drawable.ic_handleview);
        if (mHandImage != null) {
            mHandWidth = mHandImage.getIntrinsicWidth();
            mHandImage.setFilterBitmap(true);
            setImageDrawable(mHandImage);
        }
    }

    /**
     * compareTo
     *
     * @param handViewTarget handViewTarget
     * @return int
     */
    @Override
    public int compareTo(HandView handViewTarget) {
        // A null or unset other handle makes this one sort first with -1, and this handle's own
        // indices are not checked. Otherwise, on the same line word indices are compared, so (2,5)
        // against (2,3) gives 2; on different lines the line indices are compared, so (1,9)
        // against (3,0) gives -2.
        return (handViewTarget == null || handViewTarget.getLineIndex() <= -1
                || handViewTarget.getWordIndexInLine() <= -1) ? -1
                : getLineIndex() == handViewTarget.getLineIndex() ? getWordIndexInLine()
                        - handViewTarget.getWordIndexInLine() : getLineIndex() - handViewTarget.getLineIndex();
    }

    public LineInfo getAnchorLine() {
        return this.anchorLine;
    }

    /**
     * getAnchorPoint
     *
     * @return Point
     */
    public Point getAnchorPoint() {
        if (this.anchorWord == null || this.anchorLine == null || this.anchorWord.getPoints() == null) {
            return null;
        }
        // A start handle takes point 0 of the word and an end handle takes point 2.
        return (Point) this.anchorWord.getPoints().get(this.start ? 0 : 2);
    }

    public WordInfo getAnchorWord() {
        return this.anchorWord;
    }

    /**
     * getAnchorWordLine
     *
     * @return Pair
     */
    public Pair getAnchorWordLine() {
        Point point;
        Point point2;
        if (this.anchorWord == null || this.anchorLine == null || this.anchorWord.getPoints() == null) {
            return null;
        }
        // Returns one edge of the anchor word as two of its points, so the word needs at least
        // four points. Horizontal lines use points 0 and 3 for a start handle and 1 and 2 for an
        // end handle; other lines use 0 and 1 for start and 3 and 2 for end.
        if (LineInfo.isHorizontal(this.anchorLine)) {
            if (this.start) {
                point = (Point) this.anchorWord.getPoints().get(0);
                point2 = (Point) this.anchorWord.getPoints().get(3);
            } else {
                point = (Point) this.anchorWord.getPoints().get(1);
                point2 = (Point) this.anchorWord.getPoints().get(2);
            }
        } else if (this.start) {
            point = (Point) this.anchorWord.getPoints().get(0);
            point2 = (Point) this.anchorWord.getPoints().get(1);
        } else {
            point = (Point) this.anchorWord.getPoints().get(3);
            point2 = (Point) this.anchorWord.getPoints().get(2);
        }

        return Pair.create(point, point2);
    }

    public int getHandWidth() {
        return this.mHandWidth;
    }

    public int getLineIndex() {
        return this.lineIndex;
    }

    public int getWordIndexInLine() {
        return this.wordIndexInLine;
    }

    public boolean isStart() {
        return this.start;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Translating by the height and then scaling y by -1 mirrors the image top to bottom
        // within the same bounds, so a pixel at y 0 lands at y equal to the height.
        if (this.start) {
            canvas.translate(0.0f, getHeight());
            canvas.scale(1.0f, -1.0f);
        }
        super.onDraw(canvas);
    }

    public void setAnchorLine(LineInfo lineInfo) {
        this.anchorLine = lineInfo;
    }

    public void setAnchorWord(WordInfo wordInfo) {
        this.anchorWord = wordInfo;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setWordIndexInLine(int wordIndexInLine) {
        this.wordIndexInLine = wordIndexInLine;
    }
}
