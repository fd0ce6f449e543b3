package com.hihonor.uikit.hwrecyclerview.widget;

/**
 * Expandable part of an item on API level 34 and above; it finds the same view as below 34.
 */
class ExpandableViewImpl34 extends ExpandableViewImpl {
}
