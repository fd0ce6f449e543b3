/*
 * Holds integer resource ids for the list view's item interval and popup minimum text size
 * dimensions.
 */
package com.hihonor.uikit.hwalphaindexerlistview;

public abstract class R$dimen {

    /**
     * hwalphaindexerlistview_interval id
     */
    public static final int hwalphaindexerlistview_interval = 2131165563;

    /**
     * hwalphaindexerlistview_popup_minitext_size id
     */
    public static final int hwalphaindexerlistview_popup_minitext_size = 2131165567;
}
