/*
 * Geometry helpers for text-region point lists, where a list of exactly four points is treated as
 * a quadrilateral and a longer list keeps its outline from index 4 on. getCenter, getDistanceX,
 * getDistanceY and getAverageAngle each branch on that layout: the first four points are used
 * directly, or else the outline points from index 4 are used. getOpGravityCenter builds on
 * threePointArea to weight triangle centroids, and getDistance, threePointAngle and getRadian
 * supply the distances and angles used by the other methods.
 */
package com.hihonor.hntransgate.utils;

import android.graphics.Point;

import java.util.List;
import java.util.Optional;

/**
 * PointUtils
 */
public abstract class PointUtils {
    private static final String TAG = "PointUtils";

    /**
     * 简化版的求3个点的有向面积
     *
     * @param p0 点
     * @param p1 点
     * @param p2 点
     * @return double
     */
    public static double threePointArea(Point p0, Point p1, Point p2) {
        double area;
        // Twice the signed triangle area is computed with the shoelace cross terms, then halved;
        // the sign flips when the vertex order is reversed, which lets getOpGravityCenter cancel
        // out overlapping fan triangles.
        area = (p0.x * p1.y + p1.x * p2.y + p2.x * p0.y - p1.x * p0.y - p2.x * p1.y - p0.x * p2.y) * 1.0 / 2;
        return area;
    }

    /**
     * 求多边形重心
     *
     * @param polygon 所有顶点
     * @return 重心
     */
    public static Optional<Point> getOpGravityCenter(List<Point> polygon) {
        if (polygon == null || polygon.isEmpty()) {
            return Optional.empty();
        }
        Point center = new Point();
        double sumArea = 0.0;
        double sumX = 0.0;
        double sumY = 0.0;
        Point startPoint = polygon.get(0);
        // Fans the polygon into triangles (0, i, i+1); with fewer than three points the loop never
        // runs, sumArea stays 0 and the method returns empty.
        for (int i = 1; i < polygon.size() - 1; ++i) {
            double area = threePointArea(polygon.get(0), polygon.get(i), polygon.get(i + 1));
            sumArea += area;
            // The sum of the three vertex coordinates is three times the triangle centroid,
            // weighted by signed area; the division by 3 happens after the loop.
            sumX += (startPoint.x + polygon.get(i).x + polygon.get(i + 1).x) * area;
            sumY += (startPoint.y + polygon.get(i).y + polygon.get(i + 1).y) * area;
        }
        if (sumArea == 0) {
            Log.w(TAG, "getOpGravityCenter sumArea is 0");
            return Optional.empty();
        }
        // Example for the square (0,0),(2,0),(2,2),(0,2): the two triangles have area 2 each, sumX
        // = 8 + 4 = 12 and sumArea = 4, so 12 / 4 / 3 = 1, and likewise y, giving (1,1).
        sumX /= sumArea;
        sumX /= 3;
        sumY /= sumArea;
        sumY /= 3;
        center.set((int) Math.round(sumX), (int) Math.round(sumY));
        return Optional.of(center);
    }

    public static Point getCenter(List<Point> pts) {
        if (pts == null || pts.isEmpty()) {
            return null;
        }
        Point centerPt = new Point();
        if (pts.size() == 4) {
            double x = 0;
            double y = 0;
            for (int i = 0; i < pts.size(); ++i) {
                x += pts.get(i).x;
                y += pts.get(i).y;
            }
            x /= pts.size();
            y /= pts.size();
            centerPt.set((int) Math.round(x), (int) Math.round(y));
        } else {
            // When the outline has no measurable area, the optional is empty and centerPt stays a
            // fresh Point at (0,0).
            Optional<Point> optPt = getOpGravityCenter(pts.subList(4, pts.size()));
            if (optPt.isPresent()) {
                centerPt = optPt.get();
            }
        }
        return centerPt;
    }

