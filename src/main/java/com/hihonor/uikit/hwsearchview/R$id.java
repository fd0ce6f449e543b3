/*
 * Fixed integer identifiers for the child views of the search view, such as its icons, buttons,
 * hint flipper, background plate and query text, so that code can find each child by identifier.
 */
package com.hihonor.uikit.hwsearchview;

/**
 * Two voice entries exist, hwsearchview_voice_button and search_voice_btn, with different values.
 * A findViewById lookup with one will not return a view tagged with the other.
 */
public abstract class R$id {

    /**
     * Search末尾图标
     */
    public static final int hwsearchview_end_icon = 2131296523;

    /**
     * 翻转提示语的容器
     */
    public static final int hwsearchview_flipper = 2131296524;

    /**
     * Search图标
     */
    public static final int hwsearchview_search_src_icon = 2131296528;

    /**
     * Search文字按钮
     */
    public static final int hwsearchview_search_text_button = 2131296529;

    /**
     * Search语音按钮
     */
    public static final int hwsearchview_voice_button = 2131296532;

    /**
     * Search取消搜索按钮
     */
    public static final int search_close_btn = 2131296697;

    /**
     * SearchView背景板
     */
    public static final int search_plate = 2131296706;

    /**
     * Search文本
     */
    public static final int search_src_text = 2131296709;

    /**
     * Search语音输入按钮
     */
    public static final int search_voice_btn = 2131296712;
}
