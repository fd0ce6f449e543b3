/*
 * Hit-testing and path-building helpers for recognised text laid out as lines of words, each
 * carrying corner points. pointInLineArea decides which line a point belongs to: it measures the
 * signed distance from the point to each line outline with pointToPolygonClosestDistance, which in
 * turn uses pointToLine for each edge. getNearestWordInLine then picks a word within a line by
 * comparing one chosen corner. linePointsToPath adds word or line quadrilaterals to a Path, and
 * getFlowLightRadius scales a radius to a rectangle.
 */
package com.hihonor.hntransgate.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.RegularTextInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.WordInfo;

import java.util.List;

/**
 * RectUtil
 */
public abstract class RectUtil {
    private static Matrix matrix = new Matrix();

    /**
     * getNearestWordInLine
     *
     * @param lineInfo lineInfo
     * @param point    point
     * @param index    index
     * @return getNearestWordInLine
     */
    public static int getNearestWordInLine(LineInfo lineInfo, Point point, int index) {
        List<WordInfo> words = lineInfo.getWords();
        float shortestLen = Float.MAX_VALUE;
        // Remains -1 when the line has no words; otherwise it is the first word whose corner at
        // index is strictly closest.
        int FocusIdx = -1;
        for (int i = 0; i < words.size(); i++) {
            // index picks which corner of every word is compared, for example 0 for the first
            // corner of each word.
            float distance = PointUtils.getDistance(point, words.get(i).getPoints().get(index));
            if (distance < shortestLen) {
                shortestLen = distance;
                FocusIdx = i;
            }
        }
        return FocusIdx;
    }

    /**
     * linePointsToPath
     *
     * @param lineInfo   行文本信息
     * @param path       弯曲 或 旋转path
     * @param startLine  startLine
     * @param entdLIne   entdLIne
     */
    public static void linePointsToPath(LineInfo lineInfo, Path path, int startLine, int entdLIne) {
        // -1 is the "no selection" value for either end, so nothing is drawn; an out-of-range or
        // reversed span is also skipped silently by the next check.
        if ((startLine == -1) || (entdLIne == -1)
            || (lineInfo.getPoints() == null) || (lineInfo.getWords() == null)) {
            return;
        }
        List<WordInfo> wordInfos = lineInfo.getWords();
        if (startLine >= 0 && startLine <= entdLIne && entdLIne <= wordInfos.size() - 1) {
            // 弯曲行或语言类型为16的行: 逐个词添加四边形
            if (lineInfo.getPoints().size() > 4 || lineInfo.getLanguageType() == 16) {
                for (int i = startLine; i <= entdLIne; ++i) {
                    WordInfo wordsAma = lineInfo.getWords().get(i);
                    Point leftTopPoint = wordsAma.getPoints().get(0);
                    Point rightTopPoint = wordsAma.getPoints().get(1);
                    Point rightBottomPoint = wordsAma.getPoints().get(2);
                    Point leftBottomPoint = wordsAma.getPoints().get(3);

                    path.moveTo(leftTopPoint.x, leftTopPoint.y);
                    path.lineTo(rightTopPoint.x, rightTopPoint.y);
                    path.lineTo(rightBottomPoint.x, rightBottomPoint.y);
                    path.lineTo(leftBottomPoint.x, leftBottomPoint.y);
                    path.close();
                }
                return;
            }
            // 其余行: 用首尾两个词的角点组成一个四边形
            WordInfo leftAma = lineInfo.getWords().get(startLine);
            WordInfo rightAma = lineInfo.getWords().get(entdLIne);
            Point leftTop = leftAma.getPoints().get(0);
            Point leftBottom = leftAma.getPoints().get(3);
            Point rightTopPoint = rightAma.getPoints().get(1);
            Point rightBottomPoint = rightAma.getPoints().get(2);

            // 非水平行时, 右上取首词的点, 左下取尾词的点
            if (!LineInfo.isHorizontal(lineInfo)) {
                rightTopPoint = leftAma.getPoints().get(1);
                leftBottom = rightAma.getPoints().get(3);
            }

            // One closed quadrilateral spans the whole selection, from the first word's left
            // corners to the last word's right corners.
            path.moveTo(leftTop.x, leftTop.y);
            path.lineTo(rightTopPoint.x, rightTopPoint.y);
            path.lineTo(rightBottomPoint.x, rightBottomPoint.y);
            path.lineTo(leftBottom.x, leftBottom.y);
            path.close();
        }
    }

    /**
     * 流光圆半径为宽高中较小者的10%
     *
     * @param rect rect
     * @return dw
     */
    public static float getFlowLightRadius(RectF rect) {
        return Math.min(rect.width(), rect.height()) * 0.1f;
    }

    /**
     * Passes contain = true, so a point outside every threshold still maps to the absolute nearest
     * line instead of -1.
     */
    public static int getNearestLine(RegularTextInfo regularTextInfo, Point point, int currLevel, float scaleRate) {
        return pointInLineArea(regularTextInfo, point, true, currLevel, scaleRate);
    }

