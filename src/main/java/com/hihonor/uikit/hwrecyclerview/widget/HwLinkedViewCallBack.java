/*
 * Marker interface with no methods, so implementing it adds nothing.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

public interface HwLinkedViewCallBack {
}
