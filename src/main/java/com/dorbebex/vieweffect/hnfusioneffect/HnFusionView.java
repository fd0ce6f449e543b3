/*
 * An abstract FrameLayout that acts as the host surface for a dot effect, passing every dot,
 * colour, radius, layout-direction and position call to a NaviPointEffect it builds for itself.
 * Each public method calls the matching effect method and then asks the effect to draw. Drawing
 * sets the effect's shader as this view's render effect. Visibility changes to GONE or VISIBLE are
 * passed on as cancel or restart.
 */
package com.dorbebex.vieweffect.hnfusioneffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class HnFusionView extends FrameLayout {

    /**
     * The field initializer runs after FrameLayout's constructor has finished, so the effect can
     * already read this view's context. The effect keeps only a weak reference back to this view.
     */
    private INaviPointEffect mNaviPointEffect = new NaviPointEffect(this);

    public HnFusionView(Context context) {
        this(context, null);
    }

    public HnFusionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnFusionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the effect's index for the new dot: 0 to 19 for ordinary tags, 20 or 21 for tags
     * whose first "_" part is "current", and -1 when the dot is refused. A redraw happens even
     * when the dot is refused.
     */
    public int createDot(float x, float y, float radius, float w, String tag) {
        if (mNaviPointEffect != null) {
            int branchNum = mNaviPointEffect.createDot(x, y, radius, w, tag);
            mNaviPointEffect.draw();
            return branchNum;
        } else {
            return -1;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE matches neither branch, so the effect is left unchanged in that state.
        if (visibility == GONE) {
            if (mNaviPointEffect != null) {
                mNaviPointEffect.cancel();
            }
        } else if (visibility == VISIBLE) {
            if (mNaviPointEffect != null) {
                mNaviPointEffect.restart();
            }
        }
    }

    public void recoverMinorBallAnimation() {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.recoverMinorBallAnimation();
            mNaviPointEffect.draw();
        }
    }

    public void removeAllBall() {
        // Child views are removed along with the effect's balls. The redraw that follows then
        // sends zero ball counts to the shader.
        this.removeAllViews();
        if (mNaviPointEffect != null) {
            mNaviPointEffect.removeAllBall();
            mNaviPointEffect.draw();
        }
    }

    public void setSelectedColor(int color, float selectedRadius) {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setSelectedColor(color, selectedRadius);
            mNaviPointEffect.draw();
        }
    }

    public void setSelectedColorByTag(int color, float selectRadius, String tag) {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setSelectedColorByTag(color, selectRadius, tag);
            mNaviPointEffect.draw();
        }
    }

    public void setShouldRTL(boolean shouldRtl) {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setShouldRTL(shouldRtl);
            mNaviPointEffect.draw();
        }
    }

    public void setUnselectedColor(int color, float unselectedRadius) {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setUnselectedColor(color, unselectedRadius);
            mNaviPointEffect.draw();
        }
    }

    public boolean updateMinorBallPosition(float x, float y, String tag) {
        if (mNaviPointEffect != null) {
            boolean result = mNaviPointEffect.updateMinorBallPosition(x, y, tag);
            mNaviPointEffect.draw();
            return result;
        } else {
            return false;
        }
    }
}
