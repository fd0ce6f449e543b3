/*
 * Holds integer resource ids for two string resources named for the medium and regular text
 * styles.
 */
package com.hihonor.uikit.hwalphaindexerlistview;

public abstract class R$string {

    /**
     * hwalphaindexerlistview_text_medium id
     */
    public static final int hwalphaindexerlistview_text_medium = 2131689590;

    /**
     * hwalphaindexerlistview_text_regular id
     */
    public static final int hwalphaindexerlistview_text_regular = 2131689591;
}
