/*
 * Shows service search results in a RecyclerView, dimming the services already in the custom
 * (right) list and letting a tap add the rest. The constructor copies the result list and the
 * right list, optionally dropping one service entry by id, and then builds mRightIdsList. Both
 * binding and tapping test membership against that id list. A tap asks ServiceManager to add the
 * service; on success the service is appended to the local right list while it holds fewer than 5
 * entries, and the row is refreshed. getRightDiyAppListInSearch hands the grown list back to the
 * caller.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.bean.AppExt;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.ui.CustomServiceActivity;
import com.hihonor.hntransgate.ui.settings.utils.SearchUtils;
import com.hihonor.hntransgate.ui.settings.utils.ServiceManager;
import com.hihonor.hntransgate.ui.settings.utils.ToastManager;
import com.hihonor.hntransgate.ui.settings.view.RoundImageView;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SearchServiceAdapter";

    private Context mContext;

    /**
     * Query text that every bound row uses to colour the matching characters of the service name.
     */
    private String mSearchString;

    /**
     * Local copy of the right list as seen from search; it grows when a tap succeeds, and this
     * adapter caps it at 5 entries.
     */
    private List mRightDiyAppListInSearch = new ArrayList<>();

    private List mResultServiceList = new ArrayList<>();

    /**
     * Ids derived from mRightDiyAppListInSearch, used in place of object comparison so rows can be
     * checked by service id.
     */
    private List mRightIdsList = new ArrayList<>();

    public SearchServiceAdapter(Context context, List servicesData, List rightDiyAppListInSearch,
        String searchString) {
        mContext = context;
        // Filtering runs on the caller's servicesData list itself before it is copied, so the
        // dropped entry also disappears from the caller's list; it happens only while the static
        // flag on CustomServiceActivity is set.
        if (CustomServiceActivity.mIsParallelSpaceHide) {
            for (int i = 0; i < servicesData.size(); i++) {
                if (servicesData.get(i) != null && ((AppExt) servicesData.get(i)).getFastapp() != null) {
                    // hide the parallel space service
                    if ("117419941761646592".equals(
                        ((AppExt) servicesData.get(i)).getFastapp().getId())) {
                        servicesData.remove(servicesData.get(i));
                    }
                }
            }
        }
        mRightDiyAppListInSearch.addAll(rightDiyAppListInSearch);
        mResultServiceList.addAll(servicesData);
        mSearchString = searchString;
        // Runs after the copy so the id list reflects the right list passed in.
        updateRightListIds();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.search_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each item is cast to AppExt and its fastapp is used without a null check here, unlike in
        // the constructor.
        ServicesData sd = ((AppExt) (mResultServiceList.get(position))).getFastapp();
        bindViewHolder((ViewHolder) holder, sd, position);
    }

    private void bindViewHolder(ViewHolder holder, ServicesData serviceData, int position) {
        holder.bind(serviceData, mContext, mSearchString);
        // Services already added are drawn at 0.2 alpha with the add icon gone; others are drawn
        // opaque with the icon shown, so a recycled view is reset either way.
        if (mRightIdsList.contains(serviceData.getId())) {
            holder.itemLayout.setAlpha(0.2f);
            holder.addImage.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setAlpha(1.0f);
            holder.addImage.setVisibility(View.VISIBLE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time because the id list may have changed since this row
                // was bound.
                if (mRightIdsList.contains(serviceData.getId())) {
                    return;
                }
                // Only result 1 counts as success; any other value, including the 4 that
                // addToRightList logs, announces failure.
                int addResult = addToRightList(serviceData);
                if (addResult == 1) {
                    AccessibilityUtils.announceStr(v, mContext.getString(R.string.add_custom_service_success,
                        serviceData.getServiceName()));
                    // The success announcement above is made before this cap; with 5 or more local
                    // entries the row stays unchanged and only the limit toast shows, with 5
                    // filled into its message.
                    if (mRightDiyAppListInSearch.size() < 5) {
                        mRightDiyAppListInSearch.add(serviceData);
                        notifyItemChanged(position);
                        // notifyItemChanged only schedules a rebind, so by the time the row
                        // rebinds the id list already holds this service and the row redraws
                        // dimmed.
                        updateRightListIds();
                    } else {
                        ToastManager.getInstance()
                            .showToast(mContext,
                                String.format(mContext.getString(R.string.toast_limit_services), 5));
                    }

                } else {
                    AccessibilityUtils.announceStr(v, mContext.getString(R.string.add_custom_service_fail,
                        serviceData.getServiceName()));
                }
            }
        });
        // Each bind announces the service name on the row for accessibility services.
        AccessibilityUtils.announceStr(holder.itemView, serviceData.getServiceName());
    }

    private int addToRightList(ServicesData servicesData) {
        // ServiceManager decides the outcome; 4 is only logged here and is returned unchanged, so
        // the caller treats every value other than 1 alike.
        int addResult = ServiceManager.getInstance().addDiyDataBySearch(servicesData);
        if (addResult == 4) {
            Log.w(TAG, "Add to diy failed");
        }
        return addResult;
    }

    private void updateRightListIds() {
        // On an empty right list the method returns early, leaving mRightIdsList as it is, which
        // is empty at construction time.
        if (mRightDiyAppListInSearch == null || mRightDiyAppListInSearch.isEmpty()) {
            Log.w(TAG, "updateRightListIds mRightDiyAppListInSearch is null or empty");
            return;
        }
        if (mRightIdsList != null) {
            mRightIdsList.clear();
        } else {
            mRightIdsList = new ArrayList<>();
        }
        for (ServicesData data : (List<ServicesData>) mRightDiyAppListInSearch) {
            if (data == null) {
                continue;
            }
            mRightIdsList.add(data.getId());
        }
    }

    @Override
    public int getItemCount() {
        return mResultServiceList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView serviceIcon;

        HwTextView serviceText;

        LinearLayout itemLayout;

        HwImageView addImage;

        RoundImageView appIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            serviceIcon = (RoundImageView) itemView.findViewById(R.id.service_icon);
            serviceText = (HwTextView) itemView.findViewById(R.id.service_text);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            addImage = (HwImageView) itemView.findViewById(R.id.add_image);
            appIcon = (RoundImageView) itemView.findViewById(R.id.app_icon);
        }

        public void bind(ServicesData svData, Context context, String searchStr) {
            // The icon is loaded from a file path, and Drawable.createFromPath returns null when
            // the file can't be read, which leaves the image empty.
            Drawable drawableIcon = Drawable.createFromPath(svData.getServiceIcon());
            serviceIcon.setImageDrawable(drawableIcon);
            serviceText.setText(svData.getServiceName());
            setSpanText(serviceText, context, searchStr);
            Drawable appDrawable = SearchUtils.getPackageIcon(context, svData);
            if (appDrawable != null) {
                appIcon.setImageDrawable(appDrawable);
                appIcon.setVisibility(View.VISIBLE);
            } else {
                appIcon.setVisibility(View.GONE);
            }
        }

        // highlights every character of the name that occurs in the search string
        private void setSpanText(HwTextView serviceTextView, Context context, String searchStr) {
            // Characters are matched one at a time, not as a substring. For example, name "Map"
            // with search "ap" colours 'a' at index 1 and 'p' at index 2, while 'M' becomes 'm'
            // and has no match; only ASCII capitals in the name are lowered.
            String searchString = searchStr.toLowerCase();
            SpannableString spannableStringStyle = new SpannableString(serviceTextView.getText());
            for (int i = 0; i < serviceTextView.getText().length(); i = i + 1) {
                char charAt = serviceTextView.getText().charAt(i);
                if (charAt >= 'A' && charAt <= 'Z') {
                    charAt = Character.toLowerCase(charAt);
                }
                for (int j = 0; j < searchString.length(); j++) {
                    char cAt = searchString.charAt(j);
                    if (charAt == cAt) {
                        spannableStringStyle.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.magic_accent)), i,
                            i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        serviceTextView.setText(spannableStringStyle);
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so the caller sees entries added by taps.
     */
    public List getRightDiyAppListInSearch() {
        return mRightDiyAppListInSearch;
    }
}
