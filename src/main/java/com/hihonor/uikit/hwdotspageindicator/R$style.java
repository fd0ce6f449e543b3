package com.hihonor.uikit.hwdotspageindicator;

/**
 * Field contains style resources for dots page indicator.
 */
public abstract class R$style {
        /**
         * Style resource id, usable as a theme or default style resource.
         */
        public static final int Theme_Magic_HwDotsPageIndicator = 2131755328;
    }
