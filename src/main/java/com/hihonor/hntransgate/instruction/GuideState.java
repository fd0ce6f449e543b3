package com.hihonor.hntransgate.instruction;

import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenter;

/**
 * Process-wide state of the tutorial: whether a guide page is shown, and the logic center of the
 * session that is current (the guide page's, or the drag service's outside the guide). Door
 * sessions of the drag service and the circle portal are skipped while the guide is shown.
 */
public class GuideState {
    private static final GuideState INSTANCE = new GuideState();

    private volatile boolean mIsInGuideActivity;

    private volatile TransGateLogicCenter mTransGateLogicCenter;

    private GuideState() {
    }

    public static GuideState getInstance() {
        return INSTANCE;
    }

    public boolean isInGuideActivity() {
        return mIsInGuideActivity;
    }

    public boolean getInGuideActivity() {
        return mIsInGuideActivity;
    }

    public void setInGuideActivity(boolean isInGuideActivity) {
        mIsInGuideActivity = isInGuideActivity;
    }

    public TransGateLogicCenter getTransGateLogicCenter() {
        return mTransGateLogicCenter;
    }

    public void setTransGateLogicCenter(TransGateLogicCenter transGateLogicCenter) {
        mTransGateLogicCenter = transGateLogicCenter;
    }
}
