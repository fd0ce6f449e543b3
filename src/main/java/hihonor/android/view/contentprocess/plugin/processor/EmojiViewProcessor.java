/*
 * Pulls an emoji or GIF address out of a view's internal objects by reflection, but only while the
 * Settings.Global value gif_drag_switch is 1. analyzeEmojiView is the entry point: it reads the
 * flag from the wrapped view description and hands the view to one of five extractors. Each
 * extractor follows the method, field and class names carried in mViewInfo (target, targetField,
 * field, path) down a chain of objects until it reaches a Uri or String. Shared helpers search a
 * class and its superclasses, LOOP_TIMES levels at most, for fields or no-argument methods,
 * matched by name or by a substring of their type name. A static per-class field cache is shared
 * by every instance and is used only by the recursive ImageRequest search.
 */
package hihonor.android.view.contentprocess.plugin.processor;

import android.content.Context;
import android.hncontentrecognizer.ViewInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import hihonor.android.view.contentprocess.plugin.ViewInfoEx;
import hihonor.android.view.contentprocess.utils.ActivityToken;
import hihonor.android.view.contentprocess.utils.CommonUtil;
import hihonor.android.view.contentprocess.utils.LogPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情视图分析器
 * 负责从视图中提取表情URL
 *
 */
public class EmojiViewProcessor {
    private static final String TAG = "EmojiViewExtractor";

    private Context mContext;
    /**
     * Describes where the URL sits inside the view: its flag picks the extractor, and its target,
     * targetField, field and path strings name the members to follow, with a meaning that differs
     * per extractor.
     */
    private ViewInfoEx mViewInfo;
    private ActivityToken mActivityToken;

    /**
     * Compared with String.equals against runtime class names in the recursive search, so
     * subclasses of the request type do not match there; findFieldByType uses it only as a
     * substring of a field's type name.
     */
    private static final String IMAGE_REQUEST_CLAZZ = "com.facebook.imagepipeline.request.ImageRequest";
    /**
     * Class looked for in the drawable tree when the controller getter in getAwemeEmojiUrl returns
     * null.
     */
    private static final String FRESCO_DRAWEE_CONTROLLER_CLAZZ = "com.im.infra.async_fresco.AsyncPipelineDraweeController";
    private static final Pattern HTTP_URI_PATTERN = Pattern.compile("http://[^\\s,\\]\\}]+");

    // 添加缓存，避免重复反射查询字段
    private static final Map<Class<?>, List<Field>> FIELD_CACHE = new HashMap<>();

    /** 嵌套遍历最大深度，防止无限递归 */
    private static final int MAX_RECURSION_DEPTH = 50;

    /** 性能优化：跳过基本类型和常见类型，减少不必要的反射访问 */
    private static final Set<Class<?>> SKIP_TYPES = new HashSet<>();
    static {
        // A value whose class is in this set is treated as a leaf in findImageRequestInObject: it
        // is neither tested as a request nor descended into.
        SKIP_TYPES.add(String.class);
        SKIP_TYPES.add(Integer.class);
        SKIP_TYPES.add(Long.class);
        SKIP_TYPES.add(Float.class);
        SKIP_TYPES.add(Double.class);
        SKIP_TYPES.add(Boolean.class);
        SKIP_TYPES.add(Byte.class);
        SKIP_TYPES.add(Short.class);
        SKIP_TYPES.add(Character.class);
        SKIP_TYPES.add(int.class);
        SKIP_TYPES.add(long.class);
        SKIP_TYPES.add(float.class);
        SKIP_TYPES.add(double.class);
        SKIP_TYPES.add(boolean.class);
        SKIP_TYPES.add(byte.class);
        SKIP_TYPES.add(short.class);
        SKIP_TYPES.add(char.class);
    }

