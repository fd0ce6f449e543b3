/*
 * Backs the drag settings list: three fixed header rows (an intro animation or summary, the main
 * drag switch, a list header) followed by one switch row per app supplied through setDataList. The
 * constructor reads the global drag switch setting and checks whether the collect-center package
 * and smart circulation are present, and from that picks an intro layout, which may hold a
 * two-page HwViewPager of animations. initIntroAnime, startAnimeLoop and stopAnimLoop act only
 * when both features are present; DragPagerAdapter end callbacks and LoopAnimeHandler then keep
 * advancing the pages. Turning the main switch off first shows a confirmation dialog, and only
 * then does handle write the setting, clear the app rows and notify the OnClickListener. Per-app
 * switch changes go out through SwitchCallBack.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hihonor.android.widget.card.HnCardGroupCallback;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.ui.settings.listener.SwitchCallBack;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.ChildAppItemInfo;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * app control adapter
 * app控制列表主界面
 */
public class AppControlAdapter extends BaseAdapter implements HnCardGroupCallback {
    /**
     * Animation asset names, one per intro page, for the default layout; its length also sets the
     * pager's page count and the wrap point of the animation loop.
     */
    public static final String[] RESOURCE = new String[]{
            "drag_text.json",
            "drag_image.json"
    };
    /**
     * Pad variant of the intro animation assets, chosen in buildPagerAdapter when UiUtils.isPad()
     * is true.
     */
    public static final String[] RESOURCE_PAD = new String[]{
            "drag_text_pad.json",
            "drag_image_pad.json"
    };
    /**
     * Variant used on an expanded fold screen that is not a small fold screen.
     */
    public static final String[] RESOURCE_FOLD = new String[]{
            "drag_text_fold.json",
            "drag_image_fold.json"
    };
    private static final String TAG = "AppControlAdapter";
    private static final int MSG_LOOP_ANIMATION_ID = 200;
    /**
     * Opaque red in ARGB, applied to the dialog's positive (close) button.
     */
    private static final int DIALOG_BUTTON_COLOR = 0xFFFF0000;
    /**
     * Delay in milliseconds between one page's animation ending and the loop moving to the next
     * page.
     */
    private static final int MSG_INTRO_INTERVAL_TIME = 1500;
    /**
     * Value 1 serves both as the list position of the main switch row and as the title index that
     * selects the collect-center label in initTitle.
     */
    private static final int PAGE_TWO_POSITION = 1;
    private HwViewPager mViewPager;
    private HwDotsPageIndicator mSpotView;
    private DragPagerAdapter mDragPagerAdapter;
    private Handler mLoopAnimeHandler = new LoopAnimeHandler();
    private boolean mIsStartLoading;
    private HwProgressBar mProgressBar;
    /**
     * Set when the loop is stopped or the user drags the pager; LoopAnimeHandler ignores pending
     * messages while it is true.
     */
    private boolean mIsStopAnimeLoop = false;
    private Context mContext;
    private boolean mIsDragOpen;
    /**
     * Holds ChildAppItemInfo objects; list position p maps to index p minus getHeadCount().
     */
    private List mChildAppItemInfoList = new ArrayList(0);
    private OnClickListener mListener;

