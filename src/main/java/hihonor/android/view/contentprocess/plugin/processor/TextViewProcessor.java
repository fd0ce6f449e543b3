/*
 * Extracts text from a view in a single getText call. For a TextView it prefers the current
 * selection when the text is selectable, and otherwise takes the result of a reflectively called
 * getTextForDrag. For any other view it falls back from the content description to accessibility
 * text. The constructor stores nothing, so results depend only on the view passed to getText.
 */
package hihonor.android.view.contentprocess.plugin.processor;

import android.hncontentrecognizer.ViewInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import hihonor.android.view.contentprocess.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Extractor for TextView class.
 */
public class TextViewProcessor {
    private static final String TAG = "TextViewExtractor";

    public TextViewProcessor(View view, ViewInfo viewInfo) {
    }

    /**
     * Get accessibility text, or content description if the text is empty, from given view.
     *
     * @param view
     *            target view which can provide the object info.
     *
     * @return accessibility text or content description, may be null.
     */
    private CharSequence getAccessibilityText(View view) {
        // A fresh node is filled by the view's own onInitializeAccessibilityNodeInfo; its text is
        // preferred over the content description only when non-empty.
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        view.onInitializeAccessibilityNodeInfo(node);
        return TextUtils.isEmpty(node.getText()) ? node.getContentDescription() : node.getText();
    }

    private CharSequence getSelectText(TextView view) {
        if (!view.hasSelection()) {
            return null;
        }

        int start = view.getSelectionStart();
        int end = view.getSelectionEnd();
        Log.d("TextViewProcessor", "start:" + start + " end:" + end);
        CharSequence text = view.getText();
        // The selection start can exceed the end after a backward selection, so the bounds are
        // ordered before subSequence; for example, start 9 and end 4 give the characters at 4
        // through 8.
        return start > end ? text.subSequence(end, start) : text.subSequence(start, end);
    }

    /**
     * extract text info from selection, drag text, contentDescription or accessibility text
     */
    public CharSequence getText(View view) {
        Log.d(TAG, "getText");
        CharSequence selectedText = null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Otherwise getTextForDrag is looked up as a public method on the runtime class, and a
            // missing method or a failed call leaves the result null.
            if (textView.isTextSelectable() && textView.hasSelection()) {
                selectedText = getSelectText(textView);
            } else {
                try {
                    Method getTextForDrag = textView.getClass().getMethod("getTextForDrag");
                    selectedText = (CharSequence) getTextForDrag.invoke(textView);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    Log.w(TAG, "getClipData: " + e.getMessage());
                }
            }
        } else {
            // For views that are not a TextView, an empty content description falls through to
            // accessibility text, which may itself be null.
            selectedText = ReflectUtils.getContentDescription(view);
            if (TextUtils.isEmpty(selectedText)) {
                selectedText = getAccessibilityText(view);
            }
        }
        if (selectedText == null) {
            Log.w(TAG, "selectedText is null");
        }
        return selectedText;
    }
}
