/*
 * Shows apps as rows, each with an icon, a name and an on/off switch, and reports each switch
 * change the user makes through a SwitchCallBack. setDataList swaps in a new list and redraws.
 * getView recycles row views and reuses one check listener per row view, stored in that view's
 * tags. Each listener carries the position of the row it currently serves and updates the item's
 * checked flag in place. The card group callbacks keep every row in one group and read the divider
 * padding from resources.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.hihonor.android.widget.card.HnCardGroupCallback;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.listener.SwitchCallBack;
import com.hihonor.hntransgate.ui.settings.view.ChildAppItemInfo;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * AppControlSearchAdapter
 */
public class AppControlSearchAdapter extends BaseAdapter implements HnCardGroupCallback {
    private static final String TAG = "AppControlSearchAdapter";

    /**
     * Owned by the adapter; setDataList copies into it rather than keeping the caller's list.
     */
    private List mChildAppItemInfoList = new ArrayList(0);

    private SwitchCallBack mCallBack;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * 构造方法
     *
     * @param context Context
     * @param callBack SwitchCallBack
     */
    public AppControlSearchAdapter(Context context, SwitchCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mChildAppItemInfoList.size();
    }

    @Override
    public ChildAppItemInfo getItem(int pos) {
        // A position past the end returns null instead of throwing.
        return (pos < mChildAppItemInfoList.size()) ? (ChildAppItemInfo) mChildAppItemInfoList.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        View view = convertView;
        OnCheckListener checkListener;
        if (view == null) {
            view = mInflater.inflate(R.layout.drag_list_item_switch, parent, false);
            mViewHolder = new ViewHolder(view);
            checkListener = new OnCheckListener();
            // The holder goes in the plain tag and the listener in a keyed tag, using the switch's
            // view id as the key, so a recycled view gives back both.
            view.setTag(mViewHolder);
            view.setTag(mViewHolder.switcher.getId(), checkListener);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
            checkListener = (OnCheckListener) view.getTag(mViewHolder.switcher.getId());
        }
        // Unlike getItem, there is no bounds check here; the list view only asks for positions
        // below getCount.
        ChildAppItemInfo itemInfo = (ChildAppItemInfo) mChildAppItemInfoList.get(position);
        // Apply icon to the ImageView
        mViewHolder.image
            .setImageDrawable(itemInfo.getAppIcon() != null ? itemInfo.getAppIcon() : mContext.getResources()
                .getDrawable(android.R.drawable.sym_def_app_icon));
        mViewHolder.title.setText(itemInfo.getAppName());
        // A recycled listener must be pointed at the row now being bound before the switch state
        // is set, or changes would land on the row's previous item.
        checkListener.setPosition(position);
        if (mContext != null) {
            mViewHolder.switcher.setOnCheckedChangeListener(checkListener);
        } else {
            mViewHolder.switcher.setOnCheckedChangeListener(null);
            Log.w(TAG, "cannot get item!");
        }
        // The listener is attached before this call, so setting the state fires onCheckedChanged;
        // because the state already equals the item's flag, no callback is sent.
        mViewHolder.switcher.setChecked(itemInfo.getDragChecked());
        return view;
    }

    @Override
    public int getCardGroupId(int itemType) {
        // Every row belongs to card group 0, whatever the item type.
        return 0;
    }

    @Override
    public int getDividerPaddingStart(int itemType) {
        return mContext.getResources().getDimensionPixelSize(R.dimen.divider_padding_left);
    }

    @Override
    public int getDividerPaddingEnd(int itemType) {
        return mContext.getResources().getDimensionPixelSize(R.dimen.magic_dimens_max_end);
    }

    /**
     * setData
     *
     * @param list List
     */
    public void setDataList(List list) {
        // A null list keeps the current rows; an empty list clears them.
        if (list == null) {
            return;
        }
        mChildAppItemInfoList.clear();
        mChildAppItemInfoList.addAll(list);
        notifyDataSetChanged();
    }

    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchOn) {
            // Guards against a stale position after the list has shrunk.
            if (position < mChildAppItemInfoList.size()) {
                ChildAppItemInfo itemInfo = (ChildAppItemInfo) mChildAppItemInfoList.get(position);

                // The callback only runs for a real change, so rebinding a row, which sets the
                // same value, stays silent.
                if (itemInfo.getDragChecked() != isSwitchOn) {
                    List pns = new ArrayList();
                    pns.add(itemInfo.getPkg());
                    mCallBack.onCheckedChangedListener(pns, itemInfo.getPkg(), isSwitchOn);
                }
                // The flag is written even when unchanged, so the item always matches the switch.
                itemInfo.setDragChecked(isSwitchOn);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private static class ViewHolder {
        HwTextView title;

        HwImageView image;

        HwSwitch switcher;

        ViewHolder(View view) {
            title = view.findViewById(R.id.tv_title);
            image = view.findViewById(R.id.iv_icon);
            switcher = view.findViewById(R.id.switcher);
        }
    }
}
