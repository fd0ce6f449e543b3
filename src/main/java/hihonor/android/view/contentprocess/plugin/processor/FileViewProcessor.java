/*
 * Resolves the file on disk behind a view by following reflection rules taken from a ViewInfo, and
 * returns it as a File. The constructor copies the rule fields. getFile asks getFullPath for a
 * path string. getFullPath picks a starting object from mTarget: the context, the view, a parent,
 * a long-click target or a listener. It then hands that object to getFieldObject, which walks a
 * chain of field types listed in mPath down to the field named by mField. When that path does not
 * exist, getFile falls back to other searches: under MSG_DIR trees, through small placeholder
 * files marked with SPECIAL_CHARACTER and their ".ref" folders, or in an attachment directory.
 * Along the way these steps fill mFileName, mExtension, mFileSizeBytes and filePath, and later
 * steps read them.
 */
package hihonor.android.view.contentprocess.plugin.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hncontentrecognizer.ViewInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import hihonor.android.view.contentprocess.plugin.ViewInfoEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance carries one rule and also holds mutable results: mFileName set by one step is the
 * name that getAttachmentDoc later looks for.
 */
public class FileViewProcessor {
    private static final String MSG_DIR = "/MicroMsg";

    private static final int INVALID_POS = -1;

    private static final String DOC_DIR = "/attachment";

    private static final String TAG = "FileViewExtractor";

    /**
     * Serves as two limits: a placeholder file is read only if it is at most this many bytes, and
     * a resolved target under this many bytes is rejected.
     */
    private static final long BYTE_STEP = 1024;

    /**
     * A file whose name contains this marker is a placeholder; the marker is appended to a missing
     * path to probe for one, and stripped from names in initFileInfo.
     */
    private static final String SPECIAL_CHARACTER = "⌖";

    /**
     * When mFlag equals this value, getSearchObjects also calls no-argument methods, and getFile
     * searches MSG_DIR trees instead of probing placeholder files.
     */
    private static final int FLAG_TRAVEL = 0x0001;

    /**
     * Selects the lookup strategy in getFullPath; it stays null when the constructor returns
     * early.
     */
    private String mTarget;

    /**
     * Names the field to read on the starting object, or holds the special values "intent"
     * (context target) or "tag" (long-click target).
     */
    private String mTargetField;

    /**
     * Semicolon-separated fragments of type names, one per hop of the field chain walked by
     * searchFieldObject.
     */
    private String mPath;

    /**
     * Name of the field read at the end of the chain; the value "String" instead scans String
     * fields for an mp4 path. For the "intent" case it is the extra's key.
     */
    private String mField;

    private String mType;

    /**
     * Semicolon-separated endings appended to the raw name when probing folders in
     * traverseForFile.
     */
    private String mSuffix;

    /**
     * Subfolder name looked for under each child of a MSG_DIR root, and under the data directory
     * in the "self" case.
     */
    private String mDir;

    private int mFlag;

    /**
     * File name without the placeholder marker, set by initFileInfo or by the "self" lookup and
     * read by getAttachmentDoc.
     */
    private String mFileName;

    private String mExtension = "";

    /**
     * Length of the largest candidate found through a ".ref" folder.
     */
    private long mFileSizeBytes = 0;

    /**
     * Canonical path of the last attachment candidate; it is set before existence is checked, and
     * the "self" lookup returns it.
     */
    private String filePath;

    public FileViewProcessor(View targetView, ViewInfo viewInfo) {
        ViewInfoEx viewInfoEx = ViewInfoEx.fromViewInfo(viewInfo);
        // With no rule, every field stays null and mFlag stays 0, so getFullPath later returns
        // null.
        if (viewInfoEx == null) {
            return;
        }
        mTarget = viewInfoEx.getTarget();
        mTargetField = viewInfoEx.getTargetField();
        mPath = viewInfoEx.getPath();
        mField = viewInfoEx.getField();
        mType = viewInfoEx.getType();
        mFlag = viewInfoEx.getFlag();
        mSuffix = viewInfoEx.getExtraPathSuffix();
        mDir = viewInfoEx.getDirectory();
    }