    /**
     * 求点所在或最近的行
     * 点在某行区域内时直接返回该行, 否则返回距离小于阈值的最近行
     *
     * @param regularTextInfo     矩形区域
     * @param point               判断点
     * @param contain             没有阈值内的行时是否返回最近行
     * @param currLevel           放大率
     * @param scaleRate           放大率
     * @return int
     */
    public static int pointInLineArea(RegularTextInfo regularTextInfo, Point point, boolean contain, int currLevel,
                                      float scaleRate) {
        if (regularTextInfo == null) {
            return -1;
        }
        List<LineInfo> lineInfoList = regularTextInfo.getLineInfos();
        int minIndex = -1;
        int inIndex = -1;
        if (lineInfoList != null) {
            double minDistance = Double.MAX_VALUE;
            double inDistance = Double.MAX_VALUE;
            for (int i = 0; i < lineInfoList.size(); i++) {
                LineInfo lineInfo = lineInfoList.get(i);
                // A single null line or null point list aborts the whole search with -1, even if
                // an earlier line was a match.
                if (lineInfo == null) {
                    return -1;
                }
                List<Point> polygon = lineInfo.getPoints();
                if (polygon == null) {
                    return -1;
                }
                // Example: currLevel 2 and scaleRate 1.5 give 30 / 1.5 = 20; with scaleRate 0 the
                // distance from point 0 to point 3 of the line is used instead.
                float threshold = scaleRate == 0
                    ? PointUtils.getDistance(polygon.get(0), polygon.get(3))
                    : currLevel * 15 / scaleRate;
                // Lines with more than four points are tested against their outline from index 4
                // on, not against the four corner points.
                if (polygon.size() > 4) {
                    polygon = polygon.subList(4, polygon.size());
                }
                double distance1 = pointToPolygonClosestDistance(point, polygon);

                // A distance of zero or less means the point lies on or inside this outline, so
                // this line wins at once, ahead of any nearer-looking ones.
                if (distance1 <= 0) {
                    return i;
                }

                if (distance1 < threshold && distance1 < inDistance) {
                    inIndex = i;
                    inDistance = distance1;
                }
                // 记录不限阈值的最近行
                if (distance1 < minDistance) {
                    minDistance = distance1;
                    minIndex = i;
                }
            }
        }
        // With contain false, a point beyond every threshold yields -1 even though minIndex found
        // a nearest line.
        if (contain && inIndex == -1) {
            return minIndex;
        }
        return inIndex;
    }

    /**
     * 点面最短距离, 内负外正
     * Ray-casting算法(从点发射一条射线,统计与多边形交点奇偶,奇数个交点说明点在内部)
     * a point is on the boundary of this shape, distance == 0
     * a point is out of this shape, distance > 0
     * a point is in this shape, distance < 0
     *
     * @param point 判断点
     * @param polygon 多边形(多边形必须按顺时针或逆时针传入点)
     * @return double 距离
     */
    public static double pointToPolygonClosestDistance(Point point, List<Point> polygon) {
        if (polygon == null || polygon.size() == 0) {
            // Double.MIN_VALUE is the smallest positive double, so an empty polygon counts as just
            // outside rather than inside.
            return Double.MIN_VALUE;
        }
        double distance = Double.MAX_VALUE;

        // insidenessIndex为 偶数 时, 点在多边形外部; insidenessIndex为 奇数 时, 点在多边形内部
        int insidenessIndex = 0;

        for (int i = 0; i < polygon.size(); i++) {
            Point tmpPoint1 = polygon.get(i);
            // The modulo closes the polygon by pairing the last vertex with the first.
            Point tmpPoint2 = polygon.get((i + 1) % polygon.size());

            double tmpDistance = pointToLine(point.x, point.y, tmpPoint1.x, tmpPoint1.y, tmpPoint2.x, tmpPoint2.y);
            distance = Math.min(tmpDistance, distance);

            // Counts crossings of a ray running to the right of the point; horizontal edges are
            // skipped so the division never hits zero, and the half-open y range stops a shared
            // vertex from counting twice.
            if ((tmpPoint1.y != tmpPoint2.y)
                && (point.y >= Math.min(tmpPoint1.y, tmpPoint2.y))
                && (point.y < Math.max(tmpPoint1.y, tmpPoint2.y)) && ((double) (point.y - tmpPoint1.y)
                * (tmpPoint2.x - tmpPoint1.x) / (tmpPoint2.y - tmpPoint1.y) + tmpPoint1.x > point.x)) {
                insidenessIndex++;
            }
        }
        // An odd number of crossings means the point is inside, so the distance to the nearest
        // edge is negated.
        if ((insidenessIndex % 2) == 1) {
            distance *= -1;
        }
        return distance;
    }

    // 点到线段的距离
    public static double pointToLine(double x, double y, double x1, double y1, double x2, double y2) {
        // The dot product of AB and AP tells where the foot of the perpendicular falls: at or
        // before A, at or past B, or between the two.
        double innerProduct = (x2 - x1) * (x - x1) + (y2 - y1) * (y - y1);
        if (innerProduct <= 0) {
            return Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
        }
        double squaredLengthBA = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
        if (innerProduct >= squaredLengthBA) {
            return Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));
        }
        // Example: point (1,1) and segment (0,0)-(2,0) give an inner product of 2 and a squared
        // length of 4, so r = 0.5, the foot is (1,0) and the distance is 1.
        double r = innerProduct / squaredLengthBA;
        double px = x1 + (x2 - x1) * r;
        double py = y1 + (y2 - y1) * r;
        return Math.sqrt((x - px) * (x - px) + (py - y) * (py - y));
    }
}
