/*
 * Static helpers that turn OCR text lines and elements into LineInfo and WordInfo objects and
 * derive the geometry of paragraphs and blocks. A word is kept only when its corner points pass
 * isPointsValid and its text is non-empty. Paragraph and block boxes come from mergeLineRect. It
 * takes the average line angle, finds the extent of all line corner points in a frame rotated by
 * that angle, and returns four corners. updateBlockWithParagraphs flattens the lines of each
 * paragraph and reuses updateBlockWithLines, so blocks and paragraphs share one box method.
 */
package com.hihonor.hntransgate.ui.magictext.parser;

import android.graphics.Point;
import android.text.TextUtils;

import com.hihonor.hntransgate.ui.magictext.regulardata.BlockInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.ParagraphInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.WordInfo;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.PointUtils;
import com.hihonor.mcs.intelligence.visionkit.data.text.TextElement;
import com.hihonor.mcs.intelligence.visionkit.data.text.TextLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OCR结果解析类
 *
 */
public abstract class OcrResultParser {
    private static final String TAG = "OcrResultParser";

    /**
     * Accepts only 4 or 18 points, and rejects the set if any point is exactly (0,0); for example
     * four corners with one at (0,0) return false.
     */
    protected static boolean isPointsValid(Point[] targetPoints) {
        boolean isCornerPointsValid = (targetPoints != null)
                && (targetPoints.length == 4 || targetPoints.length == 18);
        if (isCornerPointsValid) {
            for (Point point : targetPoints) {
                if (point.x == 0 && point.y == 0) {
                    isCornerPointsValid = false;
                    break;
                }
            }
        }
        return isCornerPointsValid;
    }

    /**
     * createLineInfo
     *
     * @param points     list
     * @param textLine   TextLine
     * @param blockId    blockId
     * @param paragraphId paragraphId
     * @param wordInfoList   List
     * @return LineInfo
     */
    public static LineInfo createLineInfo(List points, TextLine textLine, int blockId, int paragraphId,
            List wordInfoList) {
        // textLine must be non-null; the text and language type come from it, while center, angle
        // and distances are all derived from points.
        LineInfo lineInfo = new LineInfo(points, textLine.getValue(), blockId, paragraphId,
                wordInfoList);
        lineInfo.setCenterPoint(PointUtils.getCenter(points));
        lineInfo.setAngle(PointUtils.getAverageAngle(points));
        lineInfo.setDistanceX(PointUtils.getDistanceX(points, true));
        lineInfo.setDistanceY(PointUtils.getDistanceY(points, true));
        lineInfo.setLanguageType(textLine.getLanguageType());
        return lineInfo;
    }

    /**
     * Keeps input order and silently skips bad elements, so the result may be shorter than the
     * input or empty.
     */
    protected static List getValidWordInfoList(List textElementList) {
        List wordInfoList = new ArrayList();
        for (TextElement textElement : (List<TextElement>) textElementList) {
            if (!isPointsValid(textElement.getCornerPoints())) {
                Log.w(TAG, "element CornerPoints points invalid");
                continue;
            }
            if (TextUtils.isEmpty(textElement.getValue())) {
                Log.w(TAG, "element value invalid");
                continue;
            }
            wordInfoList.add(new WordInfo(
                    Arrays.asList(textElement.getCornerPoints()),
                    textElement.getValue())
            );
        }
        return wordInfoList;
    }

    /**
     * mergeLineRect
     *
     * @param lineList list
     * @return  list
     */
    public static List mergeLineRect(List lineList) {
        // Sums each line's angle and divides by the count; for angles 0.1 and 0.3 the average
        // passed on is 0.2.
        float pag = 0.0f;
        for (int i = 0; i < lineList.size(); i++) {
            pag += ((LineInfo) lineList.get(i)).getAngle();
        }
        return mergeLineRect(lineList, pag / lineList.size());
    }

