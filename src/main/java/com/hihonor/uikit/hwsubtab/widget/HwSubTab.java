/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.hihonor.uikit.hwsubtab.widget;

public abstract class HwSubTab {
}