    private HwSwitch mMainSwitch;
    private LayoutInflater mInflater;
    private SwitchCallBack mCallBack;
    private View mAnimationView;
    private AlertDialog mDialog;
    private boolean mIsCollectExist;
    private boolean mIsTransGateExist;
    /**
     * Single-element package list reused by every per-app switch callback; it is cleared and
     * refilled before each call.
     */
    private List pkList = new ArrayList();
    /**
     * Summary view bound only when UiUtils.isWhatEquipment returns 2; page changes rewrite its
     * text.
     */
    private TextView textView;
    private String mCollectLabel;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param back 回调
     */
    public AppControlAdapter(Context context, SwitchCallBack back) {
        this.mContext = context;
        this.mCallBack = back;
        this.mInflater = LayoutInflater.from(context);
        // Uses the name HispInfoManager reports for the collect-center package when it is
        // non-empty, otherwise the collect_label string resource.
        this.mCollectLabel = TextUtils.isEmpty(HispInfoManager.getUniversalServiceName(
                "com.hihonor.collectcenter", this.mContext))
                ? this.mContext.getString(R.string.collect_label) : HispInfoManager
                .getUniversalServiceName("com.hihonor.collectcenter", this.mContext);

        // Same global setting in both branches, but its default when unset differs: off (0) in the
        // oversea build and on (1) otherwise.
        if (CommonUtils.isOverseaVersion()) {
            this.mIsDragOpen = Settings.Global.getInt(this.mContext.getContentResolver(),
                    "honor_drag_switch", 0) == 1;
        } else {
            this.mIsDragOpen = Settings.Global
                    .getInt(this.mContext.getContentResolver(), "honor_drag_switch", 1) == 1;
        }
        this.mIsCollectExist = isCollectCenterExist();
        this.mIsTransGateExist = CommonUtils.getSupportSmartCirculation();
        // Picks the intro layout from the two presence flags: collect-center only gives its
        // single-page layout; both present, or neither, gives the pager layout; smart circulation
        // only gives the anydoor layout. For example, collect true and transgate true skips the
        // first test and matches the second.
        if (this.mIsCollectExist && !this.mIsTransGateExist) {
            this.mAnimationView
                    = mInflater.inflate(R.layout.drag_collect_center_only_animator, null, false);
            initTitle(PAGE_TWO_POSITION);
        } else if (this.mIsCollectExist || !this.mIsTransGateExist) {
            // The landscape pager layout is used only when isWhatEquipment returns 2; both pager
            // layouts are then wired by initVideoIllustration.
            int whatEquipment = UiUtils.isWhatEquipment(this.mContext);
            if (whatEquipment == 2) {
                this.mAnimationView = mInflater
                        .inflate(R.layout.drag_pager_animator_land, null, false);
            } else {
                this.mAnimationView = mInflater.inflate(R.layout.drag_pager_animator, null, false);
            }
            initVideoIllustration(this.mAnimationView);
        } else {
            this.mAnimationView
                    = mInflater.inflate(R.layout.drag_anydoor_only_animator, null, false);
            initTitle(2);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Three head types plus the app row type give four types, numbered 0 to 3 by
        // getItemViewType.
        return getHeadCount() + 1;
    }

    @Override
    public int getItemViewType(int t) {
        int viewType = 2;
        switch (t) {
            case 0:
                viewType = 3;
                break;
            case PAGE_TWO_POSITION:
                viewType = 0;
                break;
            case 2:
                viewType = 1;
                break;
            default:
                break;
        }
        return viewType;
    }

    @Override
    public int getCardGroupId(int position) {
        int type = this.getItemViewType(position);
        switch (type) {
            case 0:
                return 1;

            case 1:
            case 3:
                return -1;

            default:
                return 2;
        }
    }

    @Override
    public int getDividerPaddingStart(int position) {
        // The first row's divider start padding depends on the equipment kind; every other row
        // uses divider_padding_left.
        if (position == 0) {
            int whatEquipment = UiUtils.isWhatEquipment(this.mContext);
            return this.mContext.getResources().getDimensionPixelSize(
                    (whatEquipment == 2)
                            ? R.dimen.magic_dimens_default_bottom_flexible :
                            R.dimen.magic_dimens_max_end);
        }
        return this.mContext.getResources().getDimensionPixelSize(R.dimen.divider_padding_left);
    }

    @Override
    public int getDividerPaddingEnd(int position) {
        return this.mContext.getResources().getDimensionPixelSize(R.dimen.magic_dimens_max_end);
    }

    @Override
    public int getCount() {
        // Always at least 3, so the headers show even with no apps, for example after the main
        // switch is turned off.
        return mChildAppItemInfoList.size() + getHeadCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int p = position;
        ChildAppViewHolder holder;
        OnCheckListener listener;
        View convertview = convertView;
        int currentType = getItemViewType(p);

        switch (currentType) {
            case 0:
                // The switch state and listener are set only when the row is first inflated; a
                // recycled view keeps whatever state it already shows.
                if (convertview == null) {
                    convertview = mInflater.inflate(R.layout.drag_setting_main, parent, false);
                    mMainSwitch = convertview.findViewById(R.id.switch_all);
                    boolean checked = isDragSwitchOpen();
                    mMainSwitch.setChecked(checked);
                    TopSwitchHolder topHolder = new TopSwitchHolder(convertview);
                    topHolder.mMainSwitch.setOnCheckedChangeListener(mMainChangeListener);
                }
                break;
            case PAGE_TWO_POSITION:
                if (convertview == null) {
                    convertview = mInflater.inflate(R.layout.drag_list_header_layout,
                            parent, false);
                }
                // The header stays laid out but fully transparent while dragging is off, so row
                // positions do not shift.
                if (mIsDragOpen == false) {
                    convertview.setAlpha(0);
                } else {
                    convertview.setAlpha(1);
                    // The progress bar is looked up only while loading is flagged, so
                    // setLoadingProgressBar can hide it only after such a bind has happened.
                    if (mIsStartLoading) {
                        mProgressBar = convertview.findViewById(R.id.loading_progressbar);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                // App rows start after the headers, so list position 5 reads item 5 - 3 = 2.
                int headCount = getHeadCount();
                if (convertview == null) {
                    convertview = mInflater.inflate(R.layout.drag_list_item_switch, parent, false);

                    holder = new ChildAppViewHolder(convertview);
                    listener = new OnCheckListener();

                    convertview.setTag(holder);
                    // The listener is stored under the switch's view id, separate from the holder
                    // tag, so a recycled row reuses both.
                    convertview.setTag(holder.switcher.getId(), listener);
                } else {
                    holder = (ChildAppViewHolder) convertview.getTag();
                    listener = (OnCheckListener) convertview.getTag(holder.switcher.getId());
                }
                Drawable icon;
                ChildAppItemInfo itemInfo = (ChildAppItemInfo) mChildAppItemInfoList
                        .get(p - headCount);
                icon = (itemInfo.getAppIcon() != null) ? itemInfo.getAppIcon() :
                        mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                holder.image.setImageDrawable(icon);
                holder.title.setText(((ChildAppItemInfo) mChildAppItemInfoList
                        .get(p - headCount)).getAppName());
                // The listener's position is updated before it is attached and before setChecked
                // runs; setChecked then fires it with the item's own value, which matches
                // getDragChecked, so no SwitchCallBack call results.
                if (listener != null) {
                    listener.setPosition(p - headCount);
                    holder.switcher.setOnCheckedChangeListener(listener);
                } else {
                    holder.switcher.setOnCheckedChangeListener(null);
                }
                holder.switcher.setChecked(((ChildAppItemInfo) mChildAppItemInfoList
                        .get(p - headCount)).getDragChecked());

                break;
            case 3:
                // On equipment kind 2 a fresh summary row is inflated on every bind instead of
                // reusing convertView, and its text follows the pager's current page, or the
                // presence flags when there is no pager.
                if (UiUtils.isWhatEquipment(this.mContext) == 2) {
                    convertview = mInflater.inflate(R.layout.summary_text, parent, false);
                    textView = convertview.findViewById(R.id.summary);
                    if (null == mViewPager) {
                        if (mIsCollectExist && !mIsTransGateExist) {
                            initTextView(1, textView);
                        } else if (!mIsCollectExist && mIsTransGateExist) {
                            initTextView(2, textView);
                        } else {
                            textView.setText(String.format(mContext.getString(R.string.drag_page_title),
                                    mContext.getString(R.string.app_name)));
                        }
                    } else if (mViewPager.getCurrentItem() == 0) {
                        textView.setText(String.format(mContext.getString(R.string.drag_page_title),
                                mContext.getString(R.string.app_name)));
                    } else if (mViewPager.getCurrentItem() == 1) {
                        // Page 1 of the pager is the collect-center page, so its title uses
                        // mCollectLabel.
                        textView.setText(String.format(mContext.getString(R.string.drag_page_title), mCollectLabel));
                    }
                } else {
                    // Lazily rebuilds the intro view if it was never created; an existing
                    // convertView is kept, and the shared mAnimationView is returned only on the
                    // first bind.
                    if (mAnimationView == null) {
                        if (mIsCollectExist && !mIsTransGateExist) {
                            mAnimationView = mInflater.inflate(
                                    R.layout.drag_collect_center_only_animator, null, false);
                            initTitle(PAGE_TWO_POSITION);
                        } else if (!mIsCollectExist && mIsTransGateExist) {
                            mAnimationView = mInflater.inflate(
                                    R.layout.drag_anydoor_only_animator, null, false);
                            initTitle(2);
                        } else {
                            mAnimationView = mInflater.
                                    inflate(R.layout.drag_pager_animator, null, false);
                            initVideoIllustration(mAnimationView);
                        }
                    }
                    if (convertview == null) {
                        convertview = mAnimationView;
                    }
                }
                break;
            default:
                break;
        }
        return convertview;
    }

    private int getHeadCount() {
        UiUtils.isWhatEquipment(this.mContext);
        return 3;
    }

    /**
     * Index 1 selects the collect-center label; any other index uses the app_name string.
     */
    private void initTextView(int position, TextView title) {
        String startText = (position == 1) ? String.format(mContext.getString(R.string.drag_page_title), mCollectLabel)
                : String.format(mContext.getString(R.string.drag_page_title), mContext.getString(R.string.app_name));
        title.setText(startText);
    }

    /**
     * Fills the summary title of the current mAnimationView, so it must run after that view is
     * inflated; on equipment kind 2 it also removes the title's margins.
     */
    private void initTitle(int position) {
        String startText;
        TextView title = mAnimationView.findViewById(R.id.summary);
        startText = (position == 1) ? String.format(mContext.getString(R.string.drag_page_title), mCollectLabel)
                : String.format(mContext.getString(R.string.drag_page_title), mContext.getString(R.string.app_name));
        title.setText(startText);
        if (UiUtils.isWhatEquipment(this.mContext) == 2) {
            ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
            }
        }
    }

    /**
     * Order matters here: buildPagerAdapter must run first because the pager, the dots view and
     * the end-of-animation callback all use mDragPagerAdapter. Each animation end posts a loop
     * message after MSG_INTRO_INTERVAL_TIME.
     */
    private void initVideoIllustration(View view) {
        if (view == null) {
            return;
        }
        buildPagerAdapter();
        this.mViewPager = view.findViewById(R.id.view_pager);
        this.mViewPager.setAdapter(this.mDragPagerAdapter);
        this.mSpotView = view.findViewById(R.id.nav_spots_view);
        if (this.mSpotView != null) {
            this.mSpotView.setViewPager(this.mViewPager);
            // The dots take their page count from the adapter, which buildPagerAdapter sets to
            // RESOURCE.length, that is 2.
            this.mSpotView.setPageCount(this.mDragPagerAdapter.getCount());
            if (UiUtils.isMirrorLanguage()) {
                this.mSpotView.setRtlEnable(true);
            }
        }
        HwViewPager.OnPageChangeListener pageChangeListener = new VideoPageChangeListener();
        this.mViewPager.addOnPageChangeListener(pageChangeListener);
        this.mDragPagerAdapter.setOnAnimEndListener(() -> mLoopAnimeHandler
                .sendEmptyMessageDelayed(MSG_LOOP_ANIMATION_ID, MSG_INTRO_INTERVAL_TIME));
    }

    private HwPagerAdapter buildPagerAdapter() {
        DragPagerAdapter.PageInfo pageInfo = new DragPagerAdapter.PageInfo();
        // Both pages share the drag_page_title format string; the app title array fills it with
        // app_name on page 0 and the collect-center label on page 1.
        pageInfo.summaries = new int[]{R.string.drag_page_title, R.string.drag_page_title};
        pageInfo.appTitles = new String[]{this.mContext.getString(R.string.app_name), mCollectLabel};
        pageInfo.pageCount = RESOURCE.length;
        if (UiUtils.isPad()) {
            pageInfo.animalRes = RESOURCE_PAD;
        } else {
            // Phones use the fold assets only when expanded on a screen that is not a small fold
            // screen; pads always take the pad assets first.
            if (CommonUtils.isFoldExpandState() && !CommonUtils.isSmallFoldScreen()) {
                pageInfo.animalRes = RESOURCE_FOLD;
            } else {
                pageInfo.animalRes = RESOURCE;
            }
        }
        this.mDragPagerAdapter = new DragPagerAdapter(this.mContext, pageInfo);
        return this.mDragPagerAdapter;
    }

    /**
     * Treats a missing context, or a NameNotFoundException for the collect-center package, as not
     * installed.
     */
    private boolean isCollectCenterExist() {
        if (mContext == null) {
            Log.e(TAG, "no context");
            return false;
        }
        try {
            this.mContext.getPackageManager().getPackageInfo("com.hihonor.collectcenter", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "collect app is not exist.");
            return false;
        }
        return true;
    }

    /**
     * 获取拖拽主开关状态
     *
     * @return boolean 主开关状态
     */
    public boolean isDragSwitchOpen() {
        return mIsDragOpen;
    }

    public void setDataList(List dataList) {
        // Ignored while dragging is off, so app rows cannot reappear until the main switch is
        // turned on again; a null list is ignored too.
        if (dataList != null && this.mIsDragOpen) {
            this.mChildAppItemInfoList.clear();
            this.mChildAppItemInfoList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置主开关点击监听事件
     * @param listener 点击事件
     */
    public void setListener(OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only records the flag for the next bind of the list header; turning it off also hides a
     * progress bar that has already been bound.
     */
    public void setLoadingProgressBar(boolean startFlag) {
        this.mIsStartLoading = startFlag;
        if (!startFlag && mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a main switch change: writes 1 or 0 to the global drag setting, updates mIsDragOpen,
     * and when turning off forces the switch off and empties the app rows, so getCount falls back
     * to the headers. The listener is notified last, after the list has been refreshed.
     */
    private void handle(CompoundButton buttonView, boolean isChecked) {
        Settings.Global.putInt(mContext.getContentResolver(), "honor_drag_switch",
                (isChecked == true) ? 1 : 0);
        Log.i(TAG, "onCheckedChanged: Setting put value = " + isChecked + "");
        this.mIsDragOpen = isChecked;
        if (isChecked == false) {
            buttonView.setChecked(false);
            this.mChildAppItemInfoList.clear();
        }
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onMainSwitchChange(isChecked);
        }
    }

    private CompoundButton.OnCheckedChangeListener mMainChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes the user did not press for, such as setChecked calls from the dialog
                    // or a rebind, are ignored here.
                    if (buttonView.isPressed() == false || mContext == null) {
                        Log.i(TAG, "buttonView is not Pressed or context is null");
                        return;
                    }
                    if (isChecked == true) {
                        handle(buttonView, isChecked);
                        return;
                    }
                    // Turning off is not applied directly: the switch is put back on and the
                    // choice is left to the confirmation dialog.
                    buttonView.setChecked(true);
                    showDialog();
                }
            };

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 显示弹窗
     */
    public void showDialog() {
        if (mContext == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(R.string.drag_setting_title);
        builder.setMessage(R.string.drag_setting_content);

        builder.setPositiveButton(
                R.string.drag_setting_close, (dialog, which) -> {
                    if (mMainSwitch != null) {
                        // Setting the switch off does not press it, so the main listener skips it,
                        // and handle is called directly to apply the change.
                        mMainSwitch.setChecked(false);
                        handle(mMainSwitch, false);
                    }
                });

        builder.setOnCancelListener(null);
        builder.setOnKeyListener(null);
        builder.setOnDismissListener(null);
        builder.setNegativeButton(
                R.string.drag_setting_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (mMainSwitch != null) {
                        mMainSwitch.setChecked(true);
                    }
                });

        // A new dialog is built unless one is already showing, in which case that dialog is shown
        // again.
        if (null == mDialog || !mDialog.isShowing()) {
            mDialog = builder.create();
        }
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // The positive button exists only after show(), so the color has to be set after that
        // call.
        Button button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(DIALOG_BUTTON_COLOR);
        }
    }

    public boolean isDialogShowing() {
        return (null != mDialog && mDialog.isShowing());
    }

    public View getAnimationView() {
        // Lazily creates the intro view with the same presence rules as the constructor, except
        // that the pager case here always uses the non-landscape layout.
        if (mAnimationView == null) {
            if (mIsCollectExist && !mIsTransGateExist) {
                mAnimationView = mInflater
                        .inflate(R.layout.drag_collect_center_only_animator, null, false);
                initTitle(PAGE_TWO_POSITION);
            } else if (mIsCollectExist || !mIsTransGateExist) {
                mAnimationView = mInflater.inflate(R.layout.drag_pager_animator, null, false);
                initVideoIllustration(mAnimationView);
            } else {
                mAnimationView = mInflater.inflate(
                        R.layout.drag_anydoor_only_animator, null, false);
                initTitle(2);
            }
        }
        return mAnimationView;
    }

    public void initIntroAnime() {
        // Resets the pager to page 0 and shows it with its dots, then starts the loop; nothing
        // happens unless the pager exists and both features are present.
        if (this.mViewPager != null && mIsTransGateExist && mIsCollectExist) {
            this.mViewPager.setCurrentItem(0);
            this.mViewPager.setVisibility(View.VISIBLE);
            this.mSpotView.setVisibility(View.VISIBLE);
            if (UiUtils.isMirrorLanguage()) {
                this.mSpotView.setRtlEnable(true);
            }
            startAnimeLoop();
        }
    }

    public void startAnimeLoop() {
        if (this.mViewPager != null && mIsTransGateExist && mIsCollectExist) {
            Log.i(TAG, "start anime loop, viewPager ");
            if (this.mViewPager != null) {
                // Posted so that the jump to page 0 and its animation run after pending pager work
                // on the view's thread; the animation's end callback then schedules the next loop
                // step.
                this.mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(0, true);
                        mDragPagerAdapter.playAnimation(0);
                    }
                });
            }
            this.mIsStopAnimeLoop = false;
        }
    }

