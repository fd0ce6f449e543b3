/*
 * Layer ids that the checkbox looks up in its layered button drawable.
 */
package com.hihonor.uikit.phone.hwcheckbox;

public abstract class R$id {
    public static final int circle_bg = 2131296377;
    public static final int tick_inner = 2131296865;
    public static final int uncheck_ring = 2131296895;
}
