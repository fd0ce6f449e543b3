/*
 * Holds attribute id arrays for styleable groups, plus index constants that give positions inside
 * the HwDotsPageIndicator array. An index constant picks the entry at that position: for example,
 * HwDotsPageIndicator_hwSelectedDotColor is 12, so it refers to the thirteenth id in that array.
 * The named indices cover 0 to 5 and 8 to 13.
 */
package com.hihonor.uikit.hwdotspageindicator;

/**
 * Field contains styleable resources for dots page indicator.
 */
public abstract class R$styleable {
        /**
         * 配置自定义图片
         */
        public static final int HwDotsPageIndicator_hnCustomIcon = 0;

        /**
         * 设置页面按钮点直径
         */
        public static final int HwDotsPageIndicator_hnDotDiameter = 1;

        /**
         * 通过传入该整型值切换不同的形态
         */
        public static final int HwDotsPageIndicator_hnDotType = 2;

        /**
         * 配置为true时，在末尾显示 “+” 图标
         */
        public static final int HwDotsPageIndicator_hnHasEndAddIcon = 3;

        /**
         * 配置为true时，在开始显示 “+” 图标
         */
        public static final int HwDotsPageIndicator_hnHasStartAddIcon = 4;

        /**
         * 控制dot显示布局
         */
        public static final int HwDotsPageIndicator_hnOrientation = 5;

        /**
         * 是否自动播放
         */
        public static final int HwDotsPageIndicator_hwIsAutoPlay = 8;

        /**
         * 是否以dot形式显示
         */
        public static final int HwDotsPageIndicator_hwIsShowAsDot = 9;

        /**
         * 设置不是dot形式时的文字颜色
         */
        public static final int HwDotsPageIndicator_hwNumTextColor = 10;

        /**
         * 设置缩放因子
         */
        public static final int HwDotsPageIndicator_hwScaleFactor = 11;

        /**
         * 设置已经选中的颜色
         */
        public static final int HwDotsPageIndicator_hwSelectedDotColor = 12;

        /**
         * 允许配置未选中的颜色
         */
        public static final int HwDotsPageIndicator_hwUnselectedDotColor = 13;

        /**
         * The order of each array fixes the index each attribute takes when values are read back,
         * so the arrays must not be reordered on their own.
         */
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130968619};

        public static final int[] FontFamily = new int[]{2130968754, 2130968755, 2130968756, 2130968757, 2130968758,
                2130968759};

        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144,
                2130968752, 2130968760, 2130968761, 2130968762, 2130969289};

        public static final int[] Fragment = new int[]{16842755, 16842960, 16842961};

        public static final int[] FragmentContainerView = new int[]{16842755, 16842961};

        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171,
                16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        public static final int[] GradientColorItem = new int[]{16843173, 16844052};

        public static final int[] HnPickerDialogLayout = new int[]{2130968851, 2130968852, 2130968853};

        public static final int[] HwClickEffect = new int[]{2130968903, 2130968912, 2130968913, 2130968914,
                2130968915, 2130968916, 2130968917};

        /**
         * Has fourteen entries, so valid indices run 0 to 13. Moving an entry would shift the
         * meaning of every HwDotsPageIndicator_ index constant above.
         */
        public static final int[] HwDotsPageIndicator = new int[]{2130968819, 2130968822, 2130968823, 2130968832,
                2130968833, 2130968844, 2130968901, 2130968902, 2130968946, 2130968947, 2130968955, 2130968975,
                2130968986, 2130969033};

        /**
         * These, and the other arrays beside HwDotsPageIndicator, have no index constants here;
         * callers address their entries by position.
         */
        public static final int[] HwTranslateAnimation = new int[]{2130968942, 2130968943, 2130969030, 2130969031};

        public static final int[] HwViewPager = new int[]{16842948, 2130968950, 2130968991, 2130969035};
    }
