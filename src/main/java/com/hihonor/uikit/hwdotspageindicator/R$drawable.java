package com.hihonor.uikit.hwdotspageindicator;

/**
 * Field contains drawable resources.
 */
public abstract class R$drawable {
        /**
         * Drawable resource id; load it through Resources before use.
         */
        public static final int icsvg_add_filled = 2131231401;
    }
