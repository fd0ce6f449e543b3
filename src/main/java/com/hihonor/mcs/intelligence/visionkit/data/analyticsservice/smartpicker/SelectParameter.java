package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

import java.util.Locale;

/**
 * How the smart picker selects photos: whether sensitive labels are checked (enable) and such
 * photos dropped (autoRemove), whether face beauty outweighs the total score (addWeight), and the
 * user's locale. Sent to the engine as JSON.
 */
public class SelectParameter {
    private boolean isEnable;

    private boolean isAutoRemove;

    private boolean isAddWeight;

    private Locale locale;

    public SelectParameter(boolean isEnable, boolean isAutoRemove, boolean isAddWeight, Locale locale) {
        this.isEnable = isEnable;
        this.isAutoRemove = isAutoRemove;
        this.isAddWeight = isAddWeight;
        this.locale = locale;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isAutoRemove() {
        return isAutoRemove;
    }

    public boolean isAddWeight() {
        return isAddWeight;
    }

    public Locale getLocale() {
        return locale;
    }
}
