package com.hihonor.uikit.hntransmode;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Shapes of the inner shadows, in the coordinates of the view's bounds.
 */
public final class RoundRectUtils {
    private RoundRectUtils() {
    }

    /**
     * The view's rounded rect.
     */
    public static Path getRoundRectPath(Rect rect, InnerShadowParameters.ShadowParameter parameter) {
        Path path = new Path();
        float radius = parameter.getCornerRadius();
        path.addRoundRect(new RectF(rect), radius, radius, Path.Direction.CW);
        return path;
    }

    /**
     * The largest circle centred in the view.
     */
    public static Path getCircularPath(Rect rect, InnerShadowParameters.ShadowParameter parameter) {
        Path path = new Path();
        path.addCircle(rect.exactCenterX(), rect.exactCenterY(), Math.min(rect.width(), rect.height()) / 2f,
                Path.Direction.CW);
        return path;
    }

    /**
     * The band the shadow falls from: the view's rect grown by the shadow width, with the corner
     * radius grown alike.
     */
    public static Path getOuterShadowPath(Rect rect, InnerShadowParameters.ShadowParameter parameter) {
        Path path = new Path();
        float width = parameter.getShadowWidth();
        RectF outer = new RectF(rect);
        outer.inset(-width, -width);
        float radius = parameter.getCornerRadius() + width;
        path.addRoundRect(outer, radius, radius, Path.Direction.CW);
        return path;
    }
}
