/*
 * Html.TagHandler that turns the custom b1 and a1 tags of formatted text into styled spans. Each
 * opening tag records where its text starts. The matching closing tag styles the range from there
 * to the current end: bold for b1, a clickable link for a1. Link targets come from the source
 * bean's lists, picked by a running link count, and an a1 tag without a class name falls back to
 * bold.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.ui.SmartAbilitySwitchUtil;
import com.hihonor.hntransgate.utils.Log;

import java.util.List;

import org.xml.sax.XMLReader;

/**
 * 超链接点击
 */
public class LocalTagHandler implements Html.TagHandler {

    private Context mContext;

    /**
     * Holds one start position at a time, so an inner opening tag replaces the start of an outer
     * one.
     */
    private int startTagPositin;

    private int mTextStyle = 0;

    /**
     * Counts the a1 closing tags handled so far. It is never reset, so each text to parse needs
     * its own handler for links to map from the first list entry.
     */
    private int linkIndex = 0;

    private IntelliUsePermissionSrcBean mSrcBean;

    /**
     * 构造函数
     *
     * @param context   context
     * @param textStyle textStyle
     * @param srcBean   链接的action和类名来源
     */
    public LocalTagHandler(Context context, int textStyle, IntelliUsePermissionSrcBean srcBean) {
        mContext = context;
        mTextStyle = textStyle;
        mSrcBean = srcBean;
    }

    @Override
    public void handleTag(boolean isOpening, String tag, Editable output, XMLReader xmlReader) {
        if (TextUtils.isEmpty(tag) || null == output) {
            return;
        }
        // 处理开始标签
        if (isOpening) {
            handleStartTag(output);
        } else {
            // 处理结束标签
            handleEndTag(tag, output);
        }
    }

    private void handleStartTag(Editable output) {
        // With empty output the previous position is kept; at first that is 0, which is right for
        // a tag at the very start.
        if (TextUtils.isEmpty(output)) {
            return;
        }
        startTagPositin = output.length();
    }

    private void handleEndTag(String tag, Editable output) {
        if (TextUtils.isEmpty(output)) {
            return;
        }

        // Tags are matched ignoring case, and other tags get no span.
        if (tag.equalsIgnoreCase("b1")) {
            handleBoldTag(output);
        }

        if (tag.equalsIgnoreCase("a1")) {
            handleLinkTag(output);
        }
    }

    private void handleBoldTag(Editable output) {
        // Exclusive bounds keep text inserted at either edge of the range out of the bold style.
        output.setSpan(new TextAppearanceSpan(mContext, R.style.trans_style_ability_content_bold), startTagPositin,
                output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void handleLinkTag(Editable output) {
        if (mSrcBean == null) {
            handleBoldTag(output);
            return;
        }
        String clsName = null;
        String action = null;
        List<String> actions = mSrcBean.getActions();
        List<String> classNames = mSrcBean.getClassNames();
        // When a list is shorter than the link count, these size checks leave the action or class
        // name null.
        if (actions != null && actions.size() > linkIndex) {
            action = actions.get(linkIndex);
        }
        if (classNames != null && classNames.size() > linkIndex) {
            clsName = classNames.get(linkIndex);
        }
        // A missing class name still advances linkIndex, so later links stay aligned. For class
        // names empty then X, the first a1 is bold and the second opens X.
        if (TextUtils.isEmpty(clsName)) {
            Log.i("LocalTagHandler", "link className is empty");
            handleBoldTag(output);
            linkIndex++;
            return;
        }
        String finalClsName = clsName;
        String finalAction = action;
        BaseLinkTextClickableSpan tSpan = new BaseLinkTextClickableSpan(mContext, new BaseLinkTextClickableSpan.ClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAI = new Intent();
                intentAI.setClassName("com.hihonor.aipluginengine",finalClsName);
                intentAI.setAction(finalAction);
                Context context = mContext;
                if (context instanceof Activity) {
                    // When mContext is an Activity and the dialog was not opened from settings,
                    // the switch dialog is hidden and freeform visibility is turned off before the
                    // target starts.
                    if (!SmartAbilitySwitchUtil.sIsShowDialogFromSetting) {
                        SmartAbilitySwitchUtil.getInstance().hide();
                        SmartAbilitySwitchUtil.setFreeformVisibility(false);
                    }
                }
                // Started from the clicked view's context. The explicit class name fixes the
                // component, and the action comes from the same list index.
                v.getContext().startActivity(intentAI);
            }
        }, true);
        output.setSpan(tSpan, startTagPositin, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkIndex++;
    }

}
