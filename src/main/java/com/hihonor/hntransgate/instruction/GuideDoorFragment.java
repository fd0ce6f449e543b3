package com.hihonor.hntransgate.instruction;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide step in which the user drags the sample text to the screen edge, opens the door and drops
 * the text on the notes service. It reports door guide type 1, for which the logic center shows
 * the swipe hint and the full dock.
 */
public class GuideDoorFragment extends BaseGuideFragment {
    private static final String TAG = "GuideDoorFragment";

    private static final long WINDOW_ANIM_DURATION = 300L;

    private TextView mDragTextView;

    @Override
    int getLayoutResource() {
        return R.layout.trans_gate_door_guide_layout;
    }

    @Override
    int getDoorGuideType() {
        return 1;
    }

    @Override
    void initView(View parent) {
        mDragTextView = parent.findViewById(R.id.guide_drag_text);
        // Places the text below the tips card of the session window.
        setImageMarginTop(mDragTextView);
    }

    @Override
    void setViewData(View view) {
        updateTextSwitchBanner();
        mTransGateLogicCenter.setIsResponseToDragEvent(true);
        mDragTextView.setOnLongClickListener(v -> startDragText());
    }

    /**
     * Starts a drag of the sample text, with the text card as the shadow. The session window
     * takes the full height so that both edges can open the door, and shows the swipe hint.
     */
    private boolean startDragText() {
        CharSequence text = mDragTextView.getText();
        if (text == null || text.length() == 0 || mDragTextView.getLayout() == null) {
            return false;
        }
        if (mAnyDoorGuideActivity != null) {
            mAnyDoorGuideActivity.mIsDragInPage = true;
        }
        mTransGateLogicCenter.resetStateInGuideActivity();
        mTransGateLogicCenter.updateToFullWindow();
        mTransGateLogicCenter.getTextSwitchBanner().nextView(1);
        HnDragText shadowText = new HnDragText(mContext, mDragTextView, 0, text.length());
        shadowText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        shadowText.layout(0, 0, shadowText.getMeasuredWidth(), shadowText.getMeasuredHeight());
        ClipData clipData = ClipData.newPlainText("", text.toString());
        boolean isStarted = mDragTextView.startDragAndDrop(clipData, new View.DragShadowBuilder(shadowText), null, 0);
        Log.i(TAG, "startDragText " + isStarted);
        return isStarted;
    }

    @Override
    public void showDockItemWindow(View parentView) {
        Log.i(TAG, "showDockItemWindow");
        if (mAnyDoorGuideActivity != null) {
            mAnyDoorGuideActivity.mTriggerMagicGate = true;
        }
        mTransGateLogicCenter.getTextSwitchBanner().nextView(3);
        // The notes service "opens" with the dropped text.
        View itemWindowView = parentView.findViewById(R.id.dock_guide_item_window);
        HwTextView itemTitle = itemWindowView.findViewById(R.id.item_window_title);
        HwImageView itemImage = itemWindowView.findViewById(R.id.item_window_bg);
        itemTitle.setText(mDragTextView.getText());
        itemImage.setImageResource(R.drawable.ic_guide_window_note);
        if (itemWindowView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) itemWindowView.getLayoutParams();
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.note_window_margin_top);
            itemWindowView.setLayoutParams(params);
        }
        itemWindowView.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(itemWindowView, "alpha", 0f, 1f);
        alpha.setDuration(WINDOW_ANIM_DURATION);
        alpha.start();
    }

    private void updateTextSwitchBanner() {
        List<String> list = new ArrayList<>();
        list.add(mContext.getString(R.string.instruction_door_tips_one));
        list.add(mContext.getString(R.string.instruction_long_press_tips_two));
        list.add(mContext.getString(R.string.instruction_circle_tips_three));
        list.add(mContext.getString(R.string.instruction_circle_tips_four));
        mTransGateLogicCenter.getTextSwitchBanner().update(list);
    }
}
