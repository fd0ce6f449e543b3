/*
 * Static reflection and view-tree helpers that locate views, field values and objects by class
 * name or field name, plus small array, list, string, regex and system-property utilities.
 * Class-name matching accepts either the simple name or the fully qualified name of the runtime
 * class, never the declared type. Views are searched downward depth-first
 * (findViewsInViewTreeByName through dfsFindViews, findFieldValueByNameInViewTree), across one
 * parent (getBrother) or upward (getAncestor). findObjectByClassNameInTree instead walks object
 * references breadth-first under fixed limits. The class keeps no state between calls, and failed
 * lookups come back as null or an empty list.
 */
package hihonor.android.view.contentprocess.utils;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hihonor.android.os.SystemPropertiesEx;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    public static final int SHADOW_TYPE_HONOR = 1;

    public static final int SHADOW_TYPE_THUMBNAIL = 2;

    public static final int SHADOW_TYPE_FILE_LIST = 3;

    public static final int SHADOW_TYPE_OVERHEIGHT = 4;

    public static final int SHADOW_TYPE_OVERWIDTH = 5;

    public static final int SHADOW_TYPE_THREE_PARTY_IMG = 6;

    public static final int SHADOW_TYPE_WITH_POSITION = 7;

    public static final int SHADOW_TYPE_WEBVIEW = 8;
    private static final int FLAG_PARTNERWEBVIEW_COMMON = 5;

    private static final int FLAG_WECHAT_WEBVIEW = 6;

    /**
     * 简单字符串拼接
     *
     * @param obj1 对象1
     * @param obj2 对象2
     * @return 拼接结果
     */
    public static String concat(Object obj1, Object obj2) {
        // The empty literal turns the expression into string concatenation of two Objects, and a
        // null prints as the text null, so concat(null, 5) yields "null5" and concat(1, 2) yields
        // "12".
        return obj1 + "" + obj2;
    }

    /**
     * 简单三字符串拼接
     *
     * @param obj1 对象1
     * @param obj2 对象2
     * @param obj3 对象3
     * @return 拼接结果
     */
    public static String concat3(Object obj1, Object obj2, Object obj3) {
        // Evaluated left to right as string concatenation, so concat3(1, 2, 3) gives "123" and any
        // null appears as the text null.
        return obj1 + "" + obj2 + obj3;
    }

    /**
     * Pre-order depth-first search that tests the view itself before its children and appends each
     * match to the caller-owned resultList, which starts empty. With enableBreak, the first match
     * returns here, and the isEmpty check stops every enclosing loop, so at most one view is
     * collected.
     */
    private static void dfsFindViews(View view, String simpleClassName, boolean enableBreak,
                                     List<View> resultList) {
        if (view == null) {
            return;
        }

        if (simpleClassName.equals(view.getClass().getSimpleName())
                || simpleClassName.equals(view.getClass().getName())) {
            resultList.add(view);
            if (enableBreak) {
                return;
            }
        }

        if (view instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view;
            final int count = parent.getChildCount();
            for (int k = 0; k < count; k++) {
                if (enableBreak && !resultList.isEmpty()) {
                    break;
                }
                dfsFindViews(parent.getChildAt(k), simpleClassName, enableBreak, resultList);
            }
        }
    }

    /**
     * 根据view的类名获取ChildView
     *
     * @param parent 父View
     * @param name 子View的类名，可以是simpleName或完整name
     * @param findOne 是否提前中断，true表示只找到一个即返回
     * @return 找到匹配的子View
     */
    public static List<View> findChildViewsByName(View parent, String name,
                                                  boolean findOne) {
        // Only direct children are examined, not parent itself and not deeper descendants;
        // findViewsInViewTreeByName does the recursive search.
        List<View> result = new ArrayList<>();

        if (parent == null || name == null || name.isEmpty()) {
            return result;
        }

        // A plain View has no children, so the result stays empty.
        if (!(parent instanceof ViewGroup)) {
            return result;
        }

        final ViewGroup viewGroup = (ViewGroup) parent;
        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = viewGroup.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (name.equals(child.getClass().getSimpleName())
                    || name.equals(child.getClass().getName())) {
                result.add(child);
                // With findOne only the first matching child in index order is kept.
                if (findOne) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 根据字段名找Object对象
     *
     * @param obj        被找的对象
     * @param fieldName  字段名
     * @param searchSuper 是否向父类搜索字段
     * @return 找到的Object对象
     */
    public static Object findFieldValueByName(Object obj, String fieldName, boolean searchSuper) {
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        // Climbs from the runtime class through its superclasses, stopping before Object, and
        // reads the first declared field with this name, so a shadowed name resolves to the lowest
        // declaring class. A field holding null returns null just as a missing field does, and
        // callers cannot tell the two apart.
        Class<?> clazz = obj.getClass();
        while (clazz != null && clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true); // 允许访问私有、包、被保护的字段
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // Without searchSuper only the runtime class's own declared fields are checked,
                // and inherited fields give null.
                if (!searchSuper) {
                    return null;
                }
                clazz = clazz.getSuperclass();
            } catch (IllegalAccessException | SecurityException e) {
                Log.w(TAG, "findFieldValueByName failed: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * 根据字段名找Object对象，可穿透ViewGroup及其Child，包括父类字段，返回最先找到的第一个
     *
     * @param root      根节点
     * @param fieldName 字段名
     * @return 找到的第一个有效Object对象
     */
    public static Object findFieldValueByNameInViewTree(View root, String fieldName) {
        if (root == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        // 先查自身，包括父类字段
        Object obj = findFieldValueByName(root, fieldName, true);
        // A null here, whether the field is missing or merely unset, falls through to the
        // children, so a descendant's value can be returned under an ancestor whose field is null.
        if (obj != null) {
            return obj;
        }

        // 递归ViewGroup子树
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child == null) {
                    continue; // 跳过空子View
                }
                // Children are searched depth-first in index order, so the first subtree that
                // yields a non-null value decides the result before later siblings are visited.
                Object res = findFieldValueByNameInViewTree(child, fieldName);
                if (res != null) {
                    return res;
                }
            }
        }

        return null;
    }

    /**
     * 根据字段类型的simple名字找Object对象
     *
     * @param obj        对象
     * @param fieldType  字段类型的simple名字或全限定名
     * @param searchSuper 是否查父类
     * @param findOne     是否只需要找到一个即可返回
     * @return 返回的Object对象
     */
    public static List<Object> findFieldValuesByTypeName(Object obj, String fieldType, boolean searchSuper, boolean findOne) {
        List<Object> result = new ArrayList<>();
        if (obj == null || fieldType == null) {
            return result;
        }
        // 从当前类开始
        Class<?> clazz = obj.getClass();
        // Reads every declared field in each class level, static fields included, and matches on
        // the class of the stored value, not the field's declared type. A field declared as Object
        // that holds an ArrayList therefore matches "ArrayList" or "java.util.ArrayList", while a
        // subclass instance does not match its parent's name. No identity check is made, so one
        // object held in two fields is added twice.
        while (clazz != null && clazz != Object.class) {
            // 遍历当前类的所有字段
            for (Field field : clazz.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    if (value == null) {
                        continue;
                    }
                    Class<?> valueClass = value.getClass();
                    if (fieldType.equals(valueClass.getSimpleName())
                            || fieldType.equals(valueClass.getName())) {
                        result.add(value);
                        if (findOne) {
                            return result;
                        }
                    }
                } catch (IllegalAccessException | SecurityException e) {
                    Log.w(TAG, "findFieldValuesByTypeName failed: " + e.getMessage());
                }
            }

            // 向上递归父类
            if (searchSuper) {
                clazz = clazz.getSuperclass();
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * 使用BFS遍历对象图，根据类名找Object对象
     *
     * @param root     根节点
     * @param fieldName 要查找对象的类名，支持simpleName和完整name
     * @return 找到的第一个有效Object对象
     */
    public static Object findObjectByClassNameInTree(Object root, String fieldName) {
        if (root == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        // 用于防止重复访问的集合（使用对象引用作为key，避免equals()冲突）
        IdentityHashMap<Object, Boolean> visited = new IdentityHashMap<>();
        // BFS遍历队列
        ArrayDeque<Object> queue = new ArrayDeque<>();
        queue.offer(root);

        // visitedCount counts only objects whose fields were expanded (a match or a skipped type
        // is not counted), and tempCount counts class levels scanned across all of them. Reaching
        // either cap returns null even if a match lies further on.
        int visitedCount = 0;
        int maxVisited = 200; // 最大遍历对象数，避免过度遍历
        int tempCount = 0;
        int maxTemp = 300; // 最大遍历类层级数，避免过度遍历

        while (!queue.isEmpty()) {
            // For example, objects whose class chain is A extends B extends Object add 2 each to
            // tempCount, so 150 of them use up the 300-level budget before the 200-object one.
            if (visitedCount >= maxVisited || tempCount >= maxTemp) {
                Log.w(TAG, "findObjectByClassNameInTree: reached limit, visited=" + visitedCount + ", fields=" + tempCount);
                return null;
            }
            Object obj = queue.poll();
            // 防止重复访问
            if (obj == null || visited.containsKey(obj)) {
                continue;
            }
            // Objects are marked on dequeue, not on enqueue, so an instance reachable from several
            // fields may sit in the queue several times but is expanded only on its first dequeue.
            visited.put(obj, Boolean.TRUE);

            // 检查当前对象是否匹配
            Class<?> clazz = obj.getClass();
            // Tests happen on dequeue in breadth-first order, root included. An array element
            // counts as one step from the object holding the array, so nearer matches are found
            // before farther ones.
            if (fieldName.equals(clazz.getSimpleName()) || fieldName.equals(clazz.getName())) {
                Log.d(TAG, "findObjectByClassNameInTree:"
                        + visitedCount + " objects, " + tempCount + " fields");
                return obj;
            }

            // 过滤基本类型、包装类及枚举，不需要遍历深入
            if (shouldSkipType(clazz)) {
                continue;
            }

            // 遍历对象的所有字段
            while (clazz != null && clazz != Object.class) {
                for (Field field : clazz.getDeclaredFields()) {
                    try {
                        // 跳过static字段
                        if (Modifier.isStatic(field.getModifiers())) {
                            continue;
                        }
                        field.setAccessible(true);
                        Object value = field.get(obj);
                        if (value == null || visited.containsKey(value)) {
                            continue;
                        }
                        // 处理数组类型
                        if (value.getClass().isArray()) {
                            if (!value.getClass().getComponentType().isPrimitive()) {
                                int length = Array.getLength(value);
                                for (int i = 0; i < length; i++) {
                                    Object element = Array.get(value, i);
                                    if (element != null && !visited.containsKey(element)) {
                                        queue.offer(element);
                                    }
                                }
                            }
                        } else if (!shouldSkipType(value.getClass())) {
                            queue.offer(value);
                        }
                    } catch (IllegalAccessException | SecurityException e) {
                        Log.w(TAG, "findObjectByClassNameInTree failed: " + e.getMessage());
                    }
                }
                // tempCount grows once per class level, Object excluded. It is checked only before
                // the next dequeue, so one object's expansion is never cut off midway.
                clazz = clazz.getSuperclass();
                tempCount++;
            }
            visitedCount++;
        }

        return null;
    }

    /**
     * 判断是否应该跳过遍历的类型（基本类型、包装类、枚举等）
     *
     * @param clazz 要检查的类
     * @return true表示应该跳过，false表示应该遍历
     */
    private static boolean shouldSkipType(Class<?> clazz) {
        // 跳过基本类型的包装类
        return clazz.isPrimitive()
                || clazz == String.class
                || clazz == Integer.class
                || clazz == Long.class
                || clazz == Float.class
                || clazz == Double.class
                || clazz == Boolean.class
                || clazz == Character.class
                || clazz == Byte.class
                || clazz == Short.class
                || clazz == Void.class
                || clazz.isEnum()
                || Number.class.isAssignableFrom(clazz); // BigDecimal, BigInteger等
    }

    /**
     * 遍历根节点下的控件树查找相同类名的控件，可找一个或者所有的控件
     *
     * @param root    根节点
     * @param name    完全类名或simple类名
     * @param findOne 是否只需找到一个即可返回
     * @return 找到的所有子View
     */
    public static List<View> findViewsInViewTreeByName(View root, String name, boolean findOne) {
        List<View> result = new ArrayList<>();
        if (root == null || TextUtils.isEmpty(name)) {
            return result;
        }

        // Unlike findChildViewsByName, the root itself is tested first, so a matching root becomes
        // the first element.
        dfsFindViews(root, name, findOne, result);
        return result;
    }

    /**
     * 向上查找，取特定祖先View
     *
     * @param currentView 当前View
     * @param simpleClassName 祖先View的类名，支持simpleName和完整name
     * @return 找到的ParentView或null
     */
    public static View getAncestor(View currentView, String simpleClassName) {
        if (currentView == null || TextUtils.isEmpty(simpleClassName)) {
            return null;
        }
        View child = currentView;
        // Starts at the immediate parent, never currentView itself, and climbs until a match is
        // found or getParent returns something that is not a View, such as null at the top of the
        // hierarchy.
        while (true) {
            ViewParent rawParent = child.getParent();
            if (!(rawParent instanceof View)) {
                return null;
            }
            View parentView = (View) rawParent;
            if (TextUtils.equals(parentView.getClass().getSimpleName(), simpleClassName)
                    || TextUtils.equals(parentView.getClass().getName(), simpleClassName)) {
                return parentView;
            }
            child = parentView;
        }
    }

    /**
     * 获取数组指定位置的元素
     *
     * @param arr   数组
     * @param index 下标
     * @return 返回该下标的元素
     */
    public static Object getArrayElement(Object arr, int index) {
        if (arr == null || !arr.getClass().isArray()) {
            return null;
        }
        int length = Array.getLength(arr);
        // Out-of-range indexes give null instead of throwing, so null can mean out of range, not
        // an array, or a stored null. Primitive elements come back boxed, so index 1 of int[]{4,
        // 7} gives Integer 7.
        if (index < 0 || index >= length) {
            return null;
        }
        return Array.get(arr, index);
    }

    /**
     * 获取兄弟控件，根据类名获取
     *
     * @param currentView 当前main view
     * @param simpleName  兄弟view类名
     * @return 找到的第一个兄弟View或null
     */
    public static View getBrother(View currentView, String simpleName) {
        if (currentView == null || TextUtils.isEmpty(simpleName)) {
            return null;
        }

        if (!(currentView.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) currentView.getParent();
        // 遍历父容器下所有子View，类名匹配则返回
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // Siblings under the same direct parent are checked in index order. The identity check
            // skips currentView even when its own class matches.
            if (view == null || view == currentView) {
                continue;
            }
            if (TextUtils.equals(view.getClass().getSimpleName(), simpleName)
                    || TextUtils.equals(view.getClass().getName(), simpleName)) {
                return view;
            }
        }
        return null;
    }

    /**
     * 获取对象的最后一个元素，支持数组和List
     *
     * @param obj 对象
     * @return 最后一个元素
     */
    public static Object getLastElement(Object obj) {
        if (obj == null) {
            return null;
        }

        // 检查是否为数组
        if (obj.getClass().isArray()) {
            // Only arrays and Lists are handled. Any other object, an empty array or list, or a
            // last element that is itself null gives null. For new String[]{"a", "b"} the length
            // is 2, so index 1, "b", is returned.
            int length = Array.getLength(obj);
            if (length == 0) {
                return null;
            }
            return Array.get(obj, length - 1);
        }

        // 检查是否为List
        if (obj instanceof List) {
            List<?> list = (List<?>) obj;
            if (list.isEmpty()) {
                return null;
            }
            return list.get(list.size() - 1);
        }

        return null;
    }

    /**
     * 判断是否为国内版
     * @return 国内版true，非国内版false
     */
    public static boolean isChinaVersion() {
        // Both properties must match exactly and case-sensitively. Because the constants are the
        // receivers, a null property value gives false instead of throwing.
        return "zh".equals(SystemPropertiesEx.get("ro.product.locale.language"))
                && "CN".equals(SystemPropertiesEx.get("ro.product.locale.region"));
    }

    /**
     * 判断是不是三方 WebView
     * @param webViewType webView 类型
     * @return true:第三方 WebView
     */
    public static boolean isPartnerWebView(int webViewType) {
        // True only for the values of FLAG_PARTNERWEBVIEW_COMMON or FLAG_WECHAT_WEBVIEW; every
        // other value, 0 included, gives false.
        return webViewType == FLAG_PARTNERWEBVIEW_COMMON || isWechatWebView(webViewType);
    }

    /**
     * 判断是不是微信小程序中 webView
     * @param webViewType  webView 类型
     * @return true:微信小程序中 WebView
     */
    public static boolean isWechatWebView(int webViewType) {
        return webViewType == FLAG_WECHAT_WEBVIEW;
    }

    /**
     * 正则匹配，使用Matcher获取指定groupIndex的值
     *
     * @param regex      正则表达式
     * @param content    匹配内容
     * @param groupIndex groupIndex（从0开始）
     * @return 匹配值，可为null
     */
    public static String matchGroup(String regex, String content, int groupIndex) {
        if (regex == null || content == null || groupIndex < 0) {
            return null;
        }
        // The pattern is compiled on every call, and only the first match from find() is used. An
        // invalid pattern, or a groupIndex above the pattern's group count, throws inside the try
        // and is logged as null; a group that took no part in the match also gives null. For
        // example, "v(\\d+)" on "av12b" gives "12" for index 1 and "v12" for index 0.
        try {
            Pattern compile = Pattern.compile(regex);
            Matcher matcher = compile.matcher(content);
            if (matcher.find()) {
                return matcher.group(groupIndex);
            }
        } catch (Exception e) {
            Log.w(TAG, "matchGroup failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * 反转数组并返回新数组，当长度小于等于1或不是数组时直接返回输入
     *
     * @param sourceArray 原数组
     * @return 返回
     */
    public static Object reversedArray(Object sourceArray) {
        if (sourceArray == null || !sourceArray.getClass().isArray()) {
            return sourceArray;
        }
        int length = Array.getLength(sourceArray);
        // Null, non-array and zero- or one-element inputs are returned as the same instance, not a
        // copy.
        if (length <= 1) {
            return sourceArray;
        }
        // The new array has the same component type, so primitive arrays stay primitive: Array.get
        // boxes each element and Array.set unboxes it. For int[]{1, 2, 3} the length is 3, so slot
        // 0 takes index 2, giving {3, 2, 1}.
        Object id = Array.newInstance(sourceArray.getClass().getComponentType(), length);
        for (int i = 0; i < length; i++) {
            Object value = Array.get(sourceArray, length - 1 - i);
            Array.set(id, i, value);
        }
        return id;
    }

    /**
     * 反转List, 并返回新的ArrayList，当源List为null或小于等于1个元素时直接返回输入
     *
     * @param srcList 原List
     * @param <T> 泛型
     * @return 返回新List
     */
    public static <T> List<T> reversedList(List<T> srcList) {
        // Short lists are returned as the same instance and longer ones as a new ArrayList, so a
        // caller that changes the result changes srcList only when it had at most one element.
        if (srcList == null || srcList.size() <= 1) {
            return srcList;
        }
        // Copying first leaves srcList untouched, and Collections.reverse then reorders the copy
        // in place, turning [a, b, c] into [c, b, a].
        List<T> reversed = new ArrayList<>(srcList);
        Collections.reverse(reversed);
        return reversed;
    }
}
