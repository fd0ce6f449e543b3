package hihonor.android.view.contentprocess.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ReflectHelperPlugin {
    private static final String TAG = "ReflectHelperPlugin";

    private static final int MAX_CACHE_SIZE = 128;
    private static final Map<CacheKey, Object> CACHE = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Method> METHOD_CACHE = new ConcurrentHashMap<>();

    private static final List<String> ALLOWED_CLASS_PATTERNS = Collections.unmodifiableList(Arrays.asList(
        "java.lang.String",
        "java.lang.Integer",
        "java.lang.Long",
        "java.lang.Short",
        "java.lang.Byte",
        "java.lang.Boolean",
        "java.lang.Character",
        "java.lang.Float",
        "java.lang.Double",
        "java.lang.Math",
        "java.util.Arrays",
        "java.util.Collections",
        "java.util.concurrent.TimeUnit",
        "android.text.TextUtils",
        "hihonor.android.view.contentprocess.utils.CommonUtil"));

    private static String buildMethodKey(Class<?> cls, String methodName, Class<?>[] paramTypes) {
        StringBuilder sb = new StringBuilder();
        sb.append(cls.getName()).append('#').append(methodName).append('(');
        if (paramTypes != null) {
            for (Class<?> paramType : paramTypes) {
                sb.append(paramType == null ? "null" : paramType.getName()).append(',');
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public static void clearCache() {
        CACHE.clear();
        METHOD_CACHE.clear();
    }

    private static Object convertSimpleLiteral(String literal, String typeName) {
        return convertTypeIfNeeded(literal, typeName);
    }

    private static Object convertToPrimitive(String str, Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.parseInt(str);
        }
        if (primitive == long.class) {
            return Long.parseLong(str);
        }
        if (primitive == short.class) {
            return Short.parseShort(str);
        }
        if (primitive == byte.class) {
            return Byte.parseByte(str);
        }
        if (primitive == boolean.class) {
            if ("1".equals(str)) {
                return Boolean.TRUE;
            }
            if ("0".equals(str)) {
                return Boolean.FALSE;
            }
            return Boolean.parseBoolean(str);
        }
        if (primitive == char.class) {
            return str.isEmpty() ? '\u0000' : Character.valueOf(str.charAt(0));
        }
        if (primitive == float.class) {
            return Float.parseFloat(str);
        }
        if (primitive == double.class) {
            return Double.parseDouble(str);
        }
        return str;
    }

    private static Object convertTypeIfNeeded(Object value, String typeName) {
        if (typeName == null || typeName.trim().isEmpty()) {
            return value;
        }
        String tn = typeName.trim();
        if (value == null) {
            return null;
        }

        Class<?> targetClass = null;
        Class<?> prim = getPrimitiveClass(tn);
        if (prim != null) {
            targetClass = prim;
        }
        if (targetClass == null) {
            targetClass = simpleNameToClass(tn);
        }
        if (targetClass == null) {
            try {
                targetClass = Class.forName(tn);
            } catch (ClassNotFoundException ignore) {
                return value;
            }
        }

        if (targetClass == String.class) {
            return String.valueOf(value);
        }
        Class<?> sourceClass = value.getClass();
        if (targetClass.isPrimitive()) {
            Class<?> srcP = toPrimitive(sourceClass);
            Class<?> tgtP = toPrimitive(targetClass);
            if (srcP == tgtP) {
                return value;
            }
            return convertToPrimitive(String.valueOf(value), tgtP);
        }

        if (targetClass.isInstance(value)) {
            return value;
        }
        Class<?> primOfWrapper = primitiveOfWrapper(targetClass);
        if (primOfWrapper != null) {
            return convertToPrimitive(String.valueOf(value), primOfWrapper);
        }
        if (targetClass.isAssignableFrom(sourceClass)) {
            return value;
        }
        return value;
    }

    private static Method doFindMethod(Class<?> cls, String methodName, Class<?>[] paramTypes) {
        Class<?> searchClass = cls;
        while (searchClass != null) {
            for (Method m : searchClass.getDeclaredMethods()) {
                if (!m.getName().equals(methodName)) {
                    continue;
                }
                Class<?>[] mParams = m.getParameterTypes();
                if (mParams.length != paramTypes.length) {
                    continue;
                }
                boolean match = true;
                for (int i = 0; i < mParams.length; i++) {
                    if (!isAssignable(paramTypes[i], mParams[i])) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    return m;
                }
            }
            searchClass = searchClass.getSuperclass();
        }
        return null;
    }

    private static int findMatchingBrace(String text, int startPos, char open, char close) {
        if (TextUtils.isEmpty(text) || startPos < 0 || startPos >= text.length() || text.charAt(startPos) != open) {
            return -1;
        }
        int count = 0;
        for (int i = startPos; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == open) {
                count++;
            } else if (c == close) {
                count--;
                if (count == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static Method findMethod(Class<?> cls, String methodName, Class<?>[] paramTypes) {
        String key = buildMethodKey(cls, methodName, paramTypes);
        Method cached = METHOD_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        Method m = doFindMethod(cls, methodName, paramTypes);
        if (m != null) {
            putMethodCache(key, m);
        }
        return m;
    }

    private static int findTopLevelDot(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return -1;
        }
        int paren = 0;
        int bracket = 0;
        int brace = 0;
        int i = 0;
        while (i < expr.length()) {
            char c = expr.charAt(i);
            switch (c) {
                case '(':
                    paren++;
                    break;
                case ')':
                    paren--;
                    break;
                case '[':
                    bracket++;
                    break;
                case ']':
                    bracket--;
                    break;
                case '{':
                    brace++;
                    break;
                case '}':
                    brace--;
                    break;
                case '.':
                    if (paren == 0 && bracket == 0 && brace == 0) {
                        return i;
                    }
                    break;
                default:
                    break;
            }
            i++;
        }
        return -1;
    }

    private static Object getFieldValue(Object currentObj, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        if (currentObj == null) {
            throw new IllegalArgumentException("Object is null when accessing field: " + fieldName);
        }
        if (fieldName == null || fieldName.trim().isEmpty()) {
            throw new IllegalArgumentException("Field name is empty");
        }

        Class<?> targetClass;
        Object targetObj;
        boolean isStatic;

        if (currentObj instanceof Class<?>) {
            targetClass = (Class<?>) currentObj;
            requireAllowedClass(targetClass);
            targetObj = null;
            isStatic = true;
        } else {
            targetClass = currentObj.getClass();
            targetObj = currentObj;
            isStatic = false;
        }

        Class<?> searchClass = targetClass;
        while (searchClass != null) {
            try {
                Field f = searchClass.getDeclaredField(fieldName);
                if (isStatic && !Modifier.isStatic(f.getModifiers())) {
                    throw new IllegalAccessException("Field " + fieldName + " is not static");
                }
                f.setAccessible(true);
                return f.get(targetObj);
            } catch (NoSuchFieldException e) {
                searchClass = searchClass.getSuperclass();
            }
        }
        throw new NoSuchFieldException("No field named " + fieldName + " found on " + targetClass.getName());
    }

    private static Class<?> getPrimitiveClass(String t) {
        if (t == null) {
            return null;
        }
        String s = t.trim().toLowerCase(Locale.ROOT);
        switch (s) {
            case "boolean":
            case "bool":
                return boolean.class;
            case "byte":
                return byte.class;
            case "char":
            case "character":
                return char.class;
            case "short":
                return short.class;
            case "int":
            case "integer":
                return int.class;
            case "long":
                return long.class;
            case "float":
                return float.class;
            case "double":
                return double.class;
            default:
                return null;
        }
    }

    public static Object getValueByExpr(Object rootObj, String expr) {
        if (rootObj == null || expr == null) {
            Log.w(TAG, "getValueByExpr failed, param is null");
            return null;
        }
        String cleanExpr = expr.trim();
        if (TextUtils.isEmpty(cleanExpr)) {
            Log.w(TAG, "getValueByExpr failed, expr is empty");
            return null;
        }
        if (!isExprValid(cleanExpr)) {
            Log.w(TAG, "getValueByExpr failed, parentheses not matching");
            return null;
        }
        try {
            return resolve(rootObj, rootObj, cleanExpr);
        } catch (Exception e) {
            Log.w(TAG, "getValueByExpr failed, expr=" + cleanExpr + ", error: " + e.getMessage());
            return null;
        } catch (StackOverflowError e) {
            Log.w(TAG, "getValueByExpr failed, expr=" + cleanExpr + ", error: StackOverflowError");
            return null;
        }
    }

    private static Object invokeOrGet(Object currentObj, Object rootObj, String expr)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {
        if (currentObj == null) {
            throw new IllegalStateException("Current object is null when evaluating");
        }
        if (expr == null || TextUtils.isEmpty(expr.trim())) {
            throw new IllegalArgumentException("Expression segment is empty");
        }
        String e = expr.trim();
        int firstFunc = -1;
        int p = 0;
        int bb = 0;
        int c = 0;
        for (int i = 0; i < e.length(); i++) {
            char ch = e.charAt(i);
            switch (ch) {
                case '(':
                    if (p == 0 && bb == 0 && c == 0 && firstFunc < 0) {
                        firstFunc = i;
                    }
                    p++;
                    break;
                case ')':
                    p--;
                    break;
                case '[':
                    bb++;
                    break;
                case ']':
                    bb--;
                    break;
                case '{':
                    c++;
                    break;
                case '}':
                    c--;
                    break;
                default:
                    break;
            }
        }
        if (firstFunc > 0 && e.endsWith(")")) {
            String methodName = e.substring(0, firstFunc).trim();
            String paramExpr = e.substring(firstFunc + 1, e.length() - 1);
            List<Object> args = parseParams(currentObj, rootObj, paramExpr);
            Class<?> targetClass;
            Object targetObj;
            if (currentObj instanceof Class<?>) {
                targetClass = (Class<?>) currentObj;
                requireAllowedClass(targetClass);
                targetObj = null;
            } else {
                targetClass = currentObj.getClass();
                targetObj = currentObj;
            }
            Class<?>[] paramTypes = new Class<?>[args.size()];
            for (int i = 0; i < args.size(); i++) {
                Object a = args.get(i);
                paramTypes[i] = (a == null) ? Object.class : a.getClass();
            }
            Method method = findMethod(targetClass, methodName, paramTypes);
            if (method == null) {
                throw new NoSuchMethodException("No suitable method " + methodName + " found on class " + targetClass
                        .getName());
            }
            method.setAccessible(true);
            return method.invoke(targetObj, args.toArray());
        } else {
            if (e.isEmpty()) {
                throw new IllegalArgumentException("Empty field name in expression segment");
            }
            return getFieldValue(currentObj, e);
        }
    }

    private static boolean isAssignable(Class<?> argType, Class<?> paramType) {
        if (paramType == null) {
            return false;
        }
        if (argType == null || argType == Object.class) {
            return !paramType.isPrimitive();
        }
        if (argType.isPrimitive() || paramType.isPrimitive()) {
            return toPrimitive(argType) == toPrimitive(paramType);
        }
        return paramType.isAssignableFrom(argType);
    }

    private static boolean isClassNameAllowed(String typeName) {
        if (TextUtils.isEmpty(typeName)) {
            return false;
        }
        for (String pattern : ALLOWED_CLASS_PATTERNS) {
            if (TextUtils.isEmpty(pattern)) {
                continue;
            }
            if (pattern.endsWith(".*")) {
                String prefix = pattern.substring(0, pattern.length() - 2);
                if (typeName.startsWith(prefix)) {
                    return true;
                }
            } else if (pattern.equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    private static void requireAllowedClass(Class<?> cls) {
        if (cls != CommonUtil.class && !isClassNameAllowed(cls.getName())) {
            throw new SecurityException("Access to class " + cls.getName() + " is not allowed");
        }
    }

    private static boolean isExprValid(String expr) {
        if (expr == null || expr.isEmpty()) {
            return true;
        }
        ArrayDeque<Character> stack = new ArrayDeque<>();
        boolean inSingle = false;
        boolean inDouble = false;
        boolean escaped = false;
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (escaped) {
                escaped = false;
                continue;
            }
            if (inSingle || inDouble) {
                if (c == '\\') {
                    escaped = true;
                } else if (inSingle && c == '\'') {
                    inSingle = false;
                } else if (inDouble && c == '"') {
                    inDouble = false;
                }
                continue;
            }
            if (c == '\'') {
                inSingle = true;
                continue;
            }
            if (c == '"') {
                inDouble = true;
                continue;
            }
            switch (c) {
                case '(':
                case '[':
                case '{':
                    stack.push(c);
                    break;
                case ')':
                case ']':
                case '}':
                    if (stack.isEmpty()) {
                        return false;
                    }
                    char left = stack.pop();
                    if (!isMatchingPair(left, c)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return stack.isEmpty() && !inSingle && !inDouble && !escaped;
    }

    private static boolean isMatchingPair(char left, char right) {
        return (left == '(' && right == ')') || (left == '[' && right == ']') || (left == '{' && right == '}');
    }

    private static boolean isQuotedLiteral(String t) {
        if (t == null || t.length() < 2) {
            return false;
        }
        char first = t.charAt(0);
        char last = t.charAt(t.length() - 1);
        return (first == '"' && last == '"') || (first == '\'' && last == '\'');
    }

    private static boolean looksLikeSimpleLiteral(String s) {
        if (s == null || s.isEmpty()) {
            return true;
        }
        String sensitive = "$(){}[]";
        for (int i = 0; i < s.length(); i++) {
            if (sensitive.indexOf(s.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    private static List<Object> parseParams(Object currentObj, Object rootObj, String paramExpr)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {
        List<Object> params = new ArrayList<>();
        String t = paramExpr == null ? "" : paramExpr.trim();
        if (t.isEmpty()) {
            return params;
        }
        List<String> parts = splitParams(t);
        for (String part : parts) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            Object val;
            if ("null".equals(s)) {
                val = null;
            } else if (isQuotedLiteral(s)) {
                val = parseQuotedLiteral(s);
            } else if (s.startsWith("[")) {
                int end = s.indexOf(']');
                if (end <= 1 || end >= s.length() - 1) {
                    val = resolve(currentObj, rootObj, s);
                } else {
                    String typeName = s.substring(1, end).trim();
                    String src = s.substring(end + 1).trim();
                    if (looksLikeSimpleLiteral(src)) {
                        val = convertSimpleLiteral(src, typeName);
                    } else {
                        Object resolved = resolve(currentObj, rootObj, s);
                        val = resolved;
                    }
                }
            } else {
                val = resolve(currentObj, rootObj, s);
            }
            params.add(val);
        }
        return params;
    }

    private static Object parseQuotedLiteral(String s) {
        char quote = s.charAt(0);
        String inner = s.substring(1, s.length() - 1);
        inner = inner.replace("\\\"", "\"").replace("\\\\", "\\");
        if (quote == '\'' && inner.length() == 1) {
            return inner.charAt(0);
        }
        return inner;
    }

    private static Class<?> primitiveOfWrapper(Class<?> t) {
        if (t == Integer.class) {
            return int.class;
        }
        if (t == Long.class) {
            return long.class;
        }
        if (t == Short.class) {
            return short.class;
        }
        if (t == Byte.class) {
            return byte.class;
        }
        if (t == Boolean.class) {
            return boolean.class;
        }
        if (t == Character.class) {
            return char.class;
        }
        if (t == Float.class) {
            return float.class;
        }
        if (t == Double.class) {
            return double.class;
        }
        return null;
    }

    private static void putCache(CacheKey key, Object value) {
        if (CACHE.size() >= MAX_CACHE_SIZE) {
            CACHE.clear();
        }
        CACHE.put(key, value);
    }

    private static void putMethodCache(String key, Method m) {
        if (m == null) {
            return;
        }
        if (METHOD_CACHE.size() >= MAX_CACHE_SIZE) {
            METHOD_CACHE.clear();
        }
        METHOD_CACHE.put(key, m);
    }

    // "$" is the root object, "a.b" chains segments, "(x)" groups, "[type]x" converts the value of x,
    // "{class}" starts from an allowed class (or CommonUtil for "tool"); anything else is a field or method call.
    private static Object resolve(Object currentObj, Object rootObj, String expr)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {
        if (expr == null || TextUtils.isEmpty(expr.trim())) {
            throw new IllegalArgumentException("Expression is empty");
        }
        String e = expr.trim();
        CacheKey key = new CacheKey(currentObj, rootObj, e);
        Object cached = CACHE.get(key);
        if (cached != null || CACHE.containsKey(key)) {
            return cached;
        }
        Object result;
        if ("$".equals(e)) {
            result = rootObj;
            putCache(key, result);
            return result;
        }
        int dot = findTopLevelDot(e);
        if (dot > 0) {
            String left = e.substring(0, dot);
            String right = e.substring(dot + 1);
            Object leftObj = resolve(currentObj, rootObj, left.trim());
            result = resolve(leftObj, rootObj, right.trim());
            putCache(key, result);
            return result;
        }
        if (e.startsWith("(") && e.endsWith(")")) {
            int end = findMatchingBrace(e, 0, '(', ')');
            if (end == e.length() - 1) {
                String inner = e.substring(1, e.length() - 1);
                result = resolve(currentObj, rootObj, inner.trim());
                putCache(key, result);
                return result;
            }
        }
        if (e.startsWith("[")) {
            int end = e.indexOf(']');
            if (end > 1 && end < e.length() - 1) {
                String typeName = e.substring(1, end).trim();
                String src = e.substring(end + 1).trim();
                Object srcVal = resolve(currentObj, rootObj, src);
                result = convertTypeIfNeeded(srcVal, typeName);
                putCache(key, result);
                return result;
            }
        }
        if (e.startsWith("{")) {
            int end = findMatchingBrace(e, 0, '{', '}');
            if (end > 1) {
                String typeLiteral = e.substring(1, end).trim();
                Class<?> startClazz;
                boolean isToolClass = "tool".equals(typeLiteral);
                if (isToolClass) {
                    startClazz = CommonUtil.class;
                } else {
                    if (!isClassNameAllowed(typeLiteral)) {
                        throw new SecurityException("Access to class " + typeLiteral + " is not allowed");
                    }
                    startClazz = Class.forName(typeLiteral);
                }
                if (end == e.length() - 1) {
                    result = startClazz;
                    putCache(key, result);
                    return result;
                }
                String follow = e.substring(end + 1).trim();
                if (follow.startsWith(".")) {
                    follow = follow.substring(1).trim();
                }
                result = resolve(startClazz, rootObj, follow);
                putCache(key, result);
                return result;
            }
        }
        result = invokeOrGet(currentObj, rootObj, e);
        putCache(key, result);
        return result;
    }

    private static Class<?> simpleNameToClass(String tn) {
        if (tn == null) {
            return null;
        }
        switch (tn.trim()) {
            case "String":
                return String.class;
            case "Integer":
                return Integer.class;
            case "Boolean":
                return Boolean.class;
            case "Byte":
                return Byte.class;
            case "Character":
                return Character.class;
            case "Short":
                return Short.class;
            case "Long":
                return Long.class;
            case "Float":
                return Float.class;
            case "Double":
                return Double.class;
            default:
                return null;
        }
    }

    private static List<String> splitParams(String s) {
        List<String> parts = new ArrayList<>();
        int p = 0;
        int bb = 0;
        int c = 0;
        int lastCut = 0;
        char quote = 0;
        boolean escaped = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (escaped) {
                escaped = false;
                continue;
            }
            if (quote != 0) {
                if (ch == '\\') {
                    escaped = true;
                } else if (ch == quote) {
                    quote = 0;
                }
                continue;
            }
            if (ch == '"' || ch == '\'') {
                quote = ch;
                continue;
            }
            switch (ch) {
                case '(':
                    p++;
                    break;
                case ')':
                    p--;
                    break;
                case '[':
                    bb++;
                    break;
                case ']':
                    bb--;
                    break;
                case '{':
                    c++;
                    break;
                case '}':
                    c--;
                    break;
                case ',':
                    if (p == 0 && bb == 0 && c == 0) {
                        parts.add(s.substring(lastCut, i));
                        lastCut = i + 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (lastCut < s.length()) {
            parts.add(s.substring(lastCut));
        }
        return parts;
    }

    private static Class<?> toPrimitive(Class<?> t) {
        if (t == null) {
            return null;
        }
        if (t.isPrimitive()) {
            return t;
        }
        Class<?> prim = primitiveOfWrapper(t);
        return prim != null ? prim : t;
    }

    private static final class CacheKey {
        private final String expr;
        private final int h;
        private final Object currentObj;
        private final Object rootObj;

        CacheKey(Object currentObj, Object rootObj, String expr) {
            this.currentObj = currentObj;
            this.rootObj = rootObj;
            this.expr = expr;
            int hh = 17;
            hh = 31 * hh + System.identityHashCode(currentObj);
            hh = 31 * hh + System.identityHashCode(rootObj);
            hh = 31 * hh + (expr == null ? 0 : expr.hashCode());
            this.h = hh;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CacheKey)) {
                return false;
            }
            CacheKey k = (CacheKey) o;
            return currentObj == k.currentObj && rootObj == k.rootObj && Objects.equals(expr, k.expr);
        }

        @Override
        public int hashCode() {
            return h;
        }
    }
}
