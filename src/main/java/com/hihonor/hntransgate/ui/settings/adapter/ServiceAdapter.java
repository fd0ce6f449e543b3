/*
 * Lists every available service and marks those already in the custom (right) list as dimmed and
 * inert. A tap on any other service asks the DiyAddDataListener to add it; on true the service
 * joins mRightDiyAppList, the id list is rebuilt and the row refreshes. mAllIdsList maps a service
 * id to its adapter position, so onDiyItemRemoved and onSearchServiceAdd can refresh the one
 * affected row when the custom list changes elsewhere. setIsClickable can suspend taps without
 * changing how rows are drawn.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.bean.AppExt;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.listener.DiyAddDataListener;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.RoundImageView;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 服务适配器
 */

public class ServiceAdapter extends BaseServiceAdapter {
    /**
     * Local copy of the custom list, kept in step through taps, removals and search-side adds.
     */
    private List mRightDiyAppList = new ArrayList<>();
    private List mRightIdsList = new ArrayList<>();

    /**
     * Ids of all data items in constructor order; an index here is used directly as the adapter
     * position.
     */
    private List mAllIdsList = new ArrayList<>();

    private Context mContext;

    /**
     * When false, taps on addable rows do nothing.
     */
    private boolean mIsClickable = true;

    private DiyAddDataListener mDiyAddDataListener;

    public ServiceAdapter(Context context, List servicesData, List rightDiyAppList,
        DiyAddDataListener diyAddDataListener) {
        setData(servicesData);
        mContext = context;
        mDiyAddDataListener = diyAddDataListener;
        mRightDiyAppList.addAll(rightDiyAppList);
        updateRightListIds();
        // Built once from the data set through setData; if the data later changes, these positions
        // are not rebuilt.
        getAllListIds((List) getData().stream()
            .map((service) -> {
                return ((AppExt) service).getFastapp();
            })
            .collect(Collectors.toList()));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.icon_text_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServicesData sd = ((AppExt) (getData().get(position))).getFastapp();
        bindViewHolder((MyViewHolder) holder, sd, position);
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    private void bindViewHolder(MyViewHolder holder, ServicesData serviceData, int position) {
        holder.bind(serviceData, mContext);
        // Added services get 0.2 alpha, no add icon and a non-clickable layout; the other branch
        // resets alpha and the icon for recycled views.
        if (mRightIdsList.contains(serviceData.getId())) {
            holder.itemLayout.setAlpha(0.2f);
            holder.addImage.setVisibility(View.GONE);
            holder.itemLayout.setClickable(false);
        } else {
            holder.itemLayout.setAlpha(1.0f);
            holder.addImage.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener re-checks the id list, so a view that still carries a listener
                    // from an earlier bind ignores taps on added services.
                    if (mRightIdsList.contains(serviceData.getId()) || mIsClickable == false) {
                        return;
                    }
                    // The listener decides whether the add succeeds; only true updates the local
                    // list and redraws the row.
                    if (mDiyAddDataListener.onDiyFastAppAdd(serviceData)) {
                        AccessibilityUtils.announceStr(holder.itemLayout, mContext.getString(
                            R.string.add_custom_service_success, serviceData.getServiceName()));
                        mRightDiyAppList.add(serviceData);
                        updateRightListIds();
                        notifyItemChanged(position);
                    } else {
                        AccessibilityUtils.announceStr(holder.itemLayout, mContext.getString(
                            R.string.add_custom_service_fail, serviceData.getServiceName()));
                    }
                }
            });
        }
    }

    public void onDiyItemRemoved(ServicesData removeData) {
        // Matching uses List.contains, i.e. the equals method of ServicesData, while the row to
        // refresh is found by id.
        if (!mRightDiyAppList.contains(removeData)) {
            return;
        }
        mRightDiyAppList.remove(removeData);
        updateRightListIds();
        // The id is mapped to its adapter position; -1 means the service is not in this adapter's
        // data, and no row is refreshed.
        int position = mAllIdsList.indexOf(removeData.getId());
        if (position != -1 && position <= mAllIdsList.size() - 1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Called when a service is added from search, so this list dims the same entry; there is no
     * duplicate check, so repeated calls append the service again.
     */
    public void onSearchServiceAdd(ServicesData serviceData) {
        mRightDiyAppList.add(serviceData);
        updateRightListIds();
        int adapterPosition = mAllIdsList.indexOf(serviceData.getId());
        if (adapterPosition != -1 && adapterPosition <= mAllIdsList.size() - 1) {
            notifyItemChanged(adapterPosition);
        }
    }

    private void getAllListIds(List appList) {
        mAllIdsList.clear();
        for (ServicesData data : (List<ServicesData>) appList) {
            mAllIdsList.add(data.getId());
        }
    }

    private void updateRightListIds() {
        // The id list is rebuilt wholesale from mRightDiyAppList on every change.
        mRightIdsList.clear();
        for (ServicesData data : (List<ServicesData>) mRightDiyAppList) {
            mRightIdsList.add(data.getId());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        RoundImageView serviceIcon;

        HwTextView serviceText;

        LinearLayout itemLayout;

        HwImageView addImage;

        RoundImageView appIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            serviceIcon = itemView.findViewById(R.id.service_icon);
            serviceText = itemView.findViewById(R.id.service_text);
            itemLayout = itemView.findViewById(R.id.item_layout);
            addImage = itemView.findViewById(R.id.add_image);
            appIcon = itemView.findViewById(R.id.app_icon);
        }

        public void bind(ServicesData svData, Context context) {
            serviceIcon.setImageDrawable(svData.getServiceIconDrawable());
            serviceText.setText(svData.getServiceName());
            Drawable appDrawable = svData.getAppIconDrawable();
            if (appDrawable != null) {
                appIcon.setImageDrawable(appDrawable);
                appIcon.setVisibility(View.VISIBLE);
            } else {
                appIcon.setVisibility(View.GONE);
            }
            setMarquee(context);
        }

        // scrolls names that need more than the allowed number of lines
        private void setMarquee(Context context) {
            // The text is measured at the fixed custom_text_view_width; a name needing more lines
            // than lines_count becomes a single-line marquee, otherwise it wraps up to
            // lines_count.
            int lineCount = context.getResources().getInteger(R.integer.lines_count);
            if (UiUtils.getLineCount(serviceText, context.getResources()
                .getDimensionPixelSize(R.dimen.custom_text_view_width)) > lineCount) {
                serviceText.setSingleLine();
                serviceText.setFocusable(true);
                serviceText.setFocusableInTouchMode(true);
                serviceText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A limit of -1 repeats the marquee without end; setSelected(true), with
                // focusability enabled, is what lets it scroll.
                serviceText.setMarqueeRepeatLimit(-1);
                serviceText.setSelected(true);
            } else {
                serviceText.setSingleLine(false);
                serviceText.setMaxLines(lineCount);
                serviceText.setHyphenationFrequency(4);
            }
        }
    }

    /**
     * Affects only the tap handler; rows still bind and dim as usual.
     */
    public void setIsClickable(boolean isClickable) {
        mIsClickable = isClickable;
    }
}