    /**
     * Searches the internal data directory's MSG_DIR tree first, then MSG_DIR under the parent of
     * the external files directory. The second search runs only if the first found nothing. The
     * whole path string is passed as the raw name that traverseForFile joins under each mDir
     * folder.
     */
    private File customizeProcessVideoFile(String path, Context context) {
        File targetFile = null;
        if (context.getDataDir() != null) {
            File targetFiles = new File(context.getDataDir().getPath() + MSG_DIR);
            if (targetFiles.exists()) {
                targetFile = traverseForFile(path, targetFiles);
            }
        }
        if (targetFile == null || !targetFile.exists()) {
            File path0 = context.getExternalFilesDir(null);
            if (path0 != null && path0.getParentFile() != null) {
                File externalFiles = new File(
                        path0.getParentFile().getPath() + MSG_DIR);
                if (externalFiles.exists()) {
                    targetFile = traverseForFile(path, externalFiles);
                }
            }
        }
        return targetFile;
    }

    /**
     * Depends on mFileName having been set earlier; it looks for attachmentDir/mFileName. If that
     * file is absent, it treats the same path plus the marker as a placeholder.
     */
    private File getAttachmentDoc(Context context, String suffix) {
        File path;
        File attachmentDir = traverseForAttachmentDir(context, suffix);
        if (attachmentDir == null) {
            Log.w(TAG, "getAttachmentDoc: no attachment directory found");
            return null;
        }

        path = new File(attachmentDir, mFileName);
        try {
            // A canonical path can fail for an unreadable path; the lookup then continues with the
            // plain path.
            this.filePath = path.getCanonicalPath();
            Log.d(TAG, "File path set to: " + filePath);
        } catch (IOException e) {
            Log.w(TAG, "getAttachmentDoc IOException: "
                + e.getMessage());
        }

        if (path.exists()) {
            return path;
        }
        Log.w(TAG, "Attachment file does not exist, searching with extra string");
        return searchFileAddExtraString(path.getPath() + SPECIAL_CHARACTER);
    }

    /**
     * Checks the view itself first, then each View ancestor, and returns the first one with a
     * click listener, or null when it reaches a non-View parent.
     */
    private View getClickListenerTarget(View clickView) {
        View target = null;
        View clickListenerView = clickView;
        while (clickListenerView != null) {
            if (clickListenerView.hasOnClickListeners()) {
                target = clickListenerView;
                break;
            }
            ViewParent parent = clickListenerView.getParent();
            clickListenerView = (parent instanceof View) ? (View) parent : null;
        }
        return target;
    }

    /**
     * Looks the field up on cls and, on NoSuchFieldException, retries on each superclass in turn.
     * For example, "mListenerInfo" with View.class is found on View at once. It returns null once
     * the superclass chain runs out.
     */
    private Object getDeclaredObject(Object obj, String field, Class<?> cls) {
        if (field == null || obj == null || cls == null) {
            return null;
        }
        try {
            Field selectClass = cls.getDeclaredField(field);
            return getDeclaredObjectByField(selectClass, obj);
        } catch (NoSuchFieldException e) {
            Class<?> superClass = cls.getSuperclass();
            if (superClass != null) {
                return getDeclaredObject(obj, field, superClass);
            }
        }
        return null;
    }

    /**
     * Access and argument failures give null, which callers cannot tell apart from a field that
     * holds null.
     */
    private Object getDeclaredObjectByField(Field selectClass, Object obj) {
        try {
            selectClass.setAccessible(true);
            return selectClass.get(obj);
        } catch (IllegalAccessException | IllegalArgumentException ne) {
            return null;
        }
    }

    /**
     * Only methods with no parameters are passed in; any exception from the call, including one
     * thrown inside it, is turned into null.
     */
    private Object getDeclaredObjectByMethod(Method getPath, Object obj) {
        try {
            getPath.setAccessible(true);
            return getPath.invoke(obj);
        } catch (Exception ne) {
            return null;
        }
    }

