/*
 * Inflates a shared button layout into itself and hides the extract-text button. It turns the edit
 * and save buttons into icon-only capsules with a start margin and a guide background. Clicks on
 * either button go to the ItemViewListener set from outside.
 */
package com.hihonor.hntransgate.instruction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.view.door.CapsuleButton;

/**
 * 圆圈全功能指引卡片页面的编辑框按钮
 *
 */
@SuppressLint("AppCompatCustomView")
public class GuideCircleButtonsView extends RelativeLayout {
    private CapsuleButton mExtractTextButton;

    private CapsuleButton mEditButton;

    private CapsuleButton mSaveButton;

    /**
     * Both click lambdas call this without a null check, so it must be set before a button can be
     * tapped.
     */
    private ItemViewListener mItemViewListener;

    private Context mContext;

    public interface ItemViewListener {
        /**
         * 指引监听处理.
         *
         * @param view 被点击的按钮
         */
        void onItemViewClick(View view);
    }

    public GuideCircleButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.buttons_layout, this);
        mExtractTextButton = findViewById(R.id.extract_text_button);
        mExtractTextButton.setVisibility(View.GONE);
        mEditButton = findViewById(R.id.edit_button);
        mEditButton.setIcon(R.drawable.ic_circle_button_edit);
        // The edit button's text is hidden and also emptied, while the save button's text is only
        // hidden.
        mEditButton.getTextView().setVisibility(View.GONE);
        mEditButton.setText("");
        // The cast assumes the capsule's icon sits in a RelativeLayout; the same start margin is
        // then applied to both icons.
        ViewGroup.MarginLayoutParams expandLayoutParams =
                (RelativeLayout.LayoutParams) mEditButton.getIconView().getLayoutParams();
        expandLayoutParams.setMarginStart(
                getResources().getDimensionPixelSize(R.dimen.icon_src_padding));
        mEditButton.getIconView().setLayoutParams(expandLayoutParams);
        mEditButton.setBackgroundResource(R.drawable.select_background_guide_circle_button);
        // The clicked button itself is passed on, so the listener can tell edit from save by its
        // id.
        mEditButton.setOnClickListener(view -> mItemViewListener.onItemViewClick(view));
        mSaveButton = findViewById(R.id.save_img_button);
        mSaveButton.setIcon(R.drawable.icsvg_public_save_bold);
        mSaveButton.getTextView().setVisibility(View.GONE);
        expandLayoutParams =
                (RelativeLayout.LayoutParams) mSaveButton.getIconView().getLayoutParams();
        expandLayoutParams.setMarginStart(
                getResources().getDimensionPixelSize(R.dimen.icon_src_padding));
        mSaveButton.getIconView().setLayoutParams(expandLayoutParams);
        mSaveButton.setBackgroundResource(R.drawable.select_background_guide_circle_button);
        mSaveButton.setOnClickListener(view -> mItemViewListener.onItemViewClick(view));
    }

    public void setItemViewListener(ItemViewListener listener) {
        mItemViewListener = listener;
    }
}