    /**
     * 停止动画循环播放
     */
    public void stopAnimLoop() {
        // Removes any pending loop message, sets the stop flag so later messages are ignored, and
        // cancels the adapter's animation loop.
        if (mIsTransGateExist && mIsCollectExist) {
            this.mLoopAnimeHandler.removeMessages(MSG_LOOP_ANIMATION_ID);
            this.mIsStopAnimeLoop = true;
            this.mDragPagerAdapter.cancelAnimationLoop();
        }
    }

    /**
     * 开关监听回调接口
     */
    public interface OnClickListener {
        /**
         * 主开关状态改变监听回调
         * @param open 开关状态
         */
        void onMainSwitchChange(boolean open);
    }

    class VideoPageChangeListener implements HwViewPager.OnPageChangeListener {
        @SuppressWarnings("DoNothingEvent")
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            Log.d(TAG, "onPageScrolled: do nothing! position " + i);
        }

        @Override

        public void onPageSelected(int position) {
            if (mSpotView != null && mSpotView.getVisibility() == View.VISIBLE) {
                // Selection on the dots is kept in sync with the pager, mirrored in right-to-left
                // languages.
                mSpotView.setSelectedPage(getPosition(mDragPagerAdapter, position));
            }
            mViewPager.post(() -> mDragPagerAdapter.playAnimation(position));
            // On equipment kind 2 the standalone summary text follows the page: page 0 shows the
            // app name, or the single feature's title, and page 1 the collect-center label.
            if (UiUtils.isWhatEquipment(mContext) == 2 && textView != null) {
                if (position == 0) {
                    if (mIsCollectExist && !mIsTransGateExist) {
                        initTextView(1, textView);
                    } else if (!mIsCollectExist && mIsTransGateExist) {
                        initTextView(2, textView);
                    } else {
                        textView.setText(String.format(mContext.getString(R.string.drag_page_title),
                                mContext.getString(R.string.app_name)));
                    }
                }
                if (position == 1) {
                    textView.setText(String.format(mContext.getString(R.string.drag_page_title),
                            mCollectLabel));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            mSpotView.onPageScrollStateChanged(i);
            // 1: the user started dragging the pager
            if (i == 1 && mLoopAnimeHandler != null) {
                mIsStopAnimeLoop = true;
                mLoopAnimeHandler.removeMessages(MSG_LOOP_ANIMATION_ID);
                mDragPagerAdapter.setAnimationLoop(mViewPager.getCurrentItem());
            } else {
                Log.d(TAG, "onPageScrollStateChanged: do nothing! aState " + i);
            }
        }

        /**
         * In mirror languages the dots index runs backwards: with 2 pages, pager position 0 maps
         * to dot 1 and position 1 maps to dot 0.
         */
        private int getPosition(DragPagerAdapter adapter, int position) {
            if (adapter != null && UiUtils.isMirrorLanguage()) {
                return adapter.getCount() - position - 1;
            }
            return position;
        }
    }

    /**
     * Bound to the main looper, so the pager updates it makes run on the UI thread whatever thread
     * posts the message.
     */
    private class LoopAnimeHandler extends Handler {
        LoopAnimeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOOP_ANIMATION_ID && !mIsStopAnimeLoop) {
                int page = mViewPager.getCurrentItem();
                // Advances one page and wraps after the last: with two pages, page 0 goes to 1 and
                // page 1 goes back to 0.
                page = (page >= RESOURCE.length - 1) ? 0 : (page + 1);
                mViewPager.setCurrentItem(page, true);
                mDragPagerAdapter.playAnimation(page);
                // Drops any duplicate queued step; the next step is queued by the adapter's
                // animation end callback.
                mLoopAnimeHandler.removeMessages(MSG_LOOP_ANIMATION_ID);
            } else {
                Log.d(TAG, "handleMessage: msg.what = " + msg.what);
            }
        }
    }

    /**
     * Holds the main switch found in the drag_setting_main row; getView uses it only to attach
     * mMainChangeListener.
     */
    private static class TopSwitchHolder {
        HwSwitch mMainSwitch = null;

        TopSwitchHolder(View view) {
            if (view == null) {
                return;
            }
            mMainSwitch = view.findViewById(R.id.switch_all);
        }
    }

    private static class ChildAppViewHolder {
        HwImageView image;
        HwTextView title;
        HwSwitch switcher;

        ChildAppViewHolder(View view) {
            title = view.findViewById(R.id.tv_title);
            image = view.findViewById(R.id.iv_icon);
            switcher = view.findViewById(R.id.switcher);
        }
    }

    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skips positions that no longer exist, for example after the main switch cleared the
            // list, and ignores changes while dragging is off.
            if (position >= mChildAppItemInfoList.size() || !mIsDragOpen) {
                return;
            }
            ChildAppItemInfo info = (ChildAppItemInfo) mChildAppItemInfoList.get(position);

            // SwitchCallBack fires only on a real change of state, so rebinding a row with its
            // stored value reports nothing; the item's stored state is then updated either way.
            if (info.getDragChecked() != isChecked) {
                pkList.clear();
                pkList.add(info.getPkg());
                mCallBack.onCheckedChangedListener(pkList, info.getPkg(), isChecked);
            }
            info.setDragChecked(isChecked);
        }

        public void setPosition(int p) {
            position = p;
        }
    }

}
