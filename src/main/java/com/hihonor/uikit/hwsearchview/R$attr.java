/*
 * Identifier of the single attribute that names the search view's style.
 */
package com.hihonor.uikit.hwsearchview;

public abstract class R$attr {

    /**
     * 样式
     */
    public static final int hwSearchViewStyle = 2130968984;
}
