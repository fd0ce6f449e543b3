/*
 * Backs a fixed five-slot grid of user-chosen services: filled slots come first and the rest show
 * a placeholder. The constructor copies the given list (optionally dropping one fixed id),
 * onDiyFastAppAdd appends, onMove reorders and a click on a filled slot removes it, all by
 * mutating mDiyDataList and notifying RecyclerView. Removals are reported to the
 * DiyRemoveDataListener; getTemporaryDiyData returns the live list. A shared touch listener runs
 * press animations for filled slots, and RightViewHolder renders either a service or the
 * placeholder.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.animation.AnimatorHelper;
import com.hihonor.hntransgate.ui.settings.animation.ItemTouchHelperAdapter;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.listener.DiyRemoveDataListener;
import com.hihonor.hntransgate.ui.settings.ui.CustomServiceActivity;
import com.hihonor.hntransgate.ui.settings.utils.NoDoubleClickUtils;
import com.hihonor.hntransgate.ui.settings.utils.SearchUtils;
import com.hihonor.hntransgate.ui.settings.utils.ToastManager;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.RoundImageView;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * RightDiyServiceAdapter
 */
public class RightDiyServiceAdapter extends BaseServiceAdapter implements ItemTouchHelperAdapter {
    private List mDiyDataList = new ArrayList<>();
    private Context mContext;
    private long mStartClickTime = 0;
    private boolean mIsMove = false;
    private float mPressedX;
    private float mPressedY;
    private DiyRemoveDataListener mRemoveDataListener;
    /**
     * One listener is shared by every filled slot; it keeps press state in the adapter's fields,
     * which assumes one touch sequence at a time.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == null || event == null) {
                Log.e("RightDiyServiceAdapter", "onTouch: view or event is null");
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Once the finger leaves the touch slop the gesture counts as a move for the
                    // rest of the sequence.
                    if (!mIsMove && isMove(mPressedX, mPressedY, event.getX(), event.getY())) {
                        mIsMove = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Calendar calendar = Calendar.getInstance();
                    long millis = calendar.getTimeInMillis();
                    // The press animation is stopped here only for long presses or drags; for a
                    // quick tap it is left to the click path.
                    if (millis - mStartClickTime > ViewConfiguration.getLongPressTimeout()
                            || mIsMove) {
                        AnimatorHelper.stopItemClickAnim(mContext, view);
                    }
                    mIsMove = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mStartClickTime = Calendar.getInstance().getTimeInMillis();
                    mPressedX = event.getX();
                    mPressedY = event.getY();
                    AnimatorHelper.startItemClickAnim(mContext, view);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.clearAnimation();
                    break;
                default:
                    break;
            }
            // Returning false lets the view's own click handling run, so the click listener set in
            // onBindViewHolder still fires.
            return false;
        }
    };

    public RightDiyServiceAdapter(Context context, List diyDataList,
                                  DiyRemoveDataListener diyRemoveDataListener) {
        mContext = context;
        // When mIsParallelSpaceHide is set, entries with this id are taken out of the caller's
        // list itself, not just the copy.
        if (CustomServiceActivity.mIsParallelSpaceHide && diyDataList != null) {
            for (int i = 0; i < diyDataList.size(); i++) {
                if (diyDataList.get(i) != null
                        && "117419941761646592".equals(((ServicesData) diyDataList.get(i)).getId())) {
                    diyDataList.remove(diyDataList.get(i));
                }
            }
        }
        if (diyDataList != null) {
            mDiyDataList.clear();
            mDiyDataList.addAll(diyDataList);
        }
        Log.i("RightDiyServiceAdapter", "RightDiyServiceAdapter mDiyDataList:" + mDiyDataList.size());
        // Hands the same list instance to the base class, so getServiceData sees every later
        // change made here.
        setServiceData(mDiyDataList);
        mRemoveDataListener = diyRemoveDataListener;
    }

    @Override
    public int getItemCount() {
        // The grid always has five slots; positions at or past the list size are placeholders.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 marks a filled slot and type 2 a placeholder; both use the same layout.
        return position < mDiyDataList.size() ? 3 : 2;
    }

    /**
     * getTemporaryDiyData
     *
     * @return list
     */
    public List getTemporaryDiyData() {
        return mDiyDataList;
    }

