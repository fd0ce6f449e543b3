/*
 * Holds the attribute arrays used to read XML attributes for the search view and many shared
 * widgets, plus the only index constants in this class, which point into the HwSearchView array.
 * When an array is passed to Android's obtainStyledAttributes, the returned TypedArray has one
 * slot per element, in the same order. An index constant then picks a slot. The nine indices, 0 to
 * 8, match the nine HwSearchView entries. For example, HwSearchView_hnAutoFlip is 0 and reads the
 * slot for the first identifier, 2130968780, while HwSearchView_queryForeground is 8 and reads the
 * last, 2130969182.
 */
package com.hihonor.uikit.hwsearchview;

/**
 * In HwSearchView the identifiers run in ascending order, and each index constant depends on its
 * entry's position. Inserting, removing or reordering an entry therefore shifts which attribute
 * every later index reads. ActionMenuView is empty, so no index into its TypedArray is valid. Some
 * arrays repeat others: StateListDrawable and AnimatedStateListDrawableCompat hold the same six
 * identifiers, and HnShadowLayout is the HnShadowDrawable list plus 2130969209.
 */
public abstract class R$styleable {

    /**
     * ActionBar 的属性数组。
     */
    public static final int[] ActionBar = {
            2130968631, 2130968632, 2130968633, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692,
            2130968693, 2130968701, 2130968714, 2130968715, 2130968736, 2130968768,
            2130968769, 2130968894, 2130968895, 2130969036, 2130969045,
            2130969050, 2130969122, 2130969151, 2130969166,
            2130969179, 2130969180, 2130969230, 2130969233, 2130969271, 2130969280
    };

    /**
     * HwSearchView是否自动翻转提示语
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hnAutoFlip = 0;

    /**
     * HwSearchView是否启用彩色文本
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hnEnableColorfulText = 1;

    /**
     * HwSearchView翻转提示语时所需展示的所有提示语。
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hnFlipTitleArray = 2;

    /**
     * 是否启用沉浸式样式
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hnImmersiveStyle = 3;

    /**
     * HwSearchView是否适配对比色
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hnSupportContrastColors = 4;

    /**
     * SearchView获焦描边颜色
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hwFocusedPathColor = 5;

    /**
     * SearchView search button text color
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hwSearchButtonTextColor = 6;

    /**
     * SearchView文本中光标颜色
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_hwTextCursorColor = 7;

    /**
     * 搜索框查询内容的前景。
     *
     * @see #HwSearchView_hnAutoFlip
     * @see #HwSearchView_hnEnableColorfulText
     * @see #HwSearchView_hnFlipTitleArray
     * @see #HwSearchView_hnImmersiveStyle
     * @see #HwSearchView_hnSupportContrastColors
     * @see #HwSearchView_hwFocusedPathColor
     * @see #HwSearchView_hwSearchButtonTextColor
     * @see #HwSearchView_hwTextCursorColor
     * @see #HwSearchView_queryForeground
     */
    public static final int HwSearchView_queryForeground = 8;

    /**
     * ActionBarLayout 的属性数组。
     */
    public static final int[] ActionBarLayout = {
            16842931
    };

    /**
     * ActionMenuItemView 的属性数组。
     */
    public static final int[] ActionMenuItemView = {
            16843071
    };

    /**
     * ActionMenuView 的属性数组。
     */
    public static final int[] ActionMenuView = { };

    /**
     * ActionMode 的属性数组。
     */
    public static final int[] ActionMode = {
            2130968631, 2130968632, 2130968669, 2130968768,
            2130969233, 2130969280
    };

    /**
     * ActivityChooserView 的属性数组。
     */
    public static final int[] ActivityChooserView = {
            2130968742, 2130969046
    };

    /**
     * AlertDialog 的属性数组。
     */
    public static final int[] AlertDialog = {
            16842994, 2130968651,
            2130968652, 2130969111, 2130969112, 2130969148,
            2130969217, 2130969218
    };

