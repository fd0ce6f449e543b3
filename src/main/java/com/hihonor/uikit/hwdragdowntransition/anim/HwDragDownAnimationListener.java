/*
 * Declares a public interface with no methods, so implementing it requires no code.
 */
package com.hihonor.uikit.hwdragdowntransition.anim;

public interface HwDragDownAnimationListener {
}
