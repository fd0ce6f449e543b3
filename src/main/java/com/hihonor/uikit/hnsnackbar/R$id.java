/*
 * Integer view ids for the snackbar's text, its two action buttons, its containers and its two
 * close-button placements. Each id must equal the id assigned in the packaged layout.
 */
package com.hihonor.uikit.hnsnackbar;

/**
 * id value
 *
 */
public abstract class R$id {
    public static final int action_container = 2131296304;
    public static final int btn_close_behind_actions = 2131296348;
    public static final int btn_close_behind_message = 2131296349;
    public static final int snackbar_action_first = 2131296731;
    public static final int snackbar_action_second = 2131296732;
    public static final int snackbar_text = 2131296733;
    public static final int view_container = 2131296943;
}