    /**
     * AnimatedStateListDrawableCompat 的属性数组。
     */
    public static final int[] AnimatedStateListDrawableCompat = {
            16843036, 16843156,
            16843157, 16843158, 16843532, 16843533
    };

    /**
     * AnimatedStateListDrawableItem 的属性数组。
     */
    public static final int[] AnimatedStateListDrawableItem = {
            16842960, 16843161
    };

    /**
     * AnimatedStateListDrawableTransition 的属性数组。
     */
    public static final int[] AnimatedStateListDrawableTransition = {
            16843161, 16843849, 16843850, 16843851
    };

    /**
     * AppCompatImageView 的属性数组。
     */
    public static final int[] AppCompatImageView = {
            16843033, 2130969225,
            2130969269, 2130969270
    };

    /**
     * AppCompatSeekBar 的属性数组。
     */
    public static final int[] AppCompatSeekBar = {
            16843074, 2130969266,
            2130969267, 2130969268
    };

    /**
     * AppCompatTextHelper 的属性数组。
     */
    public static final int[] AppCompatTextHelper = {
            16842804, 16843117,
            16843118, 16843119, 16843120, 16843666, 16843667
    };

    /**
     * AppCompatTextView 的属性数组。
     */
    public static final int[] AppCompatTextView = {
            16842804, 2130968626,
            2130968627, 2130968628, 2130968629, 2130968630,
            2130968719, 2130968720, 2130968721, 2130968722,
            2130968724, 2130968725, 2130968726, 2130968727,
            2130968748, 2130968753, 2130968761, 2130969052,
            2130969106, 2130969246, 2130969257
    };

    /**
     * AppCompatTheme 的属性数组。
     */
    public static final int[] AppCompatTheme = {
            16842839, 16842926,
            2130968576, 2130968577, 2130968578, 2130968579,
            2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587,
            2130968588, 2130968590, 2130968591, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596,
            2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604,
            2130968605, 2130968606, 2130968609, 2130968611,
            2130968612, 2130968613, 2130968614, 2130968624,
            2130968643, 2130968644, 2130968645, 2130968646,
            2130968647, 2130968648, 2130968653, 2130968654,
            2130968666, 2130968667, 2130968673, 2130968674,
            2130968675, 2130968676, 2130968677, 2130968678,
            2130968679, 2130968680, 2130968681, 2130968682,
            2130968699, 2130968705, 2130968710, 2130968711,
            2130968716, 2130968718, 2130968729, 2130968730,
            2130968732, 2130968733, 2130968735, 2130968894,
            2130969044, 2130969107, 2130969108, 2130969109,
            2130969110, 2130969113, 2130969114, 2130969115,
            2130969116, 2130969117, 2130969118, 2130969119,
            2130969120, 2130969121, 2130969161, 2130969162,
            2130969163, 2130969165, 2130969167, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969193,
            2130969199, 2130969201, 2130969202, 2130969222,
            2130969223, 2130969242, 2130969247, 2130969248,
            2130969249, 2130969250, 2130969251, 2130969252,
            2130969253, 2130969254, 2130969255, 2130969256,
            2130969281, 2130969282, 2130969283, 2130969284,
            2130969294, 2130969298, 2130969299, 2130969300,
            2130969301, 2130969302, 2130969303, 2130969304,
            2130969305, 2130969306, 2130969307
    };

    /**
     * ButtonBarLayout 的属性数组。
     */
    public static final int[] ButtonBarLayout = {
            2130968618
    };

    /**
     * ColorStateListItem 的属性数组。
     */
    public static final int[] ColorStateListItem = {
            16843173, 16843551,
            2130968619
    };

    /**
     * CompoundButton 的属性数组。
     */
    public static final int[] CompoundButton = {
            16843015, 2130968649,
            2130968655, 2130968656
    };

    /**
     * CurvatureRoundStyle 的属性数组。
     */
    public static final int[] CurvatureRoundStyle = {
            2130969190
    };

