/*
 * Abstract base for each guide page. Subclasses supply the layout, view setup, data binding and a
 * guide type. On view creation it marks guide mode active and builds a TransGateLogicCenter from a
 * plain-text clip of the instruction string. It registers itself as that center's listener and
 * publishes the center through the GuideState singleton. Close and guide-end events from the
 * center are forwarded to the DoorGuideProcessListener set by the host. onStart and onStop toggle
 * the in-guide flag, and onDestroy tears the center down.
 */
package com.hihonor.hntransgate.instruction;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenter;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public abstract class BaseGuideFragment extends Fragment implements TransGateGuideListener {
    /**
     * Created in onViewCreated only while null, so a view recreated on the same fragment instance
     * reuses it.
     */
    protected TransGateLogicCenter mTransGateLogicCenter;

    private static final String TAG = "BaseGuideFragment";

    protected Context mContext;

    /**
     * Set only when the attaching context is an AnyDoorGuideActivity; otherwise it stays null.
     */
    protected AnyDoorGuideActivity mAnyDoorGuideActivity;

    /**
     * Set by the host before the page is committed. Each forward checks it for null, so without a
     * listener the close and end events stop here.
     */
    private DoorGuideProcessListener mDoorGuideProcessListener;

    /**
     * Call order: getLayoutResource in onCreateView, then initView, getDoorGuideType and
     * setViewData in onViewCreated.
     */
    abstract int getLayoutResource();

    abstract void setViewData(View mView);

    abstract void initView(View parent);

    abstract int getDoorGuideType();

    @Override
    public void closeButtonClick() {
        // Unbinds the collect service before forwarding, so the service is released before the
        // host finishes.
        mTransGateLogicCenter.getBinderServiceUtil().unBindCollectService(mContext);
        if (mDoorGuideProcessListener != null) {
            mDoorGuideProcessListener.closeButtonClick();
        }
    }

    @Override
    public void transGateGuideEnd(HwImageView mMask) {
        if (mDoorGuideProcessListener != null) {
            mDoorGuideProcessListener.transGateGuideEnd(mMask);
        }
    }

    @Override
    public void transGateDragFail() {}

    @Override
    public void onDockItemViewClick(View view) {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
             ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // 设置已进入GuideActivity状态
        GuideState.getInstance().setInGuideActivity(true);

        ClipData mClipData = ClipData.newPlainText("", getResources().getString(R.string.instruction_text));
        if (mTransGateLogicCenter == null) {
            Log.i(TAG, "mTransGateLogicCenter is null");
            mTransGateLogicCenter = new TransGateLogicCenter(mContext, mClipData, "com.hihonor.hnmagicportal", true);
            mTransGateLogicCenter.setTransGateGuideListener(this);
            // The guide type is set before setViewData, so subclass binding runs with the type
            // already known to the center.
            mTransGateLogicCenter.setFragmentGuideType(getDoorGuideType());
        }
        // Published on every view creation, including when the existing center is reused;
        // onDestroy clears this slot.
        GuideState.getInstance().setTransGateLogicCenter(mTransGateLogicCenter);
        setViewData(view);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach");
        mContext = context;
        if (context instanceof AnyDoorGuideActivity) {
            mAnyDoorGuideActivity = (AnyDoorGuideActivity) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // A page destroyed before onViewCreated never made its logic center.
        if (mTransGateLogicCenter == null) {
            return;
        }
        // Steps run in order: disconnect the client, unbind, detach the listener, clear the shared
        // slot, recycle.
        if (mTransGateLogicCenter.getBrainConnectUtil() != null &&
                mTransGateLogicCenter.getBrainConnectUtil().getBrainClient() != null) {
            Log.i(TAG, "TransGateGuideActivity onDestroy disconnect");
            mTransGateLogicCenter.getBrainConnectUtil().getBrainClient().disconnect();
        }
        if (mTransGateLogicCenter.getBrainConnectUtil() != null) {
            mTransGateLogicCenter.getBinderServiceUtil().unBindCollectService(mContext);
        }
        mTransGateLogicCenter.setTransGateGuideListener(null);
        GuideState.getInstance().setTransGateLogicCenter(null);
        mTransGateLogicCenter.recycleObjectForGuide();
    }

    @Override
    public void onStart() {
        // Sets the flag again when the page returns from a stop, because onStop clears it.
        super.onStart();
        // 设置已进入GuideActivity状态
        GuideState.getInstance().setInGuideActivity(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");

        // 设置退出GuideActivity状态
        GuideState.getInstance().setInGuideActivity(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
    }

    /**
     * The host calls this right after constructing each page, before the page is shown.
     */
    public void setDoorGuideProcessListener(DoorGuideProcessListener doorGuideProcessListener) {
        mDoorGuideProcessListener = doorGuideProcessListener;
    }

    public TransGateLogicCenter getTransGateLogicCenter() {
        return mTransGateLogicCenter;
    }

    /**
     * topMargin = insets height + 2 × margin_top_to_hollow_area + guide_tips_card_height. With
     * values 100, 24 and 200 px, that gives 348. getDimension's float is truncated by the int
     * cast, and views whose params are not margin params are left unchanged.
     */
    protected void setImageMarginTop(View view) {
        int heightPixels = CommonUtils.getInsetsHeight(mContext);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            int imageStartDp = (int)getResources().getDimension(R.dimen.margin_top_to_hollow_area);
            int marginTopToHollowArea = imageStartDp * 2
                    + (int)getResources().getDimension(R.dimen.guide_tips_card_height);
            int marginTop =  heightPixels + marginTopToHollowArea;
            Log.i(TAG,"marginToHollowArea: " + imageStartDp + ", marginTop card: " + marginTop);
            marginLayoutParams.topMargin = marginTop;
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
