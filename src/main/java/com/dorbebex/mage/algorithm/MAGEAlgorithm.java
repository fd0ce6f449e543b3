package com.dorbebex.mage.algorithm;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Adds smooth ("G2") rounded rectangles to a path: each corner is a cubic curve into a circular
 * arc and a cubic curve out of it, sized by {@link FigmaFormula}. The outline runs clockwise from
 * the top edge and is closed.
 */
public class MAGEAlgorithm {
    private static final float SMOOTHNESS = 0.6f;

    /**
     * Corners in drawing order: top-right, bottom-right, bottom-left, top-left. Each row holds
     * the corner's x and y as fractions of the rect, then the unit vector u along the edge that
     * enters the corner; the edge that leaves it runs along v = (-u.y, u.x).
     */
    private static final float[][] CORNERS = {
        {1, 0, 1, 0}, {1, 1, 0, 1}, {0, 1, -1, 0}, {0, 0, 0, -1}
    };

    private final FigmaFormula mFormula = new FigmaFormula();

    public MAGEAlgorithm() {
        // Keeps p within half the shorter side, so two corners never overlap on one edge.
        mFormula.enableCurveOptimization(false);
    }

    public void generateRounderCornerPath(Path path, RectF rect, float radius) {
        generateRounderCornerPath(path, rect, new float[] {radius, radius, radius, radius});
    }

    /**
     * @param radii the corner radii in the order left-top, right-top, right-bottom, left-bottom
     */
    public void generateRounderCornerPath(Path path, RectF rect, float[] radii) {
        if (path == null || rect == null || radii == null || radii.length < 4) {
            return;
        }
        // Drawing order top-right, bottom-right, bottom-left, top-left.
        float[] ordered = {radii[1], radii[2], radii[3], radii[0]};
        for (int i = 0; i < CORNERS.length; i++) {
            addCorner(path, rect, CORNERS[i], ordered[i], i);
        }
        path.close();
    }

    private void addCorner(Path path, RectF rect, float[] corner, float radius, int index) {
        float cornerX = rect.left + corner[0] * rect.width();
        float cornerY = rect.top + corner[1] * rect.height();
        float ux = corner[2];
        float uy = corner[3];
        float vx = -uy;
        float vy = ux;
        if (radius <= 0) {
            if (index == 0) {
                path.moveTo(cornerX, cornerY);
            } else {
                path.lineTo(cornerX, cornerY);
            }
            return;
        }
        FigmaFormula f = mFormula;
        f.calculate(radius, SMOOTHNESS, rect.width(), rect.height());
        float r = f.radius;
        float startX = cornerX - f.p * ux;
        float startY = cornerY - f.p * uy;
        if (index == 0) {
            path.moveTo(startX, startY);
        } else {
            path.lineTo(startX, startY);
        }
        float abc = f.a + f.b + f.c;
        path.cubicTo(startX + f.a * ux, startY + f.a * uy,
                startX + (f.a + f.b) * ux, startY + (f.a + f.b) * uy,
                startX + abc * ux + f.d * vx, startY + abc * uy + f.d * vy);
        float centerX = cornerX - r * ux + r * vx;
        float centerY = cornerY - r * uy + r * vy;
        path.arcTo(centerX - r, centerY - r, centerX + r, centerY + r,
                270 + 90 * index + f.thetaInDeg, f.betaInDeg, false);
        // The arc ends l along u and l along v from where it began.
        float endX = startX + abc * ux + f.d * vx + f.l * (ux + vx);
        float endY = startY + abc * uy + f.d * vy + f.l * (uy + vy);
        path.cubicTo(endX + f.d * ux + f.c * vx, endY + f.d * uy + f.c * vy,
                endX + f.d * ux + (f.b + f.c) * vx, endY + f.d * uy + (f.b + f.c) * vy,
                endX + f.d * ux + abc * vx, endY + f.d * uy + abc * vy);
    }
}