    /**
     * DrawerArrowToggle 的属性数组。
     */
    public static final int[] DrawerArrowToggle = {
            2130968622, 2130968623, 2130968637, 2130968672,
            2130968723, 2130968764, 2130969221, 2130969259
    };

    /**
     * FontFamily 的属性数组。
     */
    public static final int[] FontFamily = {
            2130968754, 2130968755,
            2130968756, 2130968757, 2130968758, 2130968759
    };

    /**
     * FontFamilyFont 的属性数组。
     */
    public static final int[] FontFamilyFont = {
            16844082, 16844083,
            16844095, 16844143, 16844144, 2130968752,
            2130968760, 2130968761, 2130968762, 2130969289
    };

    /**
     * GradientColor 的属性数组。
     */
    public static final int[] GradientColor = {
            16843165, 16843166,
            16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051
    };

    /**
     * GradientColorItem 的属性数组。
     */
    public static final int[] GradientColorItem = {
            16843173, 16844052
    };

    /**
     * HnIconVectorDrawable 的属性数组。
     */
    public static final int[] HnIconVectorDrawable = {
            2130968625, 2130968640,
            2130968749, 2130968750, 2130968751, 2130969037,
            2130969038, 2130969040, 2130969194, 2130969195,
            2130969196, 2130969260, 2130969261, 2130969262,
            2130969269, 2130969297
    };

    /**
     * HnPickerDialogLayout 的属性数组。
     */
    public static final int[] HnPickerDialogLayout = {
            2130968851, 2130968852,
            2130968853
    };

    /**
     * HnShadowDrawable 的属性数组。
     */
    public static final int[] HnShadowDrawable = {
            2130968700,
            2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969215, 2130969292
    };

    /**
     * HnShadowLayout 的属性数组。
     */
    public static final int[] HnShadowLayout = {
            2130968700,
            2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969209, 2130969215,
            2130969292
    };

    /**
     * HwButton 的属性数组。
     */
    public static final int[] HwButton = {
            2130968786, 2130968797,
            2130968824, 2130968826, 2130968830, 2130968831,
            2130968839, 2130968841, 2130968842, 2130968892,
            2130968893, 2130968905, 2130968906, 2130968910,
            2130968938, 2130968939, 2130968940, 2130968941,
            2130968949
    };

    /**
     * HwClickEffect 的属性数组。
     */
    public static final int[] HwClickEffect = {
            2130968903, 2130968912,
            2130968913, 2130968914, 2130968915, 2130968916,
            2130968917
    };

    /**
     * HwProgressBar 的属性数组。
     */
    public static final int[] HwProgressBar = {
            2130968937, 2130968962,
            2130968963, 2130968964, 2130968966
    };

    /**
     * HwSearchView 的属性数组。
     */
    public static final int[] HwSearchView = {
            2130968780, 2130968825,
            2130968829, 2130968835, 2130968866, 2130968940,
            2130968983, 2130969025, 2130969182
    };

    /**
     * HwSpinner 的属性数组。
     */
    public static final int[] HwSpinner = {
            2130968900, 2130968920,
            2130968923, 2130968925, 2130968926, 2130968927,
            2130968928, 2130968957, 2130968959, 2130968961,
            2130968967, 2130968987, 2130968988, 2130968989,
            2130968990, 2130968992
    };

    /**
     * HwSpinnerTextView 的属性数组。
     */
    public static final int[] HwSpinnerTextView = {
            2130968897, 2130968898
    };

    /**
     * HwTextView 的属性数组。
     */
    public static final int[] HwTextView = {
            2130968897, 2130968898,
            2130968899, 2130969291
    };

    /**
     * HwTranslateAnimation 的属性数组。
     */
    public static final int[] HwTranslateAnimation = {
            2130968942, 2130968943,
            2130969030, 2130969031
    };

    /**
     * LinearLayoutCompat 的属性数组。
     */
    public static final int[] LinearLayoutCompat = {
            16842927, 16842948,
            16843046, 16843047, 16843048, 2130968715,
            2130968717, 2130969145, 2130969213
    };

