/*
 * Declares no methods, so implementers take on no obligations.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

public interface HnWebViewBlurCallBack {
}
