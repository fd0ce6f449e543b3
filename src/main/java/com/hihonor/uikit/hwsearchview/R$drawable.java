/*
 * Identifier of the drawable used as the text cursor in the search field.
 */
package com.hihonor.uikit.hwsearchview;

public abstract class R$drawable {

    /**
     * SearchView光标
     */
    public static final int hwsearchview_text_search_cursor_magic = 2131231225;
}