    /**
     * LinearLayoutCompat_Layout 的属性数组。
     */
    public static final int[] LinearLayoutCompat_Layout = {
            16842931, 16842996,
            16842997, 16843137
    };

    /**
     * ListPopupWindow 的属性数组。
     */
    public static final int[] ListPopupWindow = {
            16843436, 16843437
    };

    /**
     * MenuGroup 的属性数组。
     */
    public static final int[] MenuGroup = {
            16842766, 16842960,
            16843156, 16843230, 16843231, 16843232
    };

    /**
     * MenuItem 的属性数组。
     */
    public static final int[] MenuItem = {
            16842754, 16842766,
            16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237,
            16843375, 2130968589, 2130968607, 2130968608,
            2130968620, 2130968687, 2130969041, 2130969042,
            2130969153, 2130969212, 2130969285
    };

    /**
     * MenuView 的属性数组。
     */
    public static final int[] MenuView = {
            16842926, 16843052,
            16843053, 16843054, 16843055, 16843056, 16843057,
            2130969178, 2130969228
    };

    /**
     * PopupWindow 的属性数组。
     */
    public static final int[] PopupWindow = {
            16843126, 16843465,
            2130969156
    };

    /**
     * PopupWindowBackgroundState 的属性数组。
     */
    public static final int[] PopupWindowBackgroundState = {
            2130969227
    };

    /**
     * RecycleListView 的属性数组。
     */
    public static final int[] RecycleListView = {
            2130969157, 2130969160
    };

    /**
     * SearchView 的属性数组。
     */
    public static final int[] SearchView = {
            16842970, 16843039,
            16843296, 16843364, 2130968668, 2130968683, 2130968702,
            2130968765, 2130969043, 2130969053, 2130969181,
            2130969183, 2130969191, 2130969192, 2130969229,
            2130969234, 2130969295
    };

    /**
     * Spinner 的属性数组。
     */
    public static final int[] Spinner = {
            16842930, 16843126,
            16843131, 16843362, 2130969166
    };

    /**
     * StateListDrawable 的属性数组。
     */
    public static final int[] StateListDrawable = {
            16843036, 16843156,
            16843157, 16843158, 16843532, 16843533
    };

    /**
     * StateListDrawableItem 的属性数组。
     */
    public static final int[] StateListDrawableItem = {
            16843161
    };

    /**
     * SwitchCompat 的属性数组。
     */
    public static final int[] SwitchCompat = {
            16843044, 16843045,
            16843074, 2130969216, 2130969224, 2130969238,
            2130969239, 2130969243, 2130969263, 2130969264,
            2130969265, 2130969286, 2130969287, 2130969288
    };

    /**
     * TextAppearance 的属性数组。
     */
    public static final int[] TextAppearance = {
            16842901, 16842902,
            16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165,
            2130968753, 2130968761, 2130969246, 2130969257
    };

    /**
     * Toolbar 的属性数组。
     */
    public static final int[] Toolbar = {
            16842927, 16843072,
            2130968650, 2130968670, 2130968671, 2130968688,
            2130968689, 2130968690, 2130968691, 2130968692,
            2130968693, 2130969122, 2130969123, 2130969142,
            2130969146, 2130969149, 2130969150, 2130969166,
            2130969230, 2130969231, 2130969232, 2130969271,
            2130969272, 2130969273, 2130969274, 2130969275,
            2130969276, 2130969277, 2130969278, 2130969279
    };

    /**
     * View 的属性数组。
     */
    public static final int[] View = {
            16842752, 16842970,
            2130969158, 2130969159, 2130969258
    };

    /**
     * ViewBackgroundHelper 的属性数组。
     */
    public static final int[] ViewBackgroundHelper = {
            16842964, 2130968634,
            2130968635
    };

    /**
     * ViewStubCompat 的属性数组。
     */
    public static final int[] ViewStubCompat = {
            16842960, 16842994,
            16842995
    };
}
