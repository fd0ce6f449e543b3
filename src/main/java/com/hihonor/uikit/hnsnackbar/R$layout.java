/*
 * Holds the integer resource id of the snackbar's included layout.
 */
package com.hihonor.uikit.hnsnackbar;

/**
 * layout value
 *
 */
public abstract class R$layout {
    public static final int hn_layout_snackbar_include = 2131492943;
}
