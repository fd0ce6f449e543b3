/*
 * Callbacks for circle gesture start, its result, and the exit animation end.
 */
package com.hihonor.hntransgate.instruction;

public interface GuideCircleViewListener {
    void guideCircleStart();

    void guideCircleEnd(boolean circleState);

    void onCircleAnimationEnd();
}
