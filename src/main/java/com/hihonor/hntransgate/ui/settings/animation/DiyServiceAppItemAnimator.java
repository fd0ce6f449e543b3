package com.hihonor.hntransgate.ui.settings.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the added-services column: items that are added, removed or reordered fade
 * and slide in the shorter times of the drag-reorder feedback.
 */
public class DiyServiceAppItemAnimator extends DefaultItemAnimator {
    private static final long ADD_REMOVE_DURATION = 150L;

    private static final long MOVE_DURATION = 200L;

    public DiyServiceAppItemAnimator() {
        setAddDuration(ADD_REMOVE_DURATION);
        setRemoveDuration(ADD_REMOVE_DURATION);
        setMoveDuration(MOVE_DURATION);
    }
}
