/*
 * Describes one recognized text line: its outline points, text, owning block and paragraph ids,
 * word list, and layout state such as angle, direction, offsets, word selection range and start or
 * end flags. The static helpers isEmpty and isHorizontal accept null and treat it as an empty,
 * horizontal line. clone() copies the geometry and words into a new line built through the
 * constructor, and the start and end flag setters return this so they can be chained.
 */
package com.hihonor.hntransgate.ui.magictext.regulardata;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LineInfo {
    private float angle = 0.0f;
    private int blockId;
    private Point centerPoint = null;
    private int direction = 0;
    private float distanceX = 0.0f;
    private float distanceY = 0.0f;
    private int endWordIndex = 0;
    private boolean isSelect = false;
    private int languageType = 0;
    private int lineId = 0;
    private boolean mIsEndLine = false;
    private boolean mIsStartLine = false;
    private int paragraphId;
    private List points;
    private int startWordIndex;
    private String text;
    private List words;

    /**
     * The selection range defaults to the whole line: with three words it runs from index 0 to 2,
     * an empty list gives an end index of -1, and a null list gives 0.
     */
    public LineInfo(List points, String text, int blockId, int paragraphId, List words) {
        this.points = points;
        this.text = text;
        this.blockId = blockId;
        this.paragraphId = paragraphId;
        this.words = words;
        this.startWordIndex = 0;
        this.endWordIndex = words != null ? words.size() - 1 : 0;
    }

    /**
     * A line counts as empty when it is null, when it has a non-null point list with fewer than
     * four points, when its word list is null, or when every word is empty; a null point list
     * skips the point check. For example, four points with words of two and four points returns
     * false, because the second word has four points.
     */
    public static boolean isEmpty(LineInfo lineInfo) {
        if (lineInfo != null && (lineInfo.points == null || lineInfo.points.size() >= 4)) {
            List<WordInfo> wordList = lineInfo.words;
            if (wordList == null) {
                return true;
            }
            for (WordInfo wordInfo : wordList) {
                if (!WordInfo.isEmpty(wordInfo)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empty lines are reported as horizontal; otherwise direction values 4, 5, 6 and 7 give false
     * and every other value, including the default 0, gives true.
     */
    public static boolean isHorizontal(LineInfo lineInfo) {
        if (isEmpty(lineInfo)) {
            return true;
        }
        int direction = lineInfo.direction;
        return (direction == 4 || direction == 5 || direction == 6 || direction == 7) ? false : true;
    }

    /**
     * Points are copied one by one and null words are dropped, and because the copy goes through
     * the constructor its end word index is recomputed from the filtered word count rather than
     * taken from this line.
     */
    protected LineInfo clone() {
        List arrayList = new ArrayList();
        List list = this.points;
        if (list != null) {
            list.forEach((Consumer<Point>) (point) -> arrayList.add(new Point(point)));
        }
        List arrayList2 = new ArrayList();
        List list2 = this.words;
        if (list2 != null) {
            list2.forEach((Consumer<WordInfo>) (wordInfo) -> {
                if (wordInfo != null) {
                    arrayList2.add(wordInfo.clone());
                }
            });
        }
        return new LineInfo(arrayList, this.text, this.blockId, this.paragraphId, arrayList2);
    }

    public float getAngle() {
        return this.angle;
    }

    public int getBlockId() {
        return this.blockId;
    }

    public Point getCenterPoint() {
        return this.centerPoint;
    }

    public int getLanguageType() {
        return this.languageType;
    }

    public int getLineId() {
        return this.lineId;
    }

    public int getParagraphId() {
        return this.paragraphId;
    }

    public List<Point> getPoints() {
        return this.points;
    }

    public String getText() {
        return this.text;
    }

    public List<WordInfo> getWords() {
        return this.words;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDistanceX(float distanceX) {
        this.distanceX = distanceX;
    }

    public void setDistanceY(float distanceY) {
        this.distanceY = distanceY;
    }

    public void setEndWordIndex(int endWordIndex) {
        this.endWordIndex = endWordIndex;
    }

    /**
     * Returns this so calls can be chained, for example
     * line.setIsStartLine(true).setIsEndLine(false).
     */
    public LineInfo setIsEndLine(boolean isEndLine) {
        this.mIsEndLine = isEndLine;
        return this;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public LineInfo setIsStartLine(boolean isStartLine) {
        this.mIsStartLine = isStartLine;
        return this;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public void setStartWordIndex(int startWordIndex) {
        this.startWordIndex = startWordIndex;
    }
}