    /**
     * Caps every class-hierarchy walk at 10 levels, the starting class plus up to nine
     * superclasses, so members declared higher up are not found.
     */
    private static final int LOOP_TIMES = 10;
    /**
     * Compared with mViewInfo.getFlag() in analyzeEmojiView; any other value logs a warning and
     * yields null.
     */
    private static final int WECHAT_EMOJI_FLAG = 1;
    private static final int XHS_EMOJI_FLAG = 2;
    private static final int DOUYIN_EMOJI_FLAG = 3;
    private static final int QQ_EMOJI_FLAG = 13;
    private static final int GIF_MAKER_FLAG = 12;

    /**
     * Wraps the incoming ViewInfo once. Every extractor reads the wrapped form, and
     * analyzeEmojiView returns null when it is null.
     */
    public EmojiViewProcessor(Context context, ViewInfo mViewInfo, ActivityToken activityToken) {
        this.mContext = context;
        this.mViewInfo = ViewInfoEx.fromViewInfo(mViewInfo);
        this.mActivityToken = activityToken;
    }

    /**
     * 从 List 中提取以 http:// 开头的 URI
     * 使用正则表达式快速提取，避免遍历每个元素
     */
    private String extractHttpUriFromList(List<?> list) {
        // A null or empty list returns null before toString is called.
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            // 将 List 转换为字符串进行正则匹配
            String listStr = list.toString();
            Log.d(TAG, "extractHttpUriFromList: listStr=" + listStr);
            Matcher matcher = HTTP_URI_PATTERN.matcher(listStr);

            // Only the first match is returned, even if the list holds several addresses.
            if (matcher.find()) {
                String uri = matcher.group();
                Log.d(TAG, "extractHttpUriFromList: found uri=" + uri);
                return uri;
            }
        } catch (Exception e) {
            // Any failure in toString or matching is logged and treated as "not found".
            Log.e(TAG, "extractHttpUriFromList: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns the first field whose type name contains typePath as a substring, checking the
     * class's own declared fields before those of each superclass. For example, typePath
     * android.net.Uri matches a field declared as android.net.Uri.
     */
    private Field findFieldByType(Class<?> clazz, String typePath) {
        if (clazz == null || TextUtils.isEmpty(typePath)) {
            LogPlugin.warn(TAG, "clazz is null or typePath is empty");
            return null;
        }
        int count = 0;
        while (clazz != null && count < LOOP_TIMES) {
            Field[] declaredFields = clazz.getDeclaredFields();
            if (declaredFields != null) {
                for (Field field : declaredFields) {
                    if (field == null) {
                        continue;
                    }
                    // Every field examined is made accessible, not only the one returned.
                    field.setAccessible(true);
                    String fieldType = field.getType().getName();
                    if (fieldType.contains(typePath)) {
                        return field;
                    }
                }
            }
            clazz = clazz.getSuperclass();
            count++;
        }
        return null;
    }

    /**
     * 从 DataSource 对象中查找以 http:// 开头的 URI
     * 只收集以 http:// 开头的 URI，其他 URI 不收集
     * 使用一层一层遍历的方式查找
     */
    private String findHttpUriFromDataSource(Object dataSourceObj) {
        // 使用一层一层遍历的方式查找
        Class<?> clazz = dataSourceObj.getClass();
        int count = 0;
        while (clazz != null && count < LOOP_TIMES) {
            Field[] declaredFields = clazz.getDeclaredFields();
            if (declaredFields != null) {
                for (Field field : declaredFields) {
                    field.setAccessible(true);
                    // A failure on one field is logged and the scan moves on to the next field.
                    try {
                        Object fieldValue = field.get(dataSourceObj);
                        if (fieldValue != null) {
                            String httpUri = findHttpUriFromObject(fieldValue, field.getName());
                            if (httpUri != null) {
                                return httpUri;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "findHttpUriFromDataSource: " + e.getMessage());
                    }
                }
            }

            // 继续遍历父类
            clazz = clazz.getSuperclass();
            count++;
        }

        return null;
    }

    /**
     * 从对象中查找以 http:// 开头的 URI
     * 只从 List 类型的字段中查找
     *
     * @return 找到的 http URI，如果没找到返回 null
     */
    private String findHttpUriFromObject(Object obj, String fieldName) {
        // 从当前对象的类及其父类中查找 List 字段
        Class<?> clazz = obj.getClass();
        // fieldName only labels the log line. Only fields whose declared type is List or a subtype
        // of List are read, and null or empty lists are passed over.
        int count = 0;
        while (clazz != null && count < LOOP_TIMES) {
            Field[] fields = clazz.getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (List.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        try {
                            List<?> list = (List<?>) field.get(obj);
                            if (list != null && !list.isEmpty()) {
                                Log.d(TAG, "findHttpUriFromObject: found List, field=" + fieldName
                                        + ", innerField=" + field.getName() + ", listSize=" + list.size());
                                String httpUri = extractHttpUriFromList(list);
                                if (httpUri != null) {
                                    return httpUri;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "findHttpUriFromObject: " + e.getMessage());
                        }
                    }
                }
            }

            clazz = clazz.getSuperclass();
            count++;
        }

        return null;
    }

    /**
     * 在嵌套 Object 中递归查找 ImageRequest
     */
    private Object findImageRequestInObject(Object obj, Set<Object> visited, int depth) {
        // 深度限制，防止无限递归
        if (depth > MAX_RECURSION_DEPTH) {
            // depth starts at 0 in findImageRequestInSparseArray, so objects at depths 0 through
            // 50 are examined.
            return null;
        }

        // shouldSkipType also returns true for null, so leaf values end the branch here.
        if (obj == null || shouldSkipType(obj)) {
            return null;
        }

        // 避免循环引用
        if (visited.contains(obj)) {
            // visited is built from an IdentityHashMap by the caller, so membership is by
            // reference: an object reached twice is searched once, while distinct but equal
            // objects are each explored.
            return null;
        }

        // Marked before its fields are read, so a reference cycle leading back to obj stops at the
        // check above.
        visited.add(obj);
        Class<?> clazz = obj.getClass();
        // The root itself may already be the request object.
        if (IMAGE_REQUEST_CLAZZ.equals(clazz.getName())) {
            return obj;
        }
        // Depth-first: the first field, in the cached order, whose subtree holds a request decides
        // the result, and the remaining fields are not read.
        for (Field field : getCachedFields(clazz)) {
            try {
                Object val = field.get(obj);
                if (val == null) {
                    continue;
                }

                // 跳过不需要深度遍历的类型
                if (shouldSkipType(val)) {
                    continue;
                }

                // Tested before recursing so a request found as a direct field value is returned
                // at once.
                if (IMAGE_REQUEST_CLAZZ.equals(val.getClass().getName())) {
                    return val;
                }

                // The shared visited set carries across siblings, so an object reached earlier
                // under another field is not searched again here.
                Object res = findImageRequestInObject(val, visited, depth + 1);
                if (res != null) {
                    return res;
                }
            } catch (Exception e) {
                Log.e(TAG, "findImageRequestInObject: " + e.getMessage());
            } finally {
                FIELD_CACHE.clear();
            }
        }
        return null;
    }

    /**
     * 在稀疏数组中查找 ImageRequest
     * 使用按引用比较的集合记录已访问对象，查找结束后清空
     */
    private Object findImageRequestInSparseArray(Object obj) {
        if (obj == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();

        try {
            // mValues is looked up on the object's exact class only. A missing field throws
            // NoSuchFieldException, which is logged, and the method returns null.
            Field mValuesFile = obj.getClass().getDeclaredField("mValues");
            mValuesFile.setAccessible(true);
            Object[] values = (Object[]) mValuesFile.get(obj);
            if (values == null || values.length == 0) {
                return null;
            }

            // 使用 IdentityHashMap 按引用记录已访问对象
            Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            // One visited set spans all the entries, so an object shared between two entries is
            // searched only under the first.
            for (Object value : values) {
                if (value == null) {
                    continue;
                }

                Object res = findImageRequestInObject(value, visited, 0);
                if (res != null) {
                    Log.d(TAG, "findImageRequestInSparseArray: found, cost="
                            + (System.currentTimeMillis() - startTime) + "ms, visited=" + visited.size());
                    // Clear visited set to free memory
                    visited.clear();
                    return res;
                }
            }
            // Clear visited set to free memory
            visited.clear();
        } catch (Exception e) {
            Log.e(TAG, "findImageRequestInSparseArray: " + e.getMessage());
        }

        Log.d(TAG, "findImageRequestInSparseArray: not found, cost="
                + (System.currentTimeMillis() - startTime) + "ms");
        return null;
    }

    /**
     * Handles DOUYIN_EMOJI_FLAG. It invokes the no-argument method named by target on the view to
     * get a controller, reads the request from the field named targetField, then reads the Uri
     * from the field named field and returns its string form. Both named fields have a fallback
     * lookup by type, but all three names must still be non-empty.
     */
    private String getAwemeEmojiUrl(View view) {
        if (view == null || mViewInfo == null) {
            LogPlugin.warn(TAG, "view or mViewInfo is null");
            return null;
        }
        if (TextUtils.isEmpty(mViewInfo.getTarget())
                || TextUtils.isEmpty(mViewInfo.getTargetField())
                || TextUtils.isEmpty(mViewInfo.getField())) {
            LogPlugin.warn(TAG, "view info field is empty");
            return null;
        }

        try {
            Method targetMethod = getMethodRecursively(view, mViewInfo.getTarget());
            if (targetMethod == null) {
                LogPlugin.warn(TAG, "target method is null");
                return null;
            }

            // Called with no arguments, matching getMethodRecursively, which only finds
            // zero-parameter methods.
            Object draweeController = targetMethod.invoke(view);
            if (draweeController == null) {
                // 尝试通过drawable获取
                LogPlugin.debug(TAG, "get draweeController from drawable");
                // Fallback path: the controller is searched for under the view's drawable instead.
                Method getDrawableMethod = getMethodRecursively(view, "getDrawable");
                if (getDrawableMethod == null) {
                    return null;
                }

                getDrawableMethod.setAccessible(true);
                Object drawableObj = getDrawableMethod.invoke(view);

                // The object found here is used as the controller in place of the null getter
                // result.
                Object controller = CommonUtil.findObjectByClassNameInTree(drawableObj, FRESCO_DRAWEE_CONTROLLER_CLAZZ);
                if (controller == null) {
                    return null;
                }
                draweeController = controller;
            }

            Field targetFiled = getFieldRecursively(draweeController, mViewInfo.getTargetField());
            if (targetFiled == null) {
                // 尝试通过类型获取
                targetFiled = findFieldByType(draweeController.getClass(), IMAGE_REQUEST_CLAZZ);
                if (targetFiled == null) {
                    LogPlugin.warn(TAG, "targetField is null");
                    return null;
                }
            }

            targetFiled.setAccessible(true);
            Object imageRequestObj = targetFiled.get(draweeController);
            if (imageRequestObj == null) {
                LogPlugin.warn(TAG, "imageRequestObj is null");
                return null;
            }

            Field sourceUriField = getFieldRecursively(imageRequestObj, mViewInfo.getField());
            if (sourceUriField == null) {
                // 尝试通过类型获取
                sourceUriField = findFieldByType(imageRequestObj.getClass(), "android.net.Uri");
                if (sourceUriField == null) {
                    LogPlugin.warn(TAG, "sourceUriField is null");
                    return null;
                }
            }

            sourceUriField.setAccessible(true);
            Object urlObj = sourceUriField.get(imageRequestObj);
            // A value that is not a Uri, including null, falls through and the method returns
            // null.
            if (urlObj instanceof Uri) {
                // 将 URI 对象转换为字符串返回
                String uriStr = ((Uri) urlObj).toString();
                Log.d(TAG, "getAwemeEmojiUrl: found:" + uriStr);
                return uriStr;
            }
        } catch (Exception e) {
            // Reflection failures such as IllegalAccessException or InvocationTargetException are
            // logged and become null.
            Log.e(TAG, "getAwemeEmojiUrl: " + e.getMessage());
        }

        return null;
    }

    /**
     * 判断对象是否应该跳过深度遍历
     * 基本类型、包装类型、枚举等不需要遍历其内部字段
     */
    private boolean shouldSkipType(Object obj) {
        if (obj == null) {
            return true;
        }
        Class<?> clazz = obj.getClass();

        // 跳过基本类型和常见类型
        if (SKIP_TYPES.contains(clazz)) {
            return true;
        }

        // 跳过枚举类型
        if (clazz.isEnum()) {
            return true;
        }

        // 跳过基本类型的数组
        if (clazz.isArray() && clazz.getComponentType().isPrimitive()) {
            return true;
        }

        // 跳过 Class 类型
        if (obj instanceof Class) {
            return true;
        }

        return false;
    }

    /**
     * 获取类的字段列表（带缓存）
     */
    private List<Field> getCachedFields(Class<?> clazz) {
        // Keyed by the exact class. The list holds that class's own declared fields followed by
        // each superclass's, up to LOOP_TIMES levels, and each field is made accessible once, when
        // the list is built.
        List<Field> fields = FIELD_CACHE.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            Class<?> currentClass = clazz;
            int count = 0;
            while (currentClass != null && count < LOOP_TIMES) {
                Field[] declaredFields = currentClass.getDeclaredFields();
                if (declaredFields != null) {
                    for (Field field : declaredFields) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                currentClass = currentClass.getSuperclass();
                count++;
            }
            // The map is static, so one entry serves every instance and every later search of the
            // same class.
            FIELD_CACHE.put(clazz, fields);
        }
        return fields;
    }

    /**
     * 获取表情 GIF 拖拽开关状态
     *
     * @return true 表示开启，false 表示关闭
     *         Settings.Global "gif_drag_switch" 值为 1 表示开启，0 表示关闭
     */
    private boolean getEmojiGifDragEnabled() {
        if (mContext == null) {
            return false;
        }
        // A missing setting reads as 0, so the feature is off by default; only exactly 1 turns it
        // on, and a value such as 2 counts as off.
        return Settings.Global.getInt(
                mContext.getContentResolver(),
                "gif_drag_switch",
                0) == 1;
    }

    /**
     * Exact-name lookup through the runtime class and up to nine superclasses. The first class
     * declaring the name wins, so a subclass field hides a superclass field of the same name. It
     * does not call setAccessible, so each caller does that before get.
     */
    public static Field getFieldRecursively(Object obj, String fieldName) {
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            LogPlugin.warn(TAG, "obj is null or fieldName is empty");
            return null;
        }

        Class<?> clazz = obj.getClass();
        int count = 0;
        while (clazz != null && count < LOOP_TIMES) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (NoSuchFieldException e) {
                // NoSuchFieldException only moves the search one class up; it is not logged.
                clazz = clazz.getSuperclass();
                count++;
            }
        }
        return null;
    }

    /**
     * 从 GifMaker 相关视图中获取表情 URL
     *
     * 数据源为 DataSource 类型（不是 ImageRequest），
     * 需要遍历 DataSource 中的字段，在其 List 类型的子字段中查找 URI。
     * 只取以 "http://" 开头的 URI，并立即返回，不继续遍历。
     */
    private String getGifMakerEmojiUrl(View view) {
        // Handles GIF_MAKER_FLAG. Here target names a no-argument method on the view and
        // targetField names a no-argument method on the controller that returns the data source.
        // field and path are not read.
        if (view == null || mViewInfo == null) {
            Log.w(TAG, "getGifMakerEmojiUrl: view or mViewInfo is null");
            return null;
        }

        if (TextUtils.isEmpty(mViewInfo.getTarget()) || TextUtils.isEmpty(mViewInfo.getTargetField())) {
            return null;
        }

        Method targetMethod = getMethodRecursively(view, mViewInfo.getTarget());
        if (targetMethod == null) {
            Log.w(TAG, "getGifMakerEmojiUrl: targetMethod is null");
            return null;
        }

        try {
            Object draweeController = targetMethod.invoke(view);
            if (draweeController == null) {
                Log.w(TAG, "getGifMakerEmojiUrl: draweeController is null");
                return null;
            }

            // 获取 DataSource 数据源
            Method dataSourceMethod = getMethodRecursively(draweeController, mViewInfo.getTargetField());
            // targetField is resolved as a method here, not as a field.
            if (dataSourceMethod == null) {
                Log.w(TAG, "getGifMakerEmojiUrl: dataSource method is null");
                return null;
            }
            // Made accessible before invoke so a non-public declared method can be called.
            dataSourceMethod.setAccessible(true);

            Object dataSourceObj = dataSourceMethod.invoke(draweeController);
            if (dataSourceObj == null) {
                Log.w(TAG, "getGifMakerEmojiUrl: dataSourceObj is null");
                return null;
            }

            // 从 DataSource 对象中查找以 http:// 开头的 URI
            String httpUri = findHttpUriFromDataSource(dataSourceObj);
            if (httpUri != null) {
                return httpUri;
            }
        } catch (Exception e) {
            Log.e(TAG, "getGifMakerEmojiUrl: " + e.getMessage());
        }

        Log.d(TAG, "getGifMakerEmojiUrl: no emoji url found");
        return null;
    }

    /**
     * Finds only a method with no parameters, because getDeclaredMethod is given the name alone;
     * overloads that take arguments are never returned. The search runs from the runtime class up
     * through nine superclasses at most, and the method is not made accessible.
     */
    private Method getMethodRecursively(Object obj, String methodName) {
        if (obj == null || TextUtils.isEmpty(methodName)) {
            LogPlugin.warn(TAG, "obj is null or methodName is empty");
            return null;
        }

        Class<?> clazz = obj.getClass();
        int count = 0;

        while (clazz != null && count < LOOP_TIMES) {
            try {
                Method method = clazz.getDeclaredMethod(methodName);
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
                count++;
            }
        }
        return null;
    }

    /**
     * Handles QQ_EMOJI_FLAG. target names a field on the view that holds a sparse-array-like
     * object; path is the exact class name of the entry to pick from its mValues. targetField
     * names a field on that entry, and field names a String field on that field's value, which is
     * returned unchanged.
     */
    private String getQQEmojiUri(View chatThumbView) {
        if (chatThumbView == null || mViewInfo == null) {
            LogPlugin.warn(TAG, "getQQEmojiUri: view is null");
            return null;
        }

        try {
            Field mKeyedTagsField = getFieldRecursively(chatThumbView, mViewInfo.getTarget());
            if (mKeyedTagsField == null) {
                LogPlugin.warn(TAG, "getQQEmojiUri: mKeyedTags field not found");
                return null;
            }

            mKeyedTagsField.setAccessible(true);
            Object mKeyedTagsValue = mKeyedTagsField.get(chatThumbView);
            if (mKeyedTagsValue == null) {
                LogPlugin.warn(TAG, "getQQEmojiUri: mKeyedTags is null");
                return null;
            }

            // Get SingleRequest from SparseArray
            Object singleRequest = findObjectInSparseArray(mKeyedTagsValue, mViewInfo.getPath());
            // Matched by exact class name, so only the first entry in mValues order whose runtime
            // class equals path is used.
            if (singleRequest == null) {
                LogPlugin.warn(TAG, "getQQEmojiUri: SingleRequest not found in SparseArray");
                return null;
            }

            Field optionField = getFieldRecursively(singleRequest, mViewInfo.getTargetField());
            if (optionField == null) {
                LogPlugin.warn(TAG, "getQQEmojiUri: option field not found");
                return null;
            }

            optionField.setAccessible(true);
            Object optionValue = optionField.get(singleRequest);
            if (optionValue == null) {
                LogPlugin.warn(TAG, "getQQEmojiUri: option is null");
                return null;
            }

            Field mLocalPathField = getFieldRecursively(optionValue, mViewInfo.getField());
            if (mLocalPathField == null) {
                LogPlugin.warn(TAG, "getQQEmojiUri: mLocalPath field not found");
                return null;
            }

            mLocalPathField.setAccessible(true);
            Object mLocalPathObj = mLocalPathField.get(optionValue);
            // Any value that is not a String, including null, ends in null.
            if (mLocalPathObj instanceof String) {
                LogPlugin.info(TAG, "getQQEmojiUri: found mLocalPath=" + mLocalPathObj);
                return (String) mLocalPathObj;
            }
        } catch (Exception e) {
            Log.e(TAG, "getQQEmojiUri: " + e.getMessage());
        }

        return null;
    }

    /**
     * Handles WECHAT_EMOJI_FLAG. It scans the view's fields, own class first and then
     * superclasses, for the first non-null value whose runtime class name equals path. It then
     * returns that object's String field named by field.
     */
    private String getWechatEmojiUrl(View view) {
        if (view == null || mViewInfo == null) {
            LogPlugin.warn(TAG, "view or mViewInfo is null");
            return null;
        }

        try {
            Object obj = null;
            // 循环访问类及其父类的字段
            Class<?> clazz = view.getClass();
            int count = 0;
            // obj == null ends the superclass walk as soon as the inner loop has found a match.
            while (clazz != null && count < LOOP_TIMES && obj == null) {
                for (Field field : clazz.getDeclaredFields()) {
                    if (field == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    // Fields are read by reflection on the view itself, so static fields are read
                    // as well.
                    Object objTemp = field.get(view);
                    if (objTemp == null) {
                        continue;
                    }
                    // With an empty path nothing can match, so the method returns null once the
                    // walk ends.
                    if (!TextUtils.isEmpty(mViewInfo.getPath())
                            && (mViewInfo.getPath().equals(objTemp.getClass().getName()))) {
                        obj = objTemp;
                        break;
                    }
                }

                clazz = clazz.getSuperclass();
                count++;
            }

            if (obj == null) {
                return null;
            }

            // A null name stops here; an empty name is rejected inside getFieldRecursively.
            if (mViewInfo.getField() == null) {
                return null;
            }

            Field f = getFieldRecursively(obj, mViewInfo.getField());
            if (f == null) {
                return null;
            }
            f.setAccessible(true);
            Object value = f.get(obj);
            String url = null;
            // A value that is not a String yields null rather than its toString.
            if (value instanceof String) {
                url = (String) value;
            }
            return url;
        } catch (Exception e) {
            Log.e(TAG, "getWechatUrlException: " + e.getMessage());
        }

        return null;
    }

    /**
     * Handles XHS_EMOJI_FLAG. It works like getAwemeEmojiUrl but has no fallbacks: the request
     * field is found by the type-name substring in path, and the Uri field only by the name in
     * field.
     */
    private String getXhsEmojiUrl(View view) {
        if (view == null || mViewInfo == null) {
            LogPlugin.warn(TAG, "view or mViewInfo is null");
            return null;
        }

        try {
            Method targetMethod = getMethodRecursively(view, mViewInfo.getTarget());
            if (targetMethod == null) {
                LogPlugin.warn(TAG, "target method is null");
                return null;
            }

            Object draweeController = targetMethod.invoke(view);
            if (draweeController == null) {
                LogPlugin.warn(TAG, "draweeController is null");
                return null;
            }

            // An empty path makes findFieldByType return null, so the method ends here.
            Field imageRequestFiled = findFieldByType(
                    draweeController.getClass(), mViewInfo.getPath());
            if (imageRequestFiled == null) {
                LogPlugin.warn(TAG, "imageRequestFiled is null");
                return null;
            }
            imageRequestFiled.setAccessible(true);

            Object imageRequestObj = imageRequestFiled.get(draweeController);
            if (imageRequestObj == null) {
                LogPlugin.warn(TAG, "imageRequestObj is null");
                return null;
            }

            Field sourceUriField = getFieldRecursively(imageRequestObj, mViewInfo.getField());
            if (sourceUriField == null) {
                LogPlugin.warn(TAG, "sourceUriField is null");
                return null;
            }

            sourceUriField.setAccessible(true);
            Object urlTemp = sourceUriField.get(imageRequestObj);
            if (urlTemp instanceof Uri) {
                return ((Uri) urlTemp).toString();
            }
        } catch (Exception e) {
            // Unlike the other extractors, failures here are logged as warnings.
            LogPlugin.warn(TAG, "getXhsEmojiUrl: " + e.getMessage());
        }

        return null;
    }

    /**
     * 分析表情视图，提取表情URL
     *
     * @return 表情URL
     */
    public String analyzeEmojiView(View view) {
        // The wrapped description is needed to pick an extractor, so a null description returns
        // null before the setting is read.
        if (view == null || mViewInfo == null) {
            LogPlugin.warn(TAG, "view or mViewInfo is null");
            return null;
        }
        String emojiUrl = null;
        // The setting is read on every call, so toggling it takes effect without a new instance;
        // while it is off, every flag yields null.
        if (getEmojiGifDragEnabled()) {
            LogPlugin.info(TAG, "get gif from emoji");
            switch (mViewInfo.getFlag()) {
                case WECHAT_EMOJI_FLAG:
                    emojiUrl = getWechatEmojiUrl(view);
                    break;
                case XHS_EMOJI_FLAG:
                    emojiUrl = getXhsEmojiUrl(view);
                    break;
                case DOUYIN_EMOJI_FLAG:
                    emojiUrl = getAwemeEmojiUrl(view);
                    break;
                case QQ_EMOJI_FLAG:
                    emojiUrl = getQQEmojiUri(view);
                    break;
                case GIF_MAKER_FLAG:
                    emojiUrl = getGifMakerEmojiUrl(view);
                    break;
                // Unknown flags leave emojiUrl null.
                default:
                    Log.w(TAG, "Unknown emoji flag: " + mViewInfo.getFlag());
                    break;
            }
        }
        return emojiUrl;
    }

    /**
     * 在稀疏数组中查找指定类型的对象
     * 只比较 mValues 中各元素的类名
     *
     * @param sparseArray 稀疏数组对象
     * @param targetClassName 目标类名
     * @return 找到的目标对象，如果未找到返回null
     */
    private Object findObjectInSparseArray(Object sparseArray, String targetClassName) {
        // An empty target class name can match nothing, so it returns null without reflecting.
        if (sparseArray == null || TextUtils.isEmpty(targetClassName)) {
            return null;
        }

        try {
            // mValues is looked up on the exact runtime class, not its superclasses; a missing
            // field is logged and yields null.
            Field mValuesField = sparseArray.getClass().getDeclaredField("mValues");
            mValuesField.setAccessible(true);
            Object[] values = (Object[]) mValuesField.get(sparseArray);
            if (values == null) {
                return null;
            }

            for (Object value : values) {
                if (value == null) {
                    continue;
                }

                // Exact name equality: subclasses of the target class do not match, and null slots
                // were skipped above.
                if (value.getClass().getName().equals(targetClassName)) {
                    return value;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "findObjectInSparseArray: " + e.getMessage());
        }

        return null;
    }
}