    /**
     * Returns the text after the last dot: "/a/b.mp4" gives "mp4", while "/a/b." and a path with
     * no dot both give "".
     */
    private String getExtensionByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int extensionStart = path.lastIndexOf(".");
        if (extensionStart != INVALID_POS && extensionStart < path.length() - 1) {
            return path.substring(extensionStart + 1);
        } else {
            return "";
        }
    }

    /**
     * Seeds the search with obj as the only candidate at depth 1. Any exception thrown during
     * reflection is logged and turned into null.
     */
    private Object getFieldObject(Object obj) {
        if (obj == null || TextUtils.isEmpty(mField)) {
            Log.d(TAG, "getFieldObject: obj or field is null, returning null");
            return null;
        }
        Object result = null;
        List<String> elementId = new ArrayList<>();
        initPrefixList(elementId);
        List<Object> objList = new ArrayList<>();
        objList.add(obj);
        try {
            result = searchFieldObject(elementId, mField, objList, 1);
        } catch (Exception e) {
            Log.w(TAG, "getFieldObject exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the text after the last slash, so "/x/y.pdf" gives "y.pdf"; a path with no slash
     * gives "".
     */
    private String getFileNameWithSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int fileNameStart = path.lastIndexOf("/");
        if (fileNameStart != INVALID_POS) {
            return path.substring(fileNameStart + 1);
        } else {
            return "";
        }
    }

    /**
     * Reads View's private mListenerInfo and then its mOnClickListener, and runs the field chain
     * on the listener object itself.
     */
    private String getFullPathFromClickListener(View targetView) {
        View clickListenerTarget = getClickListenerTarget(targetView);
        if (clickListenerTarget == null) {
            return null;
        }

        Object mListenerInfo = getDeclaredObject(clickListenerTarget, "mListenerInfo", View.class);
        Object mListenerObj = mListenerInfo != null
            ? getDeclaredObject(mListenerInfo, "mOnClickListener", mListenerInfo.getClass())
            : null;
        Object result = getFieldObject(mListenerObj);
        if (result instanceof String) {
            return (String) result;
        }
        return null;
    }

    /**
     * Only an Activity context is handled. "intent" reads the string extra keyed by mField; any
     * other value runs the field chain on the Activity.
     */
    private String getFullPathFromContextTarget(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        String fullPath = null;
        if ("intent".equals(mTargetField)) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                fullPath = intent.getStringExtra(mField);
            }
        } else {
            Object result = getFieldObject(context);
            fullPath = (result instanceof String) ? (String) result : null;
        }
        return fullPath;
    }

    /**
     * Same as the click-listener lookup, but it finds the ancestor with a long-click listener and
     * reads mOnLongClickListener.
     */
    private String getFullPathFromLongClickListener(View targetView) {
        View longClickListenerTarget = getLongClickListenerTarget(targetView);
        if (longClickListenerTarget == null) {
            return null;
        }

        Object mListenerInfo = getDeclaredObject(longClickListenerTarget, "mListenerInfo", View.class);
        Object mListenerObj = mListenerInfo != null
            ? getDeclaredObject(mListenerInfo, "mOnLongClickListener", mListenerInfo.getClass())
            : null;
        Object result = getFieldObject(mListenerObj);
        if (result instanceof String) {
            return (String) result;
        }
        return null;
    }

    /**
     * The nearest long-clickable view, or its ancestor, supplies the start: its tag when
     * mTargetField is "tag", otherwise a field found by climbing from View.
     */
    private String getFullPathFromLongClickTarget(View targetView) {
        Log.d(TAG, "getFullPathFromLongClickTarget called");
        View longClickTarget = getLongClickTarget(targetView);
        if (longClickTarget == null) {
            Log.d(TAG, "getFullPathFromLongClickTarget: no long click target found");
            return null;
        }
        Object prefixFile = null;
        if ("tag".equals(mTargetField)) {
            prefixFile = longClickTarget.getTag();
        } else {
            prefixFile = getDeclaredObject(longClickTarget, mTargetField, View.class);
        }
        prefixFile = getFieldObject(prefixFile);
        if (prefixFile instanceof String) {
            return (String) prefixFile;
        }
        return null;
    }

    /**
     * Used for any mTarget not matched in getFullPath. The start is the view itself when
     * mTargetField is null, otherwise that field's value looked up from the view's runtime class.
     */
    private String getFullPathFromOtherScenes(View targetView) {
        Object prefixFile;
        Object oldPrefixFile = mTargetField != null
            ? getDeclaredObject(targetView, mTargetField, targetView.getClass())
            : targetView;
        prefixFile = getFieldObject(oldPrefixFile);

        if (prefixFile instanceof String) {
            return (String) prefixFile;
        }
        return null;
    }

    /**
     * The view itself is skipped. Each View ancestor is tried in turn, from nearest to farthest,
     * until one yields a String.
     */
    private String getFullPathFromParentTarget(View targetView) {
        Object prefixFile = null;
        ViewParent parent = targetView.getParent();
        while (parent instanceof View) {
            if (mTargetField != null) {
                prefixFile = getDeclaredObject(parent, mTargetField, parent.getClass());
            } else {
                prefixFile = parent;
            }
            prefixFile = getFieldObject(prefixFile);
            if (prefixFile instanceof String) {
                return (String) prefixFile;
            }
            parent = ((View) parent).getParent();
        }
        return null;
    }

    /**
     * Collects only String fields declared on the view's own class, not its superclasses, and
     * looks at values ending in "mp4". The first one that exists on disk is returned. For a
     * missing one, its file name is tried in the attachment directory under mDir.
     */
    private String getFullPathFromWechatLargeVideo(View targetView) {
        Field[] javaClazzValues = targetView.getClass().getDeclaredFields();
        ArrayList<String> valuesList = new ArrayList<>();
        for (Field declaredField : javaClazzValues) {
            if (String.class.equals(declaredField.getType())) {
                declaredField.setAccessible(true);
                String value = null;
                try {
                    value = (String) declaredField.get(targetView);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "IllegalAccessException for field: " + declaredField.getName());
                } catch (Exception e) {
                    Log.w(TAG, "Exception for field: " + declaredField.getName()
                        + ": " + e.getMessage());
                }
                if (value != null) {
                    valuesList.add(value);
                }
            }
        }
        for (String path : valuesList) {
            if (path.endsWith("mp4")) {
                if (new File(path).exists()) {
                    return path;
                } else {
                    // lastIndexOf gives -1 when there is no slash, so the +1 takes the whole
                    // string as the name.
                    mFileName = path.substring(path.lastIndexOf("/") + 1);
                    File doc = getAttachmentDoc(targetView.getContext(), mDir);
                    if (doc != null && doc.exists()) {
                        // Returns the canonical path recorded by getAttachmentDoc rather than
                        // doc's own path.
                        return filePath;
                    }
                    Log.d(TAG, "Attachment doc not found");
                }
            }
        }
        return null;
    }

    private View getLongClickListenerTarget(View clickView) {
        View target = null;
        View clickListenerView = clickView;
        while (clickListenerView != null) {
            if (clickListenerView.hasOnLongClickListeners()) {
                target = clickListenerView;
                break;
            }
            ViewParent parent = clickListenerView.getParent();
            clickListenerView = (parent instanceof View) ? (View) parent : null;
        }
        return target;
    }

    private View getLongClickTarget(View clickView) {
        View target = null;
        View clickListenerView = clickView;
        while (clickListenerView != null) {
            if (clickListenerView.isLongClickable()) {
                target = clickListenerView;
                break;
            }
            ViewParent parent = clickListenerView.getParent();
            clickListenerView = (parent instanceof View) ? (View) parent : null;
        }
        return target;
    }

    /**
     * Walks up to maxParent classes, starting at cls. It collects non-null values of declared
     * fields whose type name contains the fragment, so "Holder" would match any type name with
     * that substring. Results build up across all levels.
     */
    private List<Object> getSearchObjects(Object obj, String field, Class<?> cls, int maxParent) {
        List<Object> result = new ArrayList<>();
        int parentNum = 0;
        while (cls != null && parentNum < maxParent) {
            Field[] fields = cls.getDeclaredFields();
            Object value = null;
            for (Field fd : fields) {
                if (fd.getType().getName().contains(field)) {
                    value = getDeclaredObjectByField(fd, obj);
                    if (value != null) {
                        result.add(value);
                    }
                }
            }
            // The method fallback is checked against the running total, so once a field matched on
            // a subclass, superclass methods are not tried.
            if (result.size() == 0 && mFlag == FLAG_TRAVEL) {
                Method[] methods = cls.getDeclaredMethods();
                for (Method md : methods) {
                    if (md.getParameterCount() <= 0 && md.getReturnType().getName().contains(field)) {
                        value = getDeclaredObjectByMethod(md, obj);
                        if (value != null) {
                            result.add(value);
                        }
                    }
                }
            }
            parentNum += 1;
            cls = cls.getSuperclass();
        }
        return result;
    }

    /**
     * Picks the first String candidate whose extension is exactly "mp4"; other types and
     * extensions are skipped.
     */
    private Object getVideoValidPath(List<Object> searchObjects) {
        if (searchObjects != null && searchObjects.size() != 0) {
            for (Object obj : searchObjects) {
                if (obj instanceof String) {
                    String path = (String) obj;
                    String type = getExtensionByPath(path);
                    if ("mp4".equals(type)) {
                        return obj;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The name keeps its extension but loses the marker. The extension is taken from the full path
     * as given.
     */
    private void initFileInfo(File targetFile) {
        if (targetFile == null) {
            return;
        }
        String originFile = getFileNameWithSuffix(targetFile.getPath());
        if (originFile.contains(SPECIAL_CHARACTER)) {
            originFile = originFile.replace(SPECIAL_CHARACTER, "");
        }
        mFileName = originFile;
        mExtension = getExtensionByPath(targetFile.getPath());
    }

    /**
     * Drops empty pieces, so "A;;B" gives the list [A, B].
     */
    private void initPrefixList(List<String> elementId) {
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        String[] splitPath = mPath.split(";");
        for (String single : splitPath) {
            if (!TextUtils.isEmpty(single)) {
                elementId.add(single);
            }
        }
    }

    /**
     * pre is a 1-based depth. While it does not exceed the list size, the prefix at pre-1 gathers
     * candidates across five class levels, and the search recurses at pre+1. Past the end, the
     * field is read. For mPath "A;B", depth 1 collects A-typed objects, depth 2 collects B-typed
     * objects from each of them, and depth 3 reads mField. With an empty list, the field is read
     * from the start object directly.
     */
    private Object searchFieldObject(List<String> prefixList, String field, List<Object> objList, int pre) {
        boolean lastFlag = pre > prefixList.size();
        for (Object obj : objList) {
            Class<?> cls = obj.getClass();
            if (lastFlag) {
                Object result = null;
                // "String" reads only the object's own class (one level) and keeps the first mp4
                // path.
                if ("String".equals(field)) {
                    List<Object> searchObjects = getSearchObjects(obj, field, cls, 1);
                    result = getVideoValidPath(searchObjects);
                } else {
                    result = getDeclaredObject(obj, field, cls);
                }
                if (result != null) {
                    return result;
                }
            } else {
                String prefix = prefixList.get(pre - 1);
                List<Object> searchObjects = getSearchObjects(obj, prefix, cls, 5);
                int nextPosition = pre + 1;
                Object finalResult = searchFieldObject(prefixList, field, searchObjects, nextPosition);
                if (finalResult != null) {
                    // The result is already held, so clearing the candidate lists does not affect
                    // what is returned.
                    objList.clear();
                    searchObjects.clear();
                    return finalResult;
                }
            }
        }
        return null;
    }

    // A small placeholder file holds the name of the real file, which is looked up under the sibling ".ref" folder
    private File searchFileAddExtraString(String path) {
        // The placeholder must exist and be at most BYTE_STEP bytes. Its lines are joined with no
        // separator to form the name searched in each ".ref" subfolder.
        Log.d(TAG, "searchFileAddExtraString called with path: " + path);
        File file = new File(path);
        if (!file.exists() || file.length() > BYTE_STEP) {
            return null;
        }

        StringBuilder fileInfo = new StringBuilder();
        // On a read error, whatever was read so far is kept and still used as the name.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                fileInfo.append(nextLine);
            }
        } catch (IOException e) {
            Log.w(TAG, "searchFileAddExtraString IOException: " + e.getMessage());
        }
        if (TextUtils.isEmpty(fileInfo)) {
            Log.w(TAG, "searchFileAddExtraString: file content is empty");
            return null;
        }

        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return null;
        }
        File targetFile = null;
        List<File> searchedList = new ArrayList<>();
        searchFileFromRef(parentFile, fileInfo.toString(), searchedList);
        if (!searchedList.isEmpty()) {
            // Keeps the longest candidate, and on ties the earlier one. For candidates of 500 and
            // 2048 bytes it keeps 2048. If the longest is 800 bytes, it falls under BYTE_STEP and
            // null is returned.
            targetFile = searchedList.get(0);
            mFileSizeBytes = targetFile.length();
            for (File target : searchedList) {
                long targetLen = target.length();
                if (targetLen > mFileSizeBytes) {
                    targetFile = target;
                    mFileSizeBytes = targetLen;
                }
            }
            if (targetFile.length() < BYTE_STEP) {
                Log.d(TAG, "searchFileAddExtraString: file too small, returning null");
                targetFile = null;
            }
        }

        return targetFile;
    }

    /**
     * Adds directory/childFileRef to the list when it exists; a missing or non-directory folder
     * adds nothing.
     */
    private void searchFileFromOneDirectory(File directory, String childFileRef, List<File> searchedList) {
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        File childFile = new File(directory.getPath() + "/" + childFileRef);
        if (childFile.exists()) {
            searchedList.add(childFile);
        }
    }

    /**
     * Looks in every immediate subfolder of parent/.ref. A candidate counts only if it normalizes
     * to a path inside that subfolder and exists.
     */
    private void searchFileFromRef(File parentFile, String fileInfo, List<File> searchedList) {
        if (!parentFile.exists()) {
            return;
        }
        File refPath = new File(parentFile.getPath() + "/.ref");
        if (!refPath.exists() || !refPath.isDirectory()) {
            return;
        }
        File[] subFiles = refPath.listFiles();
        if (subFiles == null || subFiles.length == 0) {
            return;
        }
        for (File subFile : subFiles) {
            if (subFile == null || !subFile.isDirectory()) {
                continue;
            }
            File childFile = new File(subFile.getPath() + "/" + fileInfo);
            if (isWithinDirectory(subFile, childFile) && childFile.exists()) {
                searchedList.add(childFile);
            }
        }
    }

    /**
     * Both paths are made absolute and normalized. For a base of /d/.ref/a, a child of
     * /d/.ref/a/../b becomes /d/.ref/b and is rejected. A child equal to the base is also
     * rejected.
     */
    private static boolean isWithinDirectory(File directory, File child) {
        java.nio.file.Path base = directory.toPath().toAbsolutePath().normalize();
        java.nio.file.Path resolved = child.toPath().toAbsolutePath().normalize();
        return !resolved.equals(base) && resolved.startsWith(base);
    }

    /**
     * Returns the first child directory of dataDir+MSG_DIR that holds the suffix subfolder.
     * listFiles gives no set order, so with several matches the one chosen may vary.
     */
    private File traverseForAttachmentDir(Context context, String suffix) {
        File subDir = new File(
            context.getDataDir().getPath() + MSG_DIR
        );
        if (!subDir.exists()) {
            return null;
        }
        File[] listFiles = subDir.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            return null;
        }
        for (File singleFile : listFiles) {
            if (!singleFile.isDirectory()) {
                continue;
            }
            File targetDir = new File(singleFile.getPath(), suffix);
            if (targetDir.exists() && targetDir.isDirectory()) {
                return targetDir;
            }
        }
        return null;
    }

    /**
     * Needs both rawName and mDir. It gathers <child>/mDir for every child directory of rootDir,
     * then probes rawName, or rawName plus each suffix, in those folders.
     */
    private File traverseForFile(String rawName, File rootDir) {
        if (TextUtils.isEmpty(rawName) || TextUtils.isEmpty(mDir)) {
            return null;
        }
        List<File> searchFolderList = new ArrayList<>();
        File[] rootFiles = rootDir.listFiles();
        if (rootFiles != null) {
            for (File rootFile : rootFiles) {
                if (rootFile.isDirectory()) {
                    File folderFile = new File(
                        rootFile.getPath() + "/" + mDir
                    );
                    if (folderFile.exists()) {
                        searchFolderList.add(folderFile);
                    }
                }
            }
        }
        if (searchFolderList.isEmpty()) {
            return null;
        }
        List<File> searchedList = new ArrayList<>();
        if (TextUtils.isEmpty(mSuffix)) {
            for (File searchFolder : searchFolderList) {
                searchFileFromOneDirectory(searchFolder, rawName, searchedList);
            }
        } else {
            // With mSuffix "a;b", each folder is probed for rawName+"a" and then rawName+"b".
            String[] suffixList = mSuffix.split(";");
            for (File searchFolder : searchFolderList) {
                for (String suffix : suffixList) {
                    searchFileFromOneDirectory(searchFolder, rawName + suffix, searchedList);
                }
            }
        }
        if (searchedList.isEmpty()) {
            return null;
        }
        File targetFile = searchedList.get(0);
        // File info is recorded from the first hit before placeholder resolution, so mFileName is
        // the placeholder's name with the marker removed.
        initFileInfo(targetFile);
        String extraCharacter = targetFile.getName();
        if (extraCharacter.contains(SPECIAL_CHARACTER)) {
            targetFile = searchFileAddExtraString(targetFile.getPath());
        }

        return targetFile;
    }

    /**
     * Returns null when no path resolves or context is null. An existing path is returned as is
     * after its name is recorded. A missing path goes to the MSG_DIR search in travel mode;
     * otherwise the placeholder and then the attachment-directory fallbacks are tried.
     */
    public File getFile(View targetView, Context context) {
        String realPath = getFullPath(targetView, context);
        if (realPath == null || context == null) {
            return null;
        }
        File targetFile = new File(realPath);
        if (!targetFile.exists()) {
            if (mFlag == FLAG_TRAVEL) {
                targetFile = customizeProcessVideoFile(realPath, context);
            } else {
                // Must come before getAttachmentDoc, which looks for the mFileName set here.
                initFileInfo(targetFile);
                targetFile = searchFileAddExtraString(realPath + SPECIAL_CHARACTER);
                if (targetFile == null || !targetFile.exists()) {
                    // The attachment fallback searches DOC_DIR, unlike the "self" lookup, which
                    // uses mDir.
                    targetFile = getAttachmentDoc(context, DOC_DIR);
                }
            }
        } else {
            initFileInfo(targetFile);
        }

        return targetFile;
    }

    /**
     * Maps each known mTarget value to one strategy, and any other value to the default scene.
     * Each strategy returns a String or null, and none of them checks whether the path exists.
     */
    public String getFullPath(View targetView, Context context) {
        Log.d(TAG, "getFullPath called with target: " + mTarget);
        String fullPath = null;
        // mTarget is null when the constructor returned early, and a switch on it would throw.
        if (mTarget == null) {
            return null;
        }
        switch (mTarget) {
            case "context":
                fullPath = getFullPathFromContextTarget(context);
                break;
            case "self":
                fullPath = getFullPathFromWechatLargeVideo(targetView);
                break;
            case "parent":
                fullPath = getFullPathFromParentTarget(targetView);
                break;
            case "longclick":
                fullPath = getFullPathFromLongClickTarget(targetView);
                break;
            case "onclicklistener":
                fullPath = getFullPathFromClickListener(targetView);
                break;
            case "longclicklistener":
                fullPath = getFullPathFromLongClickListener(targetView);
                break;
            default:
                fullPath = getFullPathFromOtherScenes(targetView);
                break;
        }
        return fullPath;
    }
}
