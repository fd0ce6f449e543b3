/*
 * Feeds a list of DockItemInfo entries into a RecyclerView as dock items. Each entry gets either a
 * transparent layout (view type 0) or the normal one (type 1), and every bound view gets drag,
 * click and press-feedback handlers. Each bind writes the item view, its type and a hover state
 * into the DockViewAnimator's lists at the holder's adapter position, and drag events reach that
 * animator by the same index. Drag locations feed DockViewScroller, which auto-scrolls the list,
 * and a main-looper Handler delays stopping that scroll after a drag leaves an item. The host
 * supplies entries through setData and may call preInflateItemLayout before items are created.
 */
package com.hihonor.hntransgate.ui.view.dock;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hihonor.android.os.VibratorEx;
import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.MaskView;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.FestivalTimerUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateConstants;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class DockItemAdapter extends RecyclerView.Adapter {
    private static final String TAG = "DockItemAdapter";
    /**
     * Entries are cast to DockItemInfo on every read. The field is null until setData runs, and
     * getItemCount treats that as zero items.
     */
    private List mData;
    private boolean mIsLeft = false;
    /**
     * Next unused slot in mPreInflatedItemViews. It only ever increases, so each pre-inflated view
     * is handed to at most one holder.
     */
    private int mPreInflatedViewIndex = 0;
    private List mPreInflatedItemViews;
    private OnItemViewClickListener mItemViewClickListener;
    private ItemDropListener mItemDropListener;

    private Context mContext;

    private DockViewScroller mScroller;
    private DockViewAnimator mAnimator;
    private VibratorEx mVibratorEx;
    /**
     * Bound to the context's main looper, so the delayed stop-scroll check touches views on the UI
     * thread. A drag enter clears all of its pending messages.
     */
    private Handler handler;


    public DockItemAdapter(Context context) {
        mContext = context;
        mScroller = new DockViewScroller(context);
        mAnimator = new DockViewAnimator();
        mVibratorEx = new VibratorEx();
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Rebuilds a StaticLayout with the text view's text, paint, break strategy, hyphenation,
     * padding, spacing and justification, so the line count matches what the view would draw at
     * textWidth. An unset max lines value of -1 becomes no limit here.
     */
    private static StaticLayout getStaticLayout(HwTextView textView, int textWidth) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(textView.getText(), 0,
                textView.getText().length(), textView.getPaint(), textWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setIncludePad(textView.getIncludeFontPadding())
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setMaxLines(textView.getMaxLines() != -1 ? textView.getMaxLines() : Integer.MAX_VALUE);

        builder.setJustificationMode(textView.getJustificationMode());

        // Ellipsis is copied only for views without a key listener, which matches how TextView
        // applies ellipsize to non-editable text.
        if (textView.getKeyListener() == null && textView.getEllipsize() != null) {
            builder.setEllipsize(textView.getEllipsize())
                    .setEllipsizedWidth(textWidth);
        }
        return builder.build();
    }

    /**
     * Content width is the total width minus the compound paddings, so 160 px total with 8 px on
     * each side is laid out in 144 px. The line count is then capped at the view's max lines.
     */
    private static int getTextViewLines(@NonNull HwTextView textView, int totalWidth) {
        final int textWidth = totalWidth - textView.getCompoundPaddingLeft()
                - textView.getCompoundPaddingRight();
        StaticLayout layout = getStaticLayout(textView, textWidth);
        int computedLines = layout.getLineCount();
        int maxLines = textView.getMaxLines();
        return Math.min(maxLines, computedLines);
    }

    /**
     * Drag coordinates are relative to the item, so the item's screen top is added to get a screen
     * Y. When the scroller reports that this Y should start scrolling, it scrolls the service list
     * found from the root view.
     */
    private void handleDragLocation(View targetView, DragEvent dragEvent) {
        int[] targetViewLocation = new int[2];
        targetView.getLocationOnScreen(targetViewLocation);
        float yOnScreen = targetViewLocation[1] + dragEvent.getY();

        if (mScroller.setScrollerStatus(yOnScreen)) {
            HwRecyclerView hwRecyclerView = targetView.getRootView().findViewById(R.id.service_list_view);
            mScroller.startScroll(hwRecyclerView);
        }
    }

    /**
     * True only when the appClipId contains the fixed ID string and the icon is a BitmapDrawable
     * whose bitmap is wider than 160 pixels. Any other icon type returns false.
     */
    private boolean isYoYoTransparentIcon(DockItemInfo dockItemInfo) {
        boolean isYoYoTransparentIcon = dockItemInfo.getAppClipInfo().appClipId.contains(
                "226057743763505152") ? true: false;
        if (isYoYoTransparentIcon && dockItemInfo.getServiceIcon() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) dockItemInfo.getServiceIcon()).getBitmap();
            return bitmap != null && bitmap.getWidth() > 160? true : false;
        }
        return false;
    }

    /**
     * Outside the spring festival window, removes every entry whose appClipId is in the festival
     * service ID list. The caller's list is changed in place. During the window nothing is
     * removed.
     */
    public void checkFestivalService(List data) {
        if (!FestivalTimerUtils.isSpringFestivalTime()) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) != null &&
                        ((DockItemInfo)data.get(i)).getAppClipInfo() != null &&
                        TransGateConstants.FESTIVAL_2026_SERVICE_ID_LIST.contains(((DockItemInfo)data.get(i))
                                .getAppClipInfo().appClipId)) {
                    Log.i(TAG,"remove festival service");
                    data.remove(data.get(i));
                    // Stay on this index so the element shifted into it is checked too
                    i--;
                }
            }
        }
    }

    public DockViewAnimator getAnimator() {
        return mAnimator;
    }

    /**
     * Never returns null. Before setData, though, it returns a fresh empty list, so adding to it
     * does not change the adapter.
     */
    public List getData() {
        return mData == null ? new ArrayList() : mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int index) {
        if (mData != null && mData.size() > index &&
                ((DockItemInfo)mData.get(index)).getAppClipInfo() != null &&
                ((DockItemInfo)mData.get(index)).getAppClipInfo().appClipId != null &&
                 (isYoYoTransparentIcon((DockItemInfo)mData.get(index)) ||
                  (TransGateConstants.FESTIVAL_2026_SERVICE_ID_LIST.contains(
                  ((DockItemInfo)mData.get(index)).getAppClipInfo().appClipId) &&
                  !TextUtils.isEmpty(FestivalTimerUtils.getFestivalServiceGifSrc())))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Bridges the raw adapter callback to the typed overload below. Every holder comes from
        // onCreateViewHolder, so the cast holds.
        onBindViewHolder((DockItemAdapter.ViewHolder) viewHolder, i);
    }

    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.mLayout.setGravity(mIsLeft ? Gravity.START : Gravity.END);
        DockItemInfo data = (DockItemInfo) mData.get(position);
        // The animator keeps parallel lists indexed by adapter position. Binding at or past their
        // end appends a new entry. Otherwise the view and type at that position are replaced and
        // the existing HoverState is kept.
        int order = viewHolder.getAbsoluteAdapterPosition();
        viewHolder.mOrder = order;
        if (order >= mAnimator.getViews().size()) {
            mAnimator.getViews().add(viewHolder.itemView);
            mAnimator.getViewTypeList().add(viewHolder.getItemViewType());
            mAnimator.getHoverStates().add(new DockViewAnimator.HoverState());
        } else {
            mAnimator.getViews().set(order, viewHolder.itemView);
            mAnimator.getViewTypeList().set(order, viewHolder.getItemViewType());
        }

        // Set OnDrag listener
        viewHolder.itemView.setOnDragListener((targetView, dragEvent) -> {
            // Returning true for every action keeps this view receiving drag events for the whole
            // drag.
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (TransGateStateManager.getInstance().getTransGateState().mIsHapticFeedbackEnable) {
                        mVibratorEx.setHwVibrator("haptic.common.slider_discrete_medium");
                    }
                    if (GuideState.getInstance().getTransGateLogicCenter() != null &&
                            GuideState.getInstance().getTransGateLogicCenter().isNeedSecondDragScaleEnable()) {
                        CommonUtils.setViewScaleEnable(viewHolder.itemView, false);
                    }
                    if (mItemDropListener != null) {
                        mItemDropListener.onDragEnter();
                    }
                    mAnimator.handleDragEntered(viewHolder.mOrder);
                    AccessibilityUtils.announceForSelectService(data.getServiceTitle());
                    // Clears the delayed stop-scroll posted by a previous exit, so moving straight
                    // from one item to the next keeps the list scrolling.
                    handler.removeCallbacksAndMessages(null);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    mAnimator.handleDragExited(viewHolder.mOrder, false);
                    // Stopping is deferred by 50 ms, and entering another item first cancels it.
                    // stopScroll resets the scroller and its result decides whether the list's
                    // scroll is halted.
                    handler.postDelayed(() -> {
                        if (stopScroll()) {
                            RecyclerView rv = (HwRecyclerView) targetView.getRootView()
                                    .findViewById(R.id.service_list_view);
                            if (rv != null) {
                                rv.stopScroll();
                            }
                        }
                    }, 50);
                    if (mItemDropListener != null) {
                        mItemDropListener.onDragExit();
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    handleDragLocation(targetView, dragEvent);
                    break;
                case DragEvent.ACTION_DROP:
                    Log.i(TAG, "itemView ACTION_DROP");
                    // Tells the animator with true that this exit is a drop, unlike the false
                    // passed on a plain exit.
                    mAnimator.handleDragExited(viewHolder.mOrder, true);
                    if (mItemDropListener != null) {
                        mItemDropListener.onDrop(data);
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
        // Scaling is re-enabled on every bind because a drag enter may have turned it off on this
        // recycled view.
        CommonUtils.setViewScaleEnable(viewHolder.itemView, true);
        viewHolder.mTextView.setText(data.getServiceTitle());
        // For a festival service with a GIF source, the title is replaced for the two known asset
        // GIFs and Glide plays the GIF in the icon view. Other entries show their own icon,
        // cropped to fill.
        if (data.getAppClipInfo() != null && data.getAppClipInfo().appClipId != null &&
                TransGateConstants.FESTIVAL_2026_SERVICE_ID_LIST.contains(data.getAppClipInfo().appClipId)
                && !TextUtils.isEmpty(FestivalTimerUtils.getFestivalServiceGifSrc())){
            if ("file:///android_asset/new_year_day.gif".equals(FestivalTimerUtils.getFestivalServiceGifSrc())) {
                viewHolder.mTextView.setText(mContext.getText(R.string.new_year_day));
            } else if ("file:///android_asset/fifth_day.gif".equals(FestivalTimerUtils.getFestivalServiceGifSrc())) {
                viewHolder.mTextView.setText(mContext.getText(R.string.fifth_day));
            }
            Glide.with(mContext).asGif()
                    .load(FestivalTimerUtils.getFestivalServiceGifSrc()).into(viewHolder.mImageView);
        } else {
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.mImageView.setImageDrawable(data.getServiceIcon());
        }

        View leftView = viewHolder.itemView.findViewById(R.id.left_view);
        View rightView = viewHolder.itemView.findViewById(R.id.right_view);
        // UIAgent
        RelativeLayout relativeLayout = viewHolder.mLayout;
        View icon = relativeLayout.findViewById(R.id.frameLayout_service_icon);
        // Resource 0 clears the background, so a recycled view that showed the UIAgent background
        // loses it when bound to a normal entry.
        int backgroundRes = data.isUIAgent() ? R.drawable.uiagent : 0;
        if (icon != null) {
            icon.setBackgroundResource(backgroundRes);
        }
        // Type 0 (transparent) holders use the transparent side width dimension for both side
        // spacers.
        boolean isTransparentIcon = viewHolder.getItemViewType() == 1 ? false : true;
        int sideWidth = (int) (isTransparentIcon ?
                mContext.getResources().getDimension(R.dimen.transparent_dock_item_side_width) :
                mContext.getResources().getDimension(R.dimen.dock_item_side_width));
        leftView.getLayoutParams().width = sideWidth;
        rightView.getLayoutParams().width = sideWidth;
        viewHolder.itemView.setOnClickListener((v) -> {
            if (mItemViewClickListener != null) {
                // The position is read at click time, so it stays correct after items move without
                // a rebind.
                mItemViewClickListener.onItemViewClick(v, viewHolder.getBindingAdapterPosition());
            }
        });
        viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            // One AnimatorSet per bound listener, so a release can cancel the press animation
            // started on the same view.
            AnimatorSet iTemAnimatorSet = new AnimatorSet();

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Entries without an action get no press feedback. Returning false here and below
                // leaves the event to the click listener.
                if (data.getAction() == null) {
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (data.getAppClipInfo() != null &&
                            data.getAppClipInfo().appClipId != null &&
                            (isYoYoTransparentIcon(data) ||
                             TransGateConstants.FESTIVAL_2026_SERVICE_ID_LIST.contains(
                             data.getAppClipInfo().appClipId))) {
                        MaskView maskLayer = view.findViewById(R.id.maskLayerView);
                        maskLayer.setVisibility(View.VISIBLE);
                        // The drawable and matrix are handed to the mask in a posted runnable,
                        // after the just-shown mask has gone through its pending layout pass.
                        maskLayer.post(() -> {
                            maskLayer.setDrawable(viewHolder.mImageView.getDrawable(),
                                    viewHolder.mImageView.getMatrix());
                        });
                    } else {
                        view.findViewById(R.id.maskLayerView).setVisibility(View.VISIBLE);
                    }
                    // A press shrinks the item to 90% on both axes using a spring interpolator.
                    ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.9f);
                    ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.9f);
                    iTemAnimatorSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
                    SpringInterpolator interpolator = new SpringInterpolator(410, 38,
                            0.10f, 1f, 0.001f);
                    iTemAnimatorSet.setInterpolator(interpolator);
                    iTemAnimatorSet.start();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release or cancel stops the spring, eases the scale back to 1 over 250 ms
                    // and hides the mask.
                    iTemAnimatorSet.cancel();
                    view.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
                    view.findViewById(R.id.maskLayerView).setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Entries with no action are dimmed: the icon background becomes fully transparent and the
        // item fades to the tertiary content alpha. Both branches set their values explicitly
        // because holders are recycled between entries with and without actions.
        if (data.getAction() == null) {
            if (viewHolder.mImageView.getBackground() != null) {
                if (viewHolder.mImageView.getBackground().getAlpha() != 0) {
                    viewHolder.mImageView.getBackground().setAlpha(0);
                }
            }
            // The int cast truncates, so only a fully opaque item is faded and an already faded
            // one is left alone.
            if ((int) viewHolder.itemView.getAlpha() == 1) {
                viewHolder.itemView.setAlpha(mContext.getResources().getFloat(
                        R.dimen.magic_tertiary_content_alpha));
            }
        } else {
            if (viewHolder.mImageView.getBackground() != null) {
                if (viewHolder.mImageView.getBackground().getAlpha() != 255) {
                    viewHolder.mImageView.getBackground().setAlpha(255);
                }
            }
            if (viewHolder.itemView.getAlpha() < 1.0f) {
                viewHolder.itemView.setAlpha(1.0f);
            }
        }
        // The title width is the line height times the max_service_title integer, so a 40 px line
        // height and a value of 4 give 160 px. The resulting line count is stored in this item's
        // HoverState for the animator.
        int textViewWidth = viewHolder.mTextView.getLineHeight() *
                mContext.getResources().getInteger(R.integer.max_service_title);
        viewHolder.mTextView.setMaxWidth(textViewWidth);
        ((DockViewAnimator.HoverState) mAnimator.getHoverStates().get(viewHolder.mOrder)).mTextViewLines =
                getTextViewLines(viewHolder.mTextView, textViewWidth);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        ViewHolder viewHolder;
        if (viewType == 1 && mPreInflatedItemViews != null
                && mPreInflatedViewIndex < mPreInflatedItemViews.size()) {
            view = (View) mPreInflatedItemViews.get(mPreInflatedViewIndex);
            viewHolder = new ViewHolder(view);
            ++mPreInflatedViewIndex;
            return viewHolder;
        } else {
            if (viewType != 1) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.transparent_dock_item_layout, viewGroup, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.dock_item_layout, viewGroup, false);
            }
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Inflates itemNumber normal dock item views up front without attaching them to root,
     * replacing any earlier batch.
     */
    public void preInflateItemLayout(ViewGroup root, int itemNumber) {
        mPreInflatedItemViews = new ArrayList(itemNumber);
        for (int i = 0; i < itemNumber; ++i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dock_item_layout,
                    root, false);
            mPreInflatedItemViews.add(view);
        }
    }

    /**
     * When CommonUtils reports the parallel space hidden, entries with the fixed appClipId are
     * removed from the passed list before it is stored. The list is kept by reference, not copied.
     */
    public void setData(List data) {
        if (CommonUtils.isParallelSpaceHide(mContext)) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) != null &&
                        ((DockItemInfo)data.get(i)).getAppClipInfo() != null &&
                        "117419941761646592".equals(((DockItemInfo)data.get(i)).getAppClipInfo().appClipId)) {

                    data.remove(data.get(i));

                }
            }
        }
        mData = data;
    }

    /**
     * Left aligns items to the start and right aligns them to the end. The animator is given the
     * same flag so both sides agree.
     */
    public void setGravity(boolean isLeft) {
        mIsLeft = isLeft;
        mAnimator.setIsLeft(isLeft);
    }

    public void setItemDropListener(ItemDropListener itemDropListener) {
        mItemDropListener = itemDropListener;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener itemViewClickListener) {
        mItemViewClickListener = itemViewClickListener;
    }

    /**
     * Resets the scroller and returns its result, which the delayed exit check uses to decide
     * whether to stop the list's scroll.
     */
    public boolean stopScroll() {
        return mScroller.resetStatus();
    }

    /**
     * Drag callbacks raised from the item views: enter and exit as a drag crosses an item, and
     * drop with the entry under it.
     */
    public interface ItemDropListener {
        void onDragEnter();

        void onDragExit();

        void onDrop(DockItemInfo info);
    }

    public interface OnItemViewClickListener {
        void onItemViewClick(View view, int i);
    }

    /**
     * Looks up the title, icon and container once per view. mOrder holds the adapter position from
     * the latest bind, is -1 before any bind, and is the index used for the animator's lists.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public HwImageView mImageView;
        public RelativeLayout mLayout;
        public HwTextView mTextView;

        public int mOrder = -1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.service_title);
            mImageView = itemView.findViewById(R.id.service_icon);
            mLayout = itemView.findViewById(R.id.relative_layout);
        }
    }

}
