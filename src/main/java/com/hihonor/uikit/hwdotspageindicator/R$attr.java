/*
 * Holds the integer resource id of the indicator's style attribute.
 */
package com.hihonor.uikit.hwdotspageindicator;

public abstract class R$attr {
        /**
         * HwDotsPageIndicator的样式属性
         */
        public static final int hwDotsPageIndicatorStyle = 2130968924;
    }
