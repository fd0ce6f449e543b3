/*
 * Exposes color resource ids as integer constants that indicator code passes to resource lookups.
 */
package com.hihonor.uikit.hwdotspageindicator;

/**
 * Abstract with only static fields, so it is read through its constants and cannot be
 * instantiated.
 */
public abstract class R$color {
        /**
         * 主题色
         */
        public static final int magic_accent = 2131099917;

        /**
         * 普通状态下的控件颜色
         */
        public static final int magic_control_normal_3 = 2131100675;

        /**
         * pageIndicator未选中按钮的颜色
         */
        public static final int magic_pageindicator_dot_normal = 2131101040;

        /**
         * 次级文字颜色
         */
        public static final int magic_selector_text_secondary = 2131101088;
    }
