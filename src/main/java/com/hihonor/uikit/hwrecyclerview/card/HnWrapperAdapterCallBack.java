package com.hihonor.uikit.hwrecyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter that wraps another one (for example to add header and footer rows).
 */
public interface HnWrapperAdapterCallBack {
    /**
     * @return the wrapped adapter
     */
    RecyclerView.Adapter getAdapter();
}
