/* Stand-in for the Honor OS framework's SearchView: the AOSP SearchView, which also hands out its query text field. */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText getSearchSrcTextView() {
        return findViewById(com.android.internal.R.id.search_src_text);
    }
}
