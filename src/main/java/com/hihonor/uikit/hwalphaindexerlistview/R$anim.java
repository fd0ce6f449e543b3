/*
 * Holds integer resource ids for the list view's two translate animations, one for each direction.
 */
package com.hihonor.uikit.hwalphaindexerlistview;

public abstract class R$anim {

    /**
     * hwalphaindexerlistview_translate_bottom2top id
     */
    public static final int hwalphaindexerlistview_translate_bottom2top = 2130772011;

    /**
     * hwalphaindexerlistview_translate_top2bottom id
     */
    public static final int hwalphaindexerlistview_translate_top2bottom = 2130772012;
}
