/*
 * Exposes dimension resource ids for the dots page indicator as integer constants, grouped into
 * default, vertical, margin and text-size values.
 */
package com.hihonor.uikit.hwdotspageindicator;

public abstract class R$dimen {
        /**
         * HnFusionViewV2.createCustomDot reads this as the icon height when
         * isNeedFitResourceHeight is true, replacing the twice-radius default.
         */
        public static final int hwdotspageindicator_custom_icon_height = 2131165653;

        public static final int hwdotspageindicator_default_dot_size = 2131165654;

        public static final int hwdotspageindicator_default_gap = 2131165655;

        public static final int hwdotspageindicator_default_selected_dot_size = 2131165656;

        public static final int hwdotspageindicator_margin_l = 2131165657;

        public static final int hwdotspageindicator_margin_m = 2131165658;

        /**
         * The default and vertical variants each pair a dot size, a selected dot size, a gap and a
         * total height.
         */
        public static final int hwdotspageindicator_total_height = 2131165659;

        public static final int hwdotspageindicator_vertical_dot_size = 2131165660;

        public static final int hwdotspageindicator_vertical_gap = 2131165661;

        public static final int hwdotspageindicator_vertical_selected_dot_size = 2131165662;

        public static final int hwdotspageindicator_vertical_total_height = 2131165663;

        /**
         * 字体大小
         */
        public static final int magic_text_size_body2 = 2131165935;
    }
