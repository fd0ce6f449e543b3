/*
 * Resolves named animation parameters (target, animator, parameter) for one scene name, choosing
 * its source once at construction. If the context's resources hold an xml resource of that name in
 * the "androidhnext" package, lookups go to AnimSceneEx with a numeric type code; otherwise the
 * app's own xml of that name is parsed by AnimSceneUtil into a map from ParameterKey to string.
 * App values are returned either as literals converted to the requested type or, when they contain
 * a colon, as references to other resources. Each app lookup overwrites the key fields used by the
 * previous one.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.Map;

public class AnimScene {
    private Context mContext;

    /**
     * Set only on the app path, so it stays null when the framework path is chosen; values are the
     * raw val attribute strings.
     */
    private Map sceneMap;

    /**
     * Reused lookup key; its scene and level stay fixed after parseXML while target, animator and
     * parameter are overwritten on each call.
     */
    private ParameterKey paraKey;

    private String mName;

    private boolean isHonorProduct;


    /**
     * The codes 0 to 4 match the literal type arguments passed to AnimSceneEx in
     * getParameterFromFwk.
     */
    public enum TypeValue {
        TYPE_STRING(0),
        TYPE_INT(1),
        TYPE_FLOAT(2),
        TYPE_BOOLEAN(3),
        TYPE_INTERPOLATOR(4);

        private int value;

        TypeValue(int val) {
            value = val;
        }
    }

    /**
     * Parsing happens eagerly, so a missing or malformed app scene fails here with
     * ParameterInvalidException rather than on the first lookup.
     */
    public AnimScene(Context context, String name) throws ParameterInvalidException {
        mContext = context;
        mName = name;
        parseXML();
    }

    private void parseXML() throws ParameterInvalidException {
        paraKey = new ParameterKey();
        // Level is fixed at "0" for every lookup, so app entries are found only under a level of
        // that name, as far as ParameterKey compares this field.
        paraKey.setLevel("0");
        paraKey.setScene(mName);

        try {
            isInHonorProduct();
            if (!isHonorProduct) {
                sceneMap = AnimSceneUtil.getMapFromApp(mContext, mName);
                if (sceneMap == null) {
                    throw new ParameterInvalidException("The parsed xml content is empty!");
                }
            }
        } catch (Resources.NotFoundException | ParameterInvalidException e) {
            throw new ParameterInvalidException(e.getMessage());
        }
    }

    private void refreshParameter(String animatorTarget, String animator, String parameter) {
        paraKey.setTarget(animatorTarget);
        paraKey.setAnimator(animator);
        paraKey.setParameter(parameter);
    }

    private void isInHonorProduct() {
        try {
            // getIdentifier returns 0 when no resource with that name and type exists, which
            // selects the app path.
            int resId = mContext.getResources().getIdentifier(mName, "xml", "androidhnext");
            if (resId == 0) {
                isHonorProduct = false;
            } else {
                isHonorProduct = true;
            }
        } catch (InvalidParameterException e) {
            Log.d("AnimScene", "invalid parameters: " + e.getMessage());
            isHonorProduct = false;
        }
    }

    public Object getParameter(String animatorTarget, String animator, String parameter, TypeValue type)
            throws ParameterInvalidException {
        // The source chosen at construction serves every call, since isHonorProduct is set only
        // during parseXML.
        if (isHonorProduct) {
            return getParameterFromFwk(animatorTarget, animator, parameter, type);
        } else {
            return getParameterFromApp(animatorTarget, animator, parameter, type);
        }
    }

    private Object getParameterFromFwk(String animatorTarget, String animator, String parameter, TypeValue type)
            throws ParameterInvalidException {
        switch (type) {
            case TYPE_STRING:
                return AnimSceneEx.getParameter(mContext, mName, animatorTarget, animator, parameter, 0 );
            case TYPE_INT:
                return AnimSceneEx.getParameter(mContext, mName, animatorTarget, animator, parameter, 1 );
            case TYPE_FLOAT:
                return AnimSceneEx.getParameter(mContext, mName, animatorTarget, animator, parameter, 2 );
            case TYPE_BOOLEAN:
                return AnimSceneEx.getParameter(mContext, mName, animatorTarget, animator, parameter, 3 );
            case TYPE_INTERPOLATOR:
                return AnimSceneEx.getParameter(mContext, mName, animatorTarget, animator, parameter, 4 );
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
    }

    private Object getParameterFromApp(String animatorTarget, String animator, String parameter, TypeValue type)
            throws ParameterInvalidException {
        refreshParameter(animatorTarget, animator, parameter);
        // Throws when the target, animator and parameter combination was not parsed under this
        // scene and level.
        if (!sceneMap.containsKey(paraKey)) {
            throw new ParameterInvalidException("No such parameters.");
        }

        // Literal values are those without a colon; interpolators always take the reference path.
        // E.g. "300" as TYPE_INT returns 300, while "android:anim/linear_interpolator" is looked
        // up as a resource, and a string value like "a:b" is also treated as a reference.
        if ((!((String) sceneMap.get(paraKey)).contains(":")) && (type != TypeValue.TYPE_INTERPOLATOR)) {
            return getParameterFromValue(type);
        }
        return getParameterFromQuote(type);
    }

    private int getResId() throws ParameterInvalidException {
        String parameterstr = (String) sceneMap.get(paraKey);
        int id = 0;
        // Splits on ':' and '/', so a reference needs exactly three parts, "pkg:type/name"; e.g.
        // "android:anim/linear_interpolator" gives package android, type anim, name
        // linear_interpolator, while a bare "linear" requested as an interpolator fails here.
        String[] params = parameterstr.split("[:/]");
        if ((params == null) || (params.length != 3)) {
            throw new ParameterInvalidException("Incorrect parameter name.");
        }
        if (isHonorProduct) {
            id = mContext.getResources().getIdentifier(params[2], params[1], params[0]);
        } else {
            id = mContext.getResources().getIdentifier(params[2], params[1],
                    mContext.getPackageName());
        }
        return id;
    }

    @SuppressWarnings("HwIndentationCheck")
    private Object getParameterFromQuote(TypeValue type) throws ParameterInvalidException {
        int id = getResId();
        // If no id is obtained, an invalid parameter exception is thrown
        if (id == 0) {
            throw new ParameterInvalidException("get error resId = 0, please check parameter format");
        }
        // Each Resources lookup failure is rethrown as ParameterInvalidException, so callers see
        // them as the one declared checked type.
        switch (type) {
            case TYPE_STRING:
                try {
                    return mContext.getResources().getString(id);
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_INT:
                try {
                    return new Integer(mContext.getResources().getInteger(id));
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    return new Float(mContext.getResources().getFloat(id));
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_BOOLEAN:
                try {
                    return new Boolean(mContext.getResources().getBoolean(id));
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_INTERPOLATOR:
                try {
                    Interpolator interpolator = AnimationUtils.loadInterpolator(mContext, id);
                    return interpolator;
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
    }

    private Object getParameterFromValue(TypeValue type) throws ParameterInvalidException {
        String parameterStr = (String) sceneMap.get(paraKey);
        switch (type) {
            case TYPE_STRING:
                return parameterStr;
            case TYPE_BOOLEAN:
                try {
                    // Only the exact lowercase strings pass; "True" or "1" throws.
                    if (!((String) sceneMap.get(paraKey)).equals("true")
                            && !((String) sceneMap.get(paraKey)).equals("false")) {
                        throw new ParameterInvalidException("parameter is not a boolean value, please check.");
                    }
                    return new Boolean((String) sceneMap.get(paraKey));
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_INT:
                try {
                    // Only lowercase "0x" selects hex: "0x1F" parses to 31, while "0X1F" goes to
                    // the decimal path and throws. Values past Integer.MAX_VALUE, e.g.
                    // "0xFFFFFFFF", overflow parseInt and are reported as NumberFormatException.
                    if (parameterStr.startsWith("0x")) {
                        Integer ret = new Integer(Integer.parseInt(((String) sceneMap.get(paraKey)).substring(2), 16));
                        return ret;
                    } else {
                        return new Integer((String) sceneMap.get(paraKey));
                    }
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                } catch (NumberFormatException e) {
                    throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    // Uses Float's string parsing, so "1.5" gives 1.5f and forms such as "1e3" or
                    // "NaN" are accepted too.
                    return new Float((String) sceneMap.get(paraKey));
                } catch (NumberFormatException e) {
                    throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
    }
}