    public static float getDistance(Point a, Point b) {
        return (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }

    public static float threePointAngle(Point a, Point b, Point c) {
        // Returns the difference of the directions of b→a and b→c in radians, without normalising,
        // so the result can lie anywhere in (-2π, 2π).
        return (float) (Math.atan2(a.y - b.y, a.x - b.x) - Math.atan2(c.y - b.y, c.x - b.x));
    }

    /**
     * 获取 宽高 两个边长
     * a  b
     * c  d
     * 若矩形 满足 角bad 为锐角, 则 bc 为宽度, cd为高度
     *
     * @param pts 点
     * @param isRotation 是否是旋转
     * @return float 字符宽
     */
    public static float getDistanceX(List<Point> pts, boolean isRotation) {
        float distanceX;
        if (pts.size() == 4) {
            // 未旋转的区域
            distanceX = getDistance(pts.get(pts.size() / 2 - 1), pts.get(0));
            if (isRotation) {
                double tan = threePointAngle(pts.get(0), pts.get(1), pts.get(2));
                // Scales that edge length by the sine of the angle at point 1 between points 0 and
                // 2; with a right angle the sine is ±1 and the length is unchanged.
                distanceX = Math.abs(distanceX * (float) Math.sin(tan));
            }
        } else {
            // 旋转部分的点集
            distanceX = getDistance(pts.get(pts.size() / 2 + 1), pts.get(4));
        }
        return distanceX;
    }

    /**
     * 获取行高
     *
     * @param pts points
     * @param isRotation 是否是旋转矩形
     * @return 行高
     */
    public static float getDistanceY(List<Point> pts, boolean isRotation) {
        float distanceY;
        if (pts.size() == 4) {
            // 未旋转的区域
            distanceY = getDistance(pts.get(pts.size() - 1), pts.get(0));

            if (isRotation) {
                double tan = threePointAngle(pts.get(0), pts.get(3), pts.get(2));
                distanceY = Math.abs(distanceY * (float) Math.sin(tan));
            }
        } else {
            // 旋转部分的点集
            distanceY = getDistance(pts.get(pts.size() - 1), pts.get(4));
        }
        return distanceY;
    }

    /**
     * 获取向量弧度
     *
     * @param p1 点
     * @param p2 点
     * @return float
     */
    public static float getRadian(Point p1, Point p2) {
        return (float) Math.atan2(p1.y - p2.y, p1.x - p2.x);
    }

    /**
     * 绕原点旋转:
     * x' = x * cos(a) + y * sin(a)
     * y' = y * cos(a) - x * sin(a)
     *
     * @param p     点
     * @param angle 旋转角度
     * @return 旋转点
     */
    public static Point rotate(Point p, float angle) {
        Point changed = new Point();
        double sinTheta = Math.sin(angle);
        double cosTheta = Math.cos(angle);
        // Example: rotating (10,0) by π/2 gives dx = 0 and dy = -10, so the result is (0,-10);
        // coordinates are rounded to the nearest integer.
        double dx = p.x * cosTheta + p.y * sinTheta;
        double dy = p.y * cosTheta - p.x * sinTheta;
        changed.x = (int) Math.round(dx);
        changed.y = (int) Math.round(dy);
        return changed;
    }

    /**
     * 获取点集整体的角度
     *
     * @param startOfRotate 已旋转点集
     * @return 弧度
     */
    public static float getAverageAngle(List<Point> startOfRotate) {
        if (startOfRotate.size() == 4) {
            return getRadian(startOfRotate.get(1), startOfRotate.get(0));
        }
        // Example with 12 points: len is 7, so segments 4→5, 5→6 and 6→7 are averaged, dividing by
        // 3; Math.max keeps the divisor at least 1 for short lists.
        int len = startOfRotate.size() / 2 + 1;
        float totalAngle = 0;
        for (int i = 4; i < len; i++) {
            totalAngle += getRadian(startOfRotate.get(i + 1), startOfRotate.get(i));
        }
        return totalAngle / Math.max(len - 4, 1);
    }
}