    private void initAccessibility(int position, AccessibilityNodeInfo info) {
        if (AccessibilityUtils.isScreenReaderEnable(mContext)) {
            int size = getServiceData().size();
            // Free slots are five minus filled ones; e.g. three services at position 1 give the
            // spoken values "2", "3" and "2".
            int remainSize = getItemCount() - size;
            String serviceName = ((ServicesData) getServiceData().get(position)).getServiceName();
            info.setContentDescription(mContext.getString(R.string.str_diy_move, serviceName,
                    String.valueOf(position + 1), String.valueOf(size), String.valueOf(remainSize)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_remove_item, parent,
                false);
        return new RightViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RightViewHolder rightViewHolder = (RightViewHolder) holder;
        // Holders are reused, so the else branch clears listeners and delegate that a filled
        // binding may have left.
        if (position <= mDiyDataList.size() - 1) {
            rightViewHolder.bind((ServicesData) mDiyDataList.get(position), mContext);
            rightViewHolder.itemView.setOnTouchListener(touchListener);
            rightViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NoDoubleClickUtils.isDoubleClick()) {
                        Log.d("RightDiyServiceAdapter", "is double click");
                        AnimatorHelper.stopItemClickAnim(mContext, v);
                        return;
                    }
                    // The captured position is used at click time; onMove and removeItem call
                    // notifyItemRangeChanged so bindings are refreshed and closures get current
                    // positions.
                    removeItem(position, v);
                }
            });
            rightViewHolder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    initAccessibility(position, info);
                }
            });
        } else {
            // A ServicesData with a null icon makes bind draw the placeholder.
            rightViewHolder.bind(new ServicesData(null, null, "", null, ""), mContext);
            rightViewHolder.itemView.setOnTouchListener(null);
            rightViewHolder.itemView.setOnClickListener(null);
            rightViewHolder.itemView.setAccessibilityDelegate(null);
            rightViewHolder.itemView.setContentDescription(mContext
                    .getString(R.string.smart_recommend));
        }
    }

    private void removeItem(int position, View view) {
        try {
            int diyDataListSizeTmp = mDiyDataList.size();
            // The removed entry is passed to the listener before the view is notified.
            ServicesData servicesData = (ServicesData) mDiyDataList.remove(position);
            mRemoveDataListener.onDiyFastAppRemoved(servicesData);
            if (mDiyDataList.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
                // Item count stays five, so each removal is paired with an insert. Removing the
                // last entry (size 3, position 2) re-inserts a placeholder at 2; removing an
                // earlier one (size 3, position 0) inserts at the new size, 2.
                if (position == --diyDataListSizeTmp) {
                    notifyItemInserted(position);
                } else {
                    notifyItemInserted(mDiyDataList.size());
                }
            }
            // With five entries left, the range is rebound now and the whole set again after 500
            // ms once the animation has settled.
            if (mDiyDataList.size() == 5) {
                notifyItemRangeChanged(position, mDiyDataList.size() - position, null);
                view.postDelayed(() -> notifyDataSetChanged(), 500L);
            } else if (mDiyDataList.size() != 0) {
                notifyItemRangeChanged(position, mDiyDataList.size() - position, null);
            }
        } catch (Exception e) {
            Log.e("RightDiyServiceAdapter", "Diy removeItem exception");
        }
    }

    /**
     * onDiyFastAppAdd
     *
     * @param servicesData servicesData
     * @return int
     */
    public int onDiyFastAppAdd(ServicesData servicesData) {
        Log.i("RightDiyServiceAdapter", "onDiyFastAppAdd mDiyDataList:" + mDiyDataList.size());
        if (mDiyDataList.contains(servicesData)) {
            return 2;
        }
        if (mDiyDataList.size() >= 5) {
            ToastManager.getInstance().showToast(mContext, String.format(
                    mContext.getString(R.string.toast_limit_services), 5));
            return 3;
        }
        mDiyDataList.add(servicesData);

        // The new entry fills the placeholder slot at the old size, so that slot is changed in
        // place rather than inserted.
        notifyItemChanged(mDiyDataList.size() - 1);
        notifyItemRangeChanged(mDiyDataList.size() - 1, 1);
        return 1;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Drops into placeholder slots are ignored, so filled entries stay contiguous at the
        // front.
        if (toPosition >= mDiyDataList.size()) {
            return;
        }
        ServicesData servicesData = (ServicesData) mDiyDataList.get(fromPosition);
        if (fromPosition < toPosition) {
            // Inserting past the target before removing the source lands the item at toPosition:
            // [A,B,C] moving 0 to 1 becomes [A,B,A,C], then [B,A,C].
            mDiyDataList.add(toPosition + 1, servicesData);
            mDiyDataList.remove(fromPosition);
        } else {
            mDiyDataList.remove(fromPosition);
            mDiyDataList.add(toPosition, servicesData);
        }
        notifyItemMoved(fromPosition, toPosition);
        // All five slots are rebound so each one's click position and spoken position match the
        // new order.
        notifyItemRangeChanged(0, 5);
    }


    /**
     * True when either axis or the straight-line distance exceeds the scaled touch slop; e.g.
     * deltas 6 and 8 give distance 10. Deltas are truncated to whole pixels first.
     */
    private boolean isMove(float downX, float downY, float moveX, float moveY) {
        int deltaX = (int) Math.abs(downX - moveX);
        int deltaY = (int) Math.abs(downY - moveY);
        int distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        ViewConfiguration conf = ViewConfiguration.get(mContext);
        int touchSlop = conf.getScaledTouchSlop();
        if (deltaX > touchSlop || deltaY > touchSlop || distance > touchSlop) {
            return true;
        }
        return false;
    }

    public static class RightViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout nameLayout;
        LinearLayout itemLayout;
        RoundImageView serviceIcon;
        public HwTextView serviceText;
        HwImageView removeImage;
        RoundImageView appIcon;
        public FrameLayout iconLayout;
        public HwImageView emptyIconBackground;
        public AnimatorSet animateAddSet;

        public RightViewHolder(View itemView) {
            super(itemView);
            serviceIcon = itemView.findViewById(R.id.service_icon);
            serviceText = itemView.findViewById(R.id.service_text);
            itemLayout = itemView.findViewById(R.id.diy_app_layout);
            removeImage = itemView.findViewById(R.id.delete_image);
            appIcon = itemView.findViewById(R.id.app_icon);
            iconLayout = itemView.findViewById(R.id.icon_layout);
            nameLayout = itemView.findViewById(R.id.fast_app_desc);
            emptyIconBackground = itemView.findViewById(R.id.service_icon_background);
            animateAddSet = new AnimatorSet();
        }

        /**
         * Text that would need more than lines_count lines at the custom width becomes a single
         * endlessly scrolling marquee; setSelected(true) is what starts it. Shorter text wraps up
         * to lines_count lines.
         */
        private void setMarquee(Context context) {
            int linesCount = context.getResources().getInteger(R.integer.lines_count);
            if (UiUtils.getLineCount(serviceText, context.getResources()
                    .getDimensionPixelSize(R.dimen.custom_text_view_width)) > linesCount) {
                serviceText.setSingleLine();
                serviceText.setFocusable(true);
                serviceText.setFocusableInTouchMode(true);
                serviceText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                serviceText.setMarqueeRepeatLimit(-1);
                serviceText.setSelected(true);
            } else {
                serviceText.setSingleLine(false);
                serviceText.setMaxLines(linesCount);
                serviceText.setHyphenationFrequency(4);
            }
        }

        /**
         * bind
         *
         * @param item    item
         * @param context context
         */
        public void bind(ServicesData item, Context context) {
            // A null icon path marks the placeholder: only the recommendation text and the empty
            // background show.
            if (item.getServiceIcon() == null) {
                serviceText.setText(R.string.smart_recommend);
                removeImage.setVisibility(View.GONE);
                serviceIcon.setVisibility(View.GONE);
                appIcon.setVisibility(View.GONE);
                emptyIconBackground.setVisibility(View.VISIBLE);
            } else {
                serviceIcon.setVisibility(View.VISIBLE);
                String iconPath = item.getServiceIcon();
                // createFromPath returns null if the file cannot be decoded, leaving the icon view
                // empty.
                Drawable drawable = Drawable.createFromPath(iconPath);
                serviceIcon.setImageDrawable(drawable);
                serviceText.setText(item.getServiceName());
                removeImage.setVisibility(View.VISIBLE);
                emptyIconBackground.setVisibility(View.GONE);
                // The small app badge is shown only when SearchUtils finds a package icon for this
                // service.
                Drawable data = SearchUtils.getPackageIcon(context, item);
                if (data == null) {
                    appIcon.setVisibility(View.GONE);
                } else {
                    appIcon.setImageDrawable(data);
                    appIcon.setVisibility(View.VISIBLE);
                }
            }
            setMarquee(context);
        }

        /**
         * isEmptyData
         *
         * @return boolean
         */
        public boolean isEmptyData() {
            // A slot counts as empty when its text equals the recommendation string, which is what
            // bind writes for the placeholder.
            if (serviceText.getContext().getString(R.string.smart_recommend)
                    .contentEquals(serviceText.getText())) {
                return true;
            }
            return false;
        }
    }
}
