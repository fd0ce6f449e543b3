package com.hihonor.hntransgate.ui.settings.utils;

/**
 * 数组工具类
 */
public abstract class ArrayUtils {

    /**
     * 判断当前索引是否合法
     * @param array array
     * @param index index
     * @return 数组元素索引合法返回true，其他返回false
     */
    public static boolean isValidIndex(int[] array, int index) {
        // A null array yields false, so callers need no separate null check.
        return null != array && index >= 0 && index < array.length;
    }
}
