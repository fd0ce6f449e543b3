/*
 * Identifiers for two string resources: the medium font family name and the clear button's
 * description.
 */
package com.hihonor.uikit.hwsearchview;

public abstract class R$string {

    /**
     * 中等字体
     */
    public static final int magic_text_font_family_medium = 2131689622;

    /**
     * 搜索视图中清除按钮的描述。
     */
    public static final int searchview_description_clear = 2131689702;
}
