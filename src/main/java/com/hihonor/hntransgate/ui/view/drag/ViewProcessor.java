package com.hihonor.hntransgate.ui.view.drag;

/**
 * 拖拽
 */
public abstract class ViewProcessor {
}
