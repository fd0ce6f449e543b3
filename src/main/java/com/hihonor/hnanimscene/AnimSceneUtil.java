/*
 * Parses an app xml resource describing an animation scene into a map from ParameterKey to the
 * string in each parameter's val attribute. Start tags are read in order while one mutable
 * ParameterKey carries the current level, target and animator names down to each parameter, and a
 * previousTag string enforces the nesting scene, level, target, animator, parameter. An unknown or
 * misplaced tag, or a missing name or val attribute, aborts with ParameterInvalidException; XML
 * and IO failures surface as Resources.NotFoundException.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AnimSceneUtil {
    private static final String TAG = "AnimSceneUtil";
    private static final String RESTYPE_XML = "xml";

    public static Map getMapFromApp(Context context, String name) throws ParameterInvalidException {
        int resId = 0;
        try {
            // A name with no xml resource gives id 0, and getXml then throws
            // Resources.NotFoundException, which passes through unchanged.
            resId = context.getResources().getIdentifier(name, RESTYPE_XML, context.getPackageName());
            return getMapFromResource(context, name, resId);
        } catch (XmlPullParserException | IOException e) {
            // The checked XML and IO errors become an unchecked NotFoundException naming the
            // scene.
            throw new Resources.NotFoundException("Can't load animation scene " + name);
        }
    }

    private static Map getMapFromResource(Context context, String name, int resId)
        throws ParameterInvalidException, IOException, XmlPullParserException {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            return getMapFromSceneInner(parser, name);
        } finally {
            parser.close();
        }
    }

    private static Map getMapFromSceneInner(XmlPullParser parser, String name)
        throws ParameterInvalidException, IOException, XmlPullParserException {
        // The loop stops at an END_TAG no deeper than this starting depth or at END_DOCUMENT; a
        // fresh parser at depth 0 is read to the end of the document.
        int depth = parser.getDepth();
        Map sceneMap;
        ParameterKey key;
        // Starting as "scene" lets a document open with either a scene tag or directly with a
        // level tag.
        String previousTag = "scene";
        sceneMap = new HashMap();
        // One shared key is mutated as tags arrive; each parameter stores a copy, so later changes
        // do not alter stored keys.
        key = new ParameterKey();
        // parse the given xml and get the attrs, which will be saved in the map
        int eventType;
        while (((eventType = parser.next()) != XmlPullParser.END_TAG || (parser.getDepth() > depth))
                && (eventType != XmlPullParser.END_DOCUMENT)) {
            // End tags and text are ignored; only start tags change state, so closing an animator
            // does not clear its name from the key.
            if (eventType == XmlPullParser.START_TAG) {
                String name2 = parser.getName();
                switch (name2) {
                    case "scene":
                        previousTag = ProcessSceneTag(name, key, name2);
                        break;
                    case "level":
                        previousTag = ProcessLevelTag(parser, previousTag, key);
                        break;
                    case "target":
                        previousTag = ProcessTargetTag(parser, previousTag, key);
                        break;
                    case "animator":
                        previousTag = ProcessAnimatorTag(parser, previousTag, key);
                        break;
                    case "parameter":
                        previousTag = ProcessParameterTag(parser, previousTag, sceneMap, key);
                        break;
                    default:
                        throw new ParameterInvalidException("parser error, invalid tag");
                }
            }
        }
        // The last start tag must be a parameter; a file holding only scene, level or target tags
        // throws.
        if (previousTag.equals("parameter")) {
            if (sceneMap.isEmpty()) {
                sceneMap = null;
            }
            return sceneMap;
        } else {
            throw new ParameterInvalidException("parser error, invalid structure");
        }
    }

    @SuppressWarnings("HwIndentationCheck")
    private static String ProcessSceneTag(String name, ParameterKey key, String name2) {
        String name1 = name2;
        key.setScene(name);
        return name1;
    }

    @SuppressWarnings("HwIndentationCheck")
    private static String ProcessLevelTag(XmlPullParser parser, String previousTag, ParameterKey key)
                                          throws ParameterInvalidException {
        String name = null;
        // A level may open the scene or follow any parameter; the local previousTag is then reused
        // to hold the name attribute.
        if (previousTag.equals("scene") || previousTag.equals("parameter")) {
            name = "level";
            previousTag = getNameFromAttrs(parser);
            if (previousTag == null) {
                throw new ParameterInvalidException("parser error, lack of level name attr");
            }
            key.setLevel(previousTag);
        } else {
            throw new ParameterInvalidException("parser error, invalid structure");
        }
        String name2 = name;
        return name2;
    }

    @SuppressWarnings("HwIndentationCheck")
    private static String ProcessTargetTag(XmlPullParser parser, String previousTag, ParameterKey key)
                                           throws ParameterInvalidException {
        String name = null;
        if (previousTag.equals("level") || previousTag.equals("parameter")) {
            name = "target";
            previousTag = getNameFromAttrs(parser);
            if (previousTag == null) {
                throw new ParameterInvalidException("parser error, lack of target name attr");
            }
            key.setTarget(previousTag);
        } else {
            throw new ParameterInvalidException("parser error, invalid structure");
        }
        String name2 = name;
        return name2;
    }

    @SuppressWarnings("HwIndentationCheck")
    private static String ProcessAnimatorTag(XmlPullParser parser, String previousTag, ParameterKey key)
                                               throws ParameterInvalidException {
        String name = null;
        if (previousTag.equals("target") || previousTag.equals("parameter")) {
            name = "animator";
            previousTag = getNameFromAttrs(parser);
            if (previousTag == null) {
                throw new ParameterInvalidException("parser error, lack of animator name attr");
            }
            key.setAnimator(previousTag);
        } else {
            throw new ParameterInvalidException("parser error, invalid structure");
        }
        String name2 = name;
        return name2;
    }

    @SuppressWarnings("HwIndentationCheck")
    private static String ProcessParameterTag(XmlPullParser parser, String previousTag, Map sceneMap, ParameterKey key)
                                              throws ParameterInvalidException {
        String name = null;
        // Consecutive parameters share the current level, target and animator. E.g. level "0",
        // target "T", animator "A", then parameters "p1" and "p2" store keys (scene,0,T,A,p1) and
        // (scene,0,T,A,p2); a repeated path replaces the earlier value if ParameterKey treats the
        // keys as equal.
        if (previousTag.equals("animator") || previousTag.equals("parameter")) {
            name = "parameter";
            previousTag = getNameFromAttrs(parser);
            String val = getValueFromAttrs(parser);
            if ((previousTag == null) || (val == null)) {
                throw new ParameterInvalidException("parser error, lack of parameter name or value attr");
            }
            key.setParameter(previousTag);
            sceneMap.put(new ParameterKey(key.getScene(), key.getLevel(),
                    key.getTarget(), key.getAnimator(), key.getParameter()), val);
        } else {
            throw new ParameterInvalidException("parser error, invalid structure");
        }
        String name2 = name;
        return name2;
    }

    private static String getNameFromAttrs(XmlPullParser parser) {
        // Attributes are read without a namespace; a missing name is logged and returned as null
        // for the caller to reject.
        String name = parser.getAttributeValue(null, "name");
        if (name == null) {
            Log.e(TAG, "parser incorrectly, the name attr doesn't exist in this tag " + parser.getName());
        }
        return name;
    }

    private static String getValueFromAttrs(XmlPullParser parser) {
        // Returns null when val is absent, and ProcessParameterTag then rejects the tag even if
        // its name is present.
        String name = parser.getAttributeValue(null, "val");
        if (name == null) {
            Log.e(TAG, "parser incorrectly, the val attr doesn't exist in this tag " + parser.getName());
        }
        return name;
    }
}
