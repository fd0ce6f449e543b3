/*
 * Exposes the font family string resource id as a constant.
 */
package com.hihonor.uikit.hwdotspageindicator;

public abstract class R$string {
        /**
         * 默认字库
         */
        public static final int magic_text_font_family_regular = 2131689623;
    }
