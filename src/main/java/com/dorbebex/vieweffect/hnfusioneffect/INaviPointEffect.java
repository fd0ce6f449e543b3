/*
 * Operations a host view uses to drive the dot effect: create and move dots by tag, set colours,
 * radii and layout direction, start or stop the effect, and push the current state with draw().
 */
package com.dorbebex.vieweffect.hnfusioneffect;

public interface INaviPointEffect {
    void cancel();

    int createDot(float centerX, float centerY, float radius, float w, String tag);

    void draw();

    void recoverMinorBallAnimation();

    void removeAllBall();

    void restart();

    void setSelectedColor(int ballColor, float radius);

    void setSelectedColorByTag(int ballColor, float radius, String tag);

    void setShouldRTL(boolean isRTL);

    void setUnselectedColor(int ballColor, float radius);

    boolean updateMinorBallPosition(float x, float y, String tag);
}
