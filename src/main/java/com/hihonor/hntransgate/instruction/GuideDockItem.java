/*
 * Builds the dock item list for the guide help page, holding one default entry made from the note
 * label string and the note icon.
 */
package com.hihonor.hntransgate.instruction;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide帮助页Item
 *
 */
public class GuideDockItem {
    private Context mContext;

    public GuideDockItem(Context context) {
        mContext = context;
    }

    /**
     * 获取导航帮助页的DockItem信息
     *
     * @param logicHub 功能业务逻辑入口
     * @return guideDockItem
     */
    public List getGuideDockItemList(TransGateLogicCenter logicHub) {
        // Untyped list holding whatever createDefaultDockItemInfo returns; each call builds a new
        // list with exactly one element.
        List dockSumList = new ArrayList<>();
        String desc = mContext.getString(R.string.note_label);
        Drawable icon = mContext.getResources().getDrawable(R.drawable.notes_icon);
        // The two nulls and the trailing 1 are passed unchanged to the logic center's dock-info
        // helper.
        Object mDockInfo1 = logicHub.getDockInfoProcessUtil()
                .createDefaultDockItemInfo(mContext, null, null, desc, icon, 1);
        dockSumList.add(mDockInfo1);
        return dockSumList;
    }
}
