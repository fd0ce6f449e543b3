/*
 * Decides whether a colour resolved for a switch attribute equals the built-in default for a given
 * switch style. A static table is filled once when the class loads and maps each of three style
 * ids to a builder holding seven colour strings. isSameWithDefaultColor picks the table entry,
 * first swapping the base style for the Dark one under a particular uiMode. It then asks that
 * builder to parse the string tied to the attribute id. Every call reads the same shared static
 * map.
 */
package com.hihonor.uikit.hwswitch.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.hihonor.uikit.hwswitch.R;

import java.util.HashMap;

abstract class HwSwitchHelper {
    /**
     * Keys are style ids boxed to Integer, and values are SwitchColorBuilder instances. Lookups
     * use Integer.valueOf, so an int style id finds its boxed key.
     */
    public static HashMap sColorsHashMap;

    static {
        // The map is assigned to the field before it is filled so that the later puts can go
        // through sColorsHashMap. Each entry sets all seven colours, so none of its fields stays
        // null.
        HashMap hashMap = new HashMap();
        sColorsHashMap = hashMap;
        hashMap.put(R.style.Widget_Magic_HwSwitch, new SwitchColorBuilder().setPaintColor("#33256FFF").setOffPaintColor("#E5E5E5").setTrackColor("#256FFF").setTrackOffColor("#E5E5E5").setOffPaintDisableColor("#0C000000").setTrackDisableColor("#33256FFF").setTrackOffDisableColor("#7FE5E5E5"));
        sColorsHashMap.put(R.style.Widget_Magic_HwSwitch_Dark, new SwitchColorBuilder().setPaintColor("#333D7FFF").setOffPaintColor("#26000000").setTrackColor("#3D7FFF").setTrackOffColor("#616161").setOffPaintDisableColor("#26000000").setTrackDisableColor("#4C3D7FFF").setTrackOffDisableColor("#4C616161"));
        sColorsHashMap.put(R.style.Widget_Magic_HwSwitch_Translucent, new SwitchColorBuilder().setPaintColor("#333D7FFF").setOffPaintColor("#19000000").setTrackColor("#3D7FFF").setTrackOffColor("#60FFFFFF").setOffPaintDisableColor("#0C000000").setTrackDisableColor("#4C3D7FFF").setTrackOffDisableColor("#33FFFFFF"));
    }

    HwSwitchHelper() {
    }

    /**
     * Holds hex colour strings behind chained setters. The strings stay unparsed until
     * getAttrColor asks for one.
     */
    private static class SwitchColorBuilder {
        private String mOffPaintColor;
        private String mOffPaintDisableColor;
        private String mPaintColor;
        private String mTrackColor;
        private String mTrackDisableColor;
        private String mTrackOffColor;
        private String mTrackOffDisableColor;

        SwitchColorBuilder() {
        }

        public SwitchColorBuilder setPaintColor(String paintColor) {
            this.mPaintColor = paintColor;
            return this;
        }

        public SwitchColorBuilder setOffPaintColor(String offPaintColor) {
            this.mOffPaintColor = offPaintColor;
            return this;
        }

        public SwitchColorBuilder setTrackColor(String trackColor) {
            this.mTrackColor = trackColor;
            return this;
        }

        public SwitchColorBuilder setTrackOffColor(String trackOffColor) {
            this.mTrackOffColor = trackOffColor;
            return this;
        }

        public SwitchColorBuilder setOffPaintDisableColor(String offPaintDisableColor) {
            this.mOffPaintDisableColor = offPaintDisableColor;
            return this;
        }

        public SwitchColorBuilder setTrackDisableColor(String trackDisableColor) {
            this.mTrackDisableColor = trackDisableColor;
            return this;
        }

        public SwitchColorBuilder setTrackOffDisableColor(String trackOffDisableColor) {
            this.mTrackOffDisableColor = trackOffDisableColor;
            return this;
        }

        /**
         * Maps one of the seven R.attr colour ids to its stored string and parses that string on
         * every call. Any other id yields 0. So does a string that Color.parseColor rejects with
         * IllegalArgumentException, which is logged before 0 is returned.
         */
        public int getAttrColor(int attrId) {
            try {
                if (attrId == R.attr.hnSwitchPaintColor) {
                    return Color.parseColor(this.mPaintColor);
                }
                if (attrId == R.attr.hnSwitchOffPaintColor) {
                    return Color.parseColor(this.mOffPaintColor);
                }
                if (attrId == R.attr.hnSwitchTrackColor) {
                    return Color.parseColor(this.mTrackColor);
                }
                if (attrId == R.attr.hnSwitchTrackOffColor) {
                    return Color.parseColor(this.mTrackOffColor);
                }
                if (attrId == R.attr.hnSwitchOffPaintDisableColor) {
                    return Color.parseColor(this.mOffPaintDisableColor);
                }
                if (attrId == R.attr.hnSwitchTrackDisableColor) {
                    return Color.parseColor(this.mTrackDisableColor);
                }
                if (attrId == R.attr.hnSwitchTrackOffDisableColor) {
                    return Color.parseColor(this.mTrackOffDisableColor);
                }
            } catch (IllegalArgumentException e) {
                Log.e("HwContrastUtils", "getAttrColor" + e.getMessage());
            }
            return 0;
        }
    }

    /**
     * Returns true only when the style id, after any dark swap, has a table entry and that entry's
     * parsed colour for attrId equals attrColor. A style outside the three table keys gives false.
     * Example: Widget_Magic_HwSwitch with (uiMode & 48) == 32 becomes Widget_Magic_HwSwitch_Dark.
     * If attrId is hnSwitchTrackColor, attrColor is then compared with the parsed Dark track
     * string.
     */
    public static boolean isSameWithDefaultColor(int attrColor, int attrId, int defaultResId, Context context) {
        if (defaultResId == R.style.Widget_Magic_HwSwitch) {
            // Only the base style is swapped. Dark and Translucent requests are used as given,
            // whatever the uiMode.
            if ((context.getResources().getConfiguration().uiMode & 48) == 32) {
                defaultResId = R.style.Widget_Magic_HwSwitch_Dark;
            }
        }
        boolean isSameColor = false;
        if (sColorsHashMap.containsKey(Integer.valueOf(defaultResId))) {
            SwitchColorBuilder colorBuilder = (SwitchColorBuilder) sColorsHashMap.get(Integer.valueOf(defaultResId));
            // Catches a null value stored under a present key, which containsKey alone would not
            // reveal.
            if (colorBuilder == null) {
                return false;
            }
            // An attrId outside the seven makes getAttrColor return 0, so in that case the result
            // is true exactly when attrColor is 0.
            if (attrColor == colorBuilder.getAttrColor(attrId)) {
                isSameColor = true;
            }
        }
        return isSameColor;
    }
}