    public static List mergeLineRect(List lineList, float angle) {
        int x;
        int y;
        // An angle of exactly zero is treated as "not given" and replaced by the average line
        // angle.
        if (angle == 0.0d) {
            float pag = 0.0f;
            for (int i = 0; i < lineList.size(); i++) {
                pag += ((LineInfo) lineList.get(i)).getAngle();
            }
            angle = pag / lineList.size();
        }
        // Math.sin and Math.cos take radians, so the angle is used as radians.
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Start values for the max (x, y) and min (x_min, y_min) searches. Rotated coordinates
        // beyond ±100000 would not be bounded by these.
        x = -100000;
        y = -100000;
        int x_min = 100000;
        int y_min = 100000;
        for (int i = 0; i < lineList.size(); i++) {
            List list = ((LineInfo) lineList.get(i)).getPoints();
            for (int j = 0; j < list.size(); j++) {
                // Projects each point onto axes turned by the angle; with angle π/2 (cos about 0,
                // sin 1) the point (10,5) gives x_t 5 and y_t -10, and the int cast truncates
                // toward zero.
                int x_t = (int) ((((Point) list.get(j)).x * cos) + (((Point) list.get(j)).y * sin));
                int y_t = (int) ((((Point) list.get(j)).y * cos) - (((Point) list.get(j)).x * sin));
                x_min = Math.min(x_t, x_min);
                y_min = Math.min(y_t, y_min);
                x = Math.max(x_t, x);
                y = Math.max(y_t, y);
            }
        }
        // Corners are listed min-min, max-min, max-max, min-max, so consecutive entries share an
        // edge and entry 1 minus entry 0 runs along the box's first axis; each one goes through
        // PointUtils.rotate with -angle.
        List pList = new ArrayList(4);
        pList.add(PointUtils.rotate(new Point(x_min, y_min), -angle));
        pList.add(PointUtils.rotate(new Point(x, y_min), -angle));
        pList.add(PointUtils.rotate(new Point(x, y), -angle));
        pList.add(PointUtils.rotate(new Point(x_min, y), -angle));
        return pList;
    }

    /**
     * updateBlockWithLines
     *
     * @param blockInfo  BlockInfo
     * @param lineInfoList   List
     */
    public static void updateBlockWithLines(BlockInfo blockInfo, List lineInfoList) {
        if (blockInfo == null || lineInfoList == null) {
            return;
        }
        // The average angle is stored and also passed to mergeLineRect, so every line gets the
        // same weight.
        blockInfo.setLineList(lineInfoList);
        float angle = 0.0f;
        for (int i = 0; i < lineInfoList.size(); i++) {
            angle += ((LineInfo) lineInfoList.get(i)).getAngle();
        }
        float averAngle = angle / lineInfoList.size();
        blockInfo.setAverageAngle(averAngle);
        List points = mergeLineRect(lineInfoList, averAngle);
        blockInfo.setPoints(points);
        if (points.size() == 4) {
            blockInfo.setCenterPoint(PointUtils.getCenter(points));
            // Block angle is taken from the edge between corner 0 and corner 1 of the merged box,
            // not from the stored average.
            blockInfo.setAngle(PointUtils.getRadian((Point) points.get(1), (Point) points.get(0)));
        }
    }

    /**
     * updateBlockWithParagraphs
     *
     * @param blockInfo BlockInfo
     * @param paragraphList  list
     */
    public static void updateBlockWithParagraphs(BlockInfo blockInfo, List paragraphList) {
        if (blockInfo == null) {
            return;
        }
        blockInfo.setParagraphList(paragraphList);
        // Lines are gathered paragraph by paragraph in list order; a null paragraph list gives an
        // empty line list.
        List<LineInfo> lineList = new ArrayList<>();
        if (paragraphList != null) {
            for (int i = 0; i < paragraphList.size(); i++) {
                List temp = ((ParagraphInfo) paragraphList.get(i)).getLineList();
                for (int j = 0; j < temp.size(); j++) {
                    lineList.add((LineInfo) temp.get(j));
                }
            }
        }
        updateBlockWithLines(blockInfo, lineList);
    }

    /**
     * updateParagraphWithLines
     *
     * @param paragraphInfo ParagraphInfo
     * @param lineInfoList   list
     */
    public static void updateParagraphWithLines(ParagraphInfo paragraphInfo, List lineInfoList) {
        paragraphInfo.setLineList(lineInfoList);
        // Line texts are joined with no separator; lines "Hello" and "World" give "HelloWorld".
        StringBuilder paragraphText = new StringBuilder();
        for (int i = 0; i < lineInfoList.size(); i++) {
            paragraphText.append(((LineInfo) lineInfoList.get(i)).getText());
        }
        paragraphInfo.setParagraphText(paragraphText.toString());
        // Uses the overload that computes the average angle itself.
        List points = mergeLineRect(lineInfoList);
        paragraphInfo.setPoints(points);
        if (points.size() == 4) {
            paragraphInfo.setAngle(PointUtils.getRadian((Point) points.get(1), (Point) points.get(0)));
            paragraphInfo.setCenterPoint(PointUtils.getCenter(points));
        }
    }
}
