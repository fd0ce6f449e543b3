package com.hihonor.uikit.hntransmode;

/**
 * One inner shadow of a light-stroke view: the shape it follows (drawStyle 0 a rounded rect, 1 a
 * circle), whether only its colour shows, and its geometry.
 */
public class InnerShadowParameters {
    private final int mDrawStyle;

    private final boolean mIsShowColorOnly;

    private final ShadowParameter mParameter;

    public InnerShadowParameters(int drawStyle, boolean isShowColorOnly, ShadowParameter parameter) {
        mDrawStyle = drawStyle;
        mIsShowColorOnly = isShowColorOnly;
        mParameter = parameter;
    }

    public int getDrawStyle() {
        return mDrawStyle;
    }

    public boolean isShowColorOnly() {
        return mIsShowColorOnly;
    }

    public ShadowParameter getParameter() {
        return mParameter;
    }

    /**
     * Geometry of an inner shadow: corner radius of the shape, width of the band outside it that
     * the shadow falls from, and the light point's radii and offset from the view centre.
     */
    public static class ShadowParameter {
        private final float mCornerRadius;

        private final float mShadowWidth;

        private final float mLightPointRadiusX;

        private final float mLightPointRadiusY;

        private final int mRelativeLightCenterXOffset;

        private final int mRelativeLightCenterYOffset;

        public ShadowParameter(float cornerRadius, float shadowWidth, float lightPointRadiusX,
                               float lightPointRadiusY, int relativeLightCenterXOffset, int relativeLightCenterYOffset) {
            mCornerRadius = cornerRadius;
            mShadowWidth = shadowWidth;
            mLightPointRadiusX = lightPointRadiusX;
            mLightPointRadiusY = lightPointRadiusY;
            mRelativeLightCenterXOffset = relativeLightCenterXOffset;
            mRelativeLightCenterYOffset = relativeLightCenterYOffset;
        }

        public float getCornerRadius() {
            return mCornerRadius;
        }

        public float getShadowWidth() {
            return mShadowWidth;
        }

        public float getLightPointRadiusX() {
            return mLightPointRadiusX;
        }

        public float getLightPointRadiusY() {
            return mLightPointRadiusY;
        }

        public int getRelativeLightCenterXOffset() {
            return mRelativeLightCenterXOffset;
        }

        public int getRelativeLightCenterYOffset() {
            return mRelativeLightCenterYOffset;
        }
    }
}
