/*
 * Identifier of the integer resource holding the high-contrast color configuration.
 */
package com.hihonor.uikit.hwsearchview;

public abstract class R$integer {

    /**
     * 高对比度颜色配置
     */
    public static final int hn_search_view_high_contrast_colors = 2131361799;
}
