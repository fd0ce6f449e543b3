/*
 * Turns a selection drawn over a screenshot into either recognised text lines or recognised image
 * regions, and writes bitmaps and URIs as cache files for clipboard sharing. An instance takes the
 * selected rectangle plus lists of CVResult image regions and CVTextResult text lines, and the
 * constructor classifies them at once through getResult. getResult also marks selected lines and,
 * through setStartAndEndIndex, writes start and end line and word indexes into the given CropView.
 * updateSelectedArea and updateNewResult rerun that classification. The static helpers share
 * class-level state (sBitmap, mCropRect, CLIPDATA_URI, mSrcBitmapUri), so each call replaces what
 * an earlier one stored.
 */
package com.hihonor.hntransgate.serviceload;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.hihonor.hntransgate.ui.interaction.AbstractLogicCenter;
import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.RegularTextInfo;
import com.hihonor.hntransgate.ui.view.door.CropView;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.FileUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.RectUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class KnuckleRingProcess {
    /**
     * Last cropped bitmap cut by createClipdata or updateImageUri; each of those calls overwrites
     * it before writing it out through getImageUri.
     */
    public static Bitmap sBitmap;
    private static final String TAG = "KnuckleRingProcess";

    /**
     * Set by getResult: true only when the selection is classified as text (kind 2) and
     * mAutoRecognitionSwitchValue is non-zero.
     */
    public boolean mIsMatchWord = false;
    /**
     * True when at least one text line's rectangle overlaps the selected area by a positive area;
     * recomputed by getResult and updateHasWordFlag.
     */
    public boolean mHasWord = false;

    private List mImageResults;
    private List mTextResults;
    private Rect mSelectedArea;
    private CropView mCropView;
    /**
     * When 0, getResult never reports a word match and getResultRect returns the plain selection
     * without growing it.
     */
    private int mAutoRecognitionSwitchValue;
    /**
     * Current classification as (kind, list): kind 0 is empty, 1 holds image regions, 2 holds text
     * lines; updateNewResult replaces it only when the new one differs.
     */
    private Pair result;

    /**
     * Crop rectangle from the latest createClipdata or updateImageUri call, returned by
     * getCropRect.
     */
    private static Rect mCropRect;
    /**
     * URI of the last JPEG written by getImageUri with setClipDataUri true.
     */
    private static Uri CLIPDATA_URI;
    /**
     * URI of the full screenshot recorded by saveSrcBitmap; read and written under
     * AbstractLogicCenter.mScreenshotBitmapLock.
     */
    private static Uri mSrcBitmapUri;

    public KnuckleRingProcess(Rect mSelectedArea, List mImageResults, List mTextResults,
                                int AutoRecognitionSwitchValue, CropView mCropView) {
        this.mImageResults = mImageResults;
        this.mTextResults = mTextResults;
        this.mSelectedArea = mSelectedArea;
        this.mAutoRecognitionSwitchValue = AutoRecognitionSwitchValue;
        this.mCropView = mCropView;

        // Classification runs during construction, so each text line's select flag and the
        // CropView's start and end indexes are set as a side effect.
        this.result = getResult();
    }

    /**
     * Creates a file under the cache files directory, named after the URI's last path segment, and
     * returns a FileProvider URI for it at once. The content is copied on a MultiTaskUtils task,
     * so the file may still be empty or partial when the caller opens it. Returns null on null
     * input, an IO failure, or a name that resolves outside that directory.
     */
    public static Uri cacheUriToFile(Context context, Uri uri) {
        if (context == null || uri == null) {
            Log.e(TAG, "getCacheUri params error");
            return null;
        }
        File cacheFile;
        try {
            File fileDir = new File(context.getCacheDir(), "files");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            String name = uri.getLastPathSegment();
            cacheFile = new File(fileDir, name);
            String dirPath = fileDir.getCanonicalPath() + File.separator;
            // Canonical paths resolve ".." segments, so a segment such as "../x" lands outside the
            // files directory and is refused; the trailing separator keeps a sibling directory
            // such as "filesX" from passing the prefix test.
            if (!cacheFile.getCanonicalPath().startsWith(dirPath)) {
                Log.e(TAG, "getCacheUri invalid file name");
                return null;
            }
            // A file that already has this name is reused rather than recreated.
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
        Uri cacheUri = FileProvider.getUriForFile(context,
                "com.hihonor.hntransgate.fileprovider", cacheFile);

        // the content is copied in the background, the uri is returned right away
        File finalCacheFile = cacheFile;
        MultiTaskUtils.executeTask(new MultiTaskUtils.NamedRunnable("saveAll",
                () -> FileUtils.writeFile(context, uri, finalCacheFile)));
        return cacheUri;
    }

    /**
     * Deletes the plain files in the directory used by cacheUriToFile; File.delete does not remove
     * non-empty subdirectories, and each failed deletion is ignored.
     */
    public static void clearDirectory(Context context) {
        if (context == null) {
            return;
        }
        File fileDir = new File(context.getCacheDir(), "files");
        if (fileDir.exists()) {
            File[] files = fileDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * When scrollToCacheFileUri is given, it is wrapped as a URI clip and the bitmap arguments go
     * unused. Otherwise the crop is cut from platformBitmap, stored in sBitmap and mCropRect, and
     * written to a cache JPEG through getImageUri, which updates CLIPDATA_URI. Type 2 then returns
     * textData as a plain-text clip, type 1 returns the JPEG's URI clip, and any other type
     * returns null.
     */
    public static ClipData createClipdata(Context context, Rect cropRect, String textData,
                                          int dataType, Bitmap platformBitmap, Uri scrollToCacheFileUri) {
        //platformBitmap因是通用传参，多处调用使用，需ui界面通过锁进行处理。
        synchronized (AbstractLogicCenter.mScreenshotBitmapLock) {
            Bitmap bitmapSrc;
            if (scrollToCacheFileUri == null) {
                try {
                    // The crop must fit inside the bitmap: for a bitmap 2400 pixels high, a rect
                    // with top 2300 and height 200 is refused because 2300 + 200 = 2500 > 2400.
                    if (context == null || cropRect == null || platformBitmap == null
                            || platformBitmap.isRecycled()
                            || cropRect.top + cropRect.height() > platformBitmap.getHeight()
                            || cropRect.left + cropRect.width() > platformBitmap.getWidth() || cropRect.isEmpty()) {
                        Log.w(TAG, "createClipdata return null");
                        return null;
                    }
                    mCropRect = cropRect;
                    Log.i(TAG, "createClipdata");
                    bitmapSrc = Bitmap.createBitmap(platformBitmap, cropRect.left, cropRect.top,
                            cropRect.width(), cropRect.height());
                    sBitmap = bitmapSrc;
                } catch (Exception e) {
                    Log.e(TAG, "createClipdata() bitmapSrc is isRecycled: " + e.getMessage());
                    return null;
                }

                // 2: text clip, 1: image clip
                switch (dataType) {
                    case 2:
                        if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
                            // The JPEG is still written for a text clip, so getClipdataUri points
                            // at this crop even though the clip carries only text.
                            getImageUri(context, sBitmap);
                        }
                        return ClipData.newPlainText(TAG, textData);
                    case 1:
                        if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
                            Uri imageUri = getImageUri(context, sBitmap);
                            if (imageUri != null) {
                                return ClipData.newUri(context.getContentResolver(), "", imageUri);
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    default:
                        Log.i(TAG, "create Clip data with other flag " + dataType);
                        return null;
                }
            } else {
                Log.i(TAG, "createClipdata with scrollImageUri: " + scrollToCacheFileUri);
                return ClipData.newUri(context.getContentResolver(), "", scrollToCacheFileUri);
            }
        }
    }

    /**
     * Creates an empty JPEG file named by timestamp in the cache images directory, returns its
     * FileProvider URI at once, and compresses and writes the bitmap later on a MultiTaskUtils
     * task. The bitmap must stay unrecycled until that task runs; a failure inside the task is
     * only logged and leaves the file empty or partial.
     */
    public static Uri getBitmapUriWithAsyncSave(Context context, Bitmap bitmap) {
        Uri imageUri;
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "getBitmapUri params error");
            return null;
        }
        try {
            File fimages = new File(context.getCacheDir(), "images");
            if (!fimages.exists()) {
                fimages.mkdirs();
            }
            // Names use epoch milliseconds, so two calls in the same millisecond get the same file
            // and the second skips createNewFile.
            String name = System.currentTimeMillis() + ".jpg";
            File fileTmp = new File(fimages, name);
            if (!fileTmp.exists()) {
                fileTmp.createNewFile();
            }
            imageUri = FileProvider.getUriForFile(context,
                    "com.hihonor.hntransgate.fileprovider", fileTmp);

            File finalFileTmp = fileTmp;
            MultiTaskUtils.executeTask(new MultiTaskUtils.NamedRunnable("saveAllBitmap", () -> {
                FileOutputStream outputStream = null;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG quality; the whole encoded image is held in
                    // memory before it is written to the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bitmapdata = baos.toByteArray();
                    outputStream = new FileOutputStream(finalFileTmp);
                    outputStream.write(bitmapdata);
                    outputStream.flush();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "getBitmapUriWithAsyncSave" + e.getMessage());
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }));
            return imageUri;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    public static Uri getClipdataUri() {
        return CLIPDATA_URI;
    }

    public static Rect getCropRect() {
        return mCropRect;
    }

    /**
     * Delegates with setClipDataUri true, so the new URI becomes the value returned by
     * getClipdataUri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        return getImageUri(context, bitmap, true);
    }

    /**
     * Writes the bitmap on the calling thread as a quality-100 JPEG into a timestamp-named file in
     * the cache images directory and returns its FileProvider URI, or null on an IO failure.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap, boolean setClipDataUri) {
        Uri imageUri;
        FileOutputStream outputStream = null;
        try {
            File fimages = new File(context.getCacheDir(), "images");
            if (!fimages.exists()) {
                fimages.mkdirs();
            }
            String name = System.currentTimeMillis() + ".jpg";
            File fileTmp = new File(fimages, name);
            if (!fileTmp.exists()) {
                fileTmp.createNewFile();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A null or recycled bitmap still yields a file and a URI, but the file has zero bytes
            // because nothing was compressed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] bitmapdata = baos.toByteArray();

            outputStream = new FileOutputStream(fileTmp);
            outputStream.write(bitmapdata);
            outputStream.flush();
            // The stream is closed here and again in finally; a second close of a FileOutputStream
            // has no further effect.
            outputStream.close();

            imageUri = FileProvider.getUriForFile(context,
                    "com.hihonor.hntransgate.fileprovider", fileTmp);
            if (setClipDataUri) {
                CLIPDATA_URI = imageUri;
            }
            return imageUri;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * result = [0,[]]空
     * result = [1,[CVResult]]没有文字拿图片
     * result = [2,[CVTextResult]]拿文字
     */
    private Pair getResult() {
        // 重叠关系，且重叠面积大于60%
        Map<Integer, CVResult> bestMatch = new HashMap<>();
        List<CVTextResult> boundTextResults = new ArrayList<>();
        // bestMatch is keyed by overlap area, so when two image regions have exactly the same
        // overlap only the later one is kept.
        for (CVResult imageRs : (List<CVResult>) mImageResults) {
            Pair pair = computeArea(mSelectedArea, imageRs.mRect);
            int corrArea = (Integer) pair.first;
            // The ratio is the overlap over the image region's own area, plus 0.2 when the overlap
            // is within 2000 of the selection's area. Example: a 100x100 region half inside gives
            // 5000 / 10000 = 0.5, which fails; with a 6000 selection the bonus applies and 0.7
            // passes.
            if (((float) pair.second) > 0.6) {
                bestMatch.put(corrArea, imageRs);
            }
        }

        mHasWord = false;
        for (CVTextResult rs : (List<CVTextResult>) mTextResults) {
            // Any positive overlap selects a text line, however small.
            if ((Integer) computeArea(mSelectedArea, rs.mRect).first > 0) {
                mHasWord = true;

                rs.mLineInfo.setIsSelect(true);//将框选的文字所在行设为选中状态
                boundTextResults.add(rs);
            } else {
                rs.mLineInfo.setIsSelect(false);
            }
        }
        // Start and end marking runs only when some line was selected; otherwise the CropView
        // keeps its earlier indexes.
        if (mHasWord) {
            setStartAndEndIndex(boundTextResults);
        }
        // AtomicInteger serves only as a mutable sum the lambdas below can add to.
        AtomicInteger imageArea = new AtomicInteger();
        AtomicInteger wordArea = new AtomicInteger();
        bestMatch.keySet().forEach(imageArea::addAndGet);
        boundTextResults.forEach(t ->
                wordArea.addAndGet((Integer) computeArea(mSelectedArea, t.mRect).first));
        int totalArea = (mSelectedArea.right - mSelectedArea.left) * (mSelectedArea.bottom - mSelectedArea.top);

        Pair result;
        // Image wins when its summed overlap exceeds the text overlap, or when text covers at most
        // 10% of the selection. Example: a 400x300 selection (120000) with 10000 of text overlap
        // and no image gives 0.083, so kind 1 is returned with an empty list.
        if (imageArea.get() == 0 && wordArea.get() == 0) {
            result = new Pair(0, new ArrayList<>());
            mIsMatchWord = false;
        } else if (imageArea.get() > wordArea.get() || (float) wordArea.get() / totalArea <= 0.1) {
            result = new Pair(1, new ArrayList<>(bestMatch.values()));
            mIsMatchWord = false;
        } else {
            result = new Pair(2, new ArrayList<>(boundTextResults));
            mIsMatchWord = true;
        }
        // The switch clears only the flag; the chosen kind and list are returned unchanged.
        if (mAutoRecognitionSwitchValue == 0) {
            mIsMatchWord = false;
        }
        return result;
    }

    public static Uri getSrcBitmapUri() {
        synchronized (AbstractLogicCenter.mScreenshotBitmapLock) {
            return mSrcBitmapUri;
        }
    }

    /**
     * A non-null uri is stored as the source URI directly. Otherwise the bitmap is saved through
     * getBitmapUriWithAsyncSave and that URI is stored; invalid arguments leave the previous value
     * in place. The lock covers creating the URI only, and the JPEG write goes on after the lock
     * is released.
     */
    public static void saveSrcBitmap(
            Context context, Bitmap bitmap, Uri uri) {
        synchronized (AbstractLogicCenter.mScreenshotBitmapLock) {
            if (uri == null) {
                if (context == null || bitmap == null || bitmap.isRecycled()) {
                    Log.e(TAG, "saveSrcBitmap param is null");
                    return;
                }
                KnuckleRingProcess.mSrcBitmapUri = getBitmapUriWithAsyncSave(context,
                        bitmap);
                if (mSrcBitmapUri != null) {
                    Log.i(TAG, "saveSrcBitmap imageUri:" + mSrcBitmapUri.getLastPathSegment());
                }
                return;
            }
            KnuckleRingProcess.mSrcBitmapUri = uri;
        }
    }

    /**
     * Marks the selected line nearest the selection's top edge as the start and the line nearest
     * its bottom edge as the end, and records word positions on those LineInfo objects and in
     * mCropView.
     */
    private void setStartAndEndIndex(List textResults) {
        List<LineInfo> lineInfoList = new ArrayList<>();
        for (CVTextResult cvTextResult : (List<CVTextResult>) textResults) {
            lineInfoList.add(cvTextResult.mLineInfo);
        }
        // Built only from the selected lines; the ids that getNearestLine returns are used below
        // as positions in lineInfoList, and only ids inside its range are applied.
        RegularTextInfo regularTextInfo = new RegularTextInfo(lineInfoList, true);
        //以下是左上，正上，右上，左下，正下，右下的坐标
        int left = mSelectedArea.left;
        int top = mSelectedArea.top;
        int cropResultWidth = mSelectedArea.width();
        int cropResultHeight = mSelectedArea.height();
        Point p0 = new Point(left, top);
        Point p1 = new Point(left + cropResultWidth / 2, top);
        Point p2 = new Point(left + cropResultWidth, top);
        Point p3 = new Point(left, top + cropResultHeight);
        Point p4 = new Point(left + cropResultWidth / 2, top + cropResultHeight);
        Point p5 = new Point(left + cropResultWidth, top + cropResultHeight);
        float distance = 0.1F;
        // A 2 dp tolerance, converted to pixels with system resources, for matching a probe point
        // to a line.
        int lineThreshold = CommonUtils.dp2pxWithSystemRes(2f);
        int startLineId0 = RectUtil.getNearestLine(regularTextInfo, p0, lineThreshold, distance);
        int startLineId1 = RectUtil.getNearestLine(regularTextInfo, p1, lineThreshold, distance);
        int startLineId2 = RectUtil.getNearestLine(regularTextInfo, p2, lineThreshold, distance);
        // The minimum of the three top-edge probes picks the earliest line; if any probe returns a
        // negative value it wins the minimum, and the range check below then skips start marking.
        int startLineId = Math.min(startLineId0, Math.min(startLineId1, startLineId2));

        int endLineId0 = RectUtil.getNearestLine(regularTextInfo, p3, lineThreshold, distance);
        int endLineId1 = RectUtil.getNearestLine(regularTextInfo, p4, lineThreshold, distance);
        int endLineId2 = RectUtil.getNearestLine(regularTextInfo, p5, lineThreshold, distance);
        int endLineId = Math.max(endLineId0, Math.max(endLineId1, endLineId2));
        if (startLineId >= 0 && startLineId < lineInfoList.size()) {
            LineInfo startLine = lineInfoList.get(startLineId);
            startLine.setIsStartLine(true);//将框选的起始行设为Start
            int startWordId = RectUtil.getNearestWordInLine(startLine, p0, 3);//3为框选时字符所在的位置
            startLine.setStartWordIndex(startWordId);
            // set indexes into cropView
            if (mCropView != null) {
                // The CropView receives the line's own id from getLineId, not the list position
                // used to fetch it.
                mCropView.mStartLineIndex = startLine.getLineId();
                mCropView.mStartWordIndex = startWordId;
            }
        }
        // The maximum of the three bottom-edge probes picks the last line; the end word is taken
        // from the bottom-right corner only, just as the start word uses the top-left corner only.
        if (endLineId >= 0 && endLineId < lineInfoList.size()) {
            LineInfo endLine = lineInfoList.get(endLineId);
            endLine.setIsEndLine(true);//将框选的终止行设为end
            int endWordId = RectUtil.getNearestWordInLine(endLine, p5, 2);//2为框选时字符所在的位置
            endLine.setEndWordIndex(endWordId);

            // set indexes into cropView
            if (mCropView != null) {
                mCropView.mEndLineIndex = endLine.getLineId();
                mCropView.mEndWordIndex = endWordId;
            }
        }
    }

    /**
     * Crops bitmap to cropRect, stores the crop in sBitmap, and writes it through getImageUri so
     * CLIPDATA_URI follows the new crop. Unlike createClipdata, it takes no lock and makes no
     * bounds pre-check: an invalid region is only logged, and mCropRect has already been replaced
     * by then.
     */
    public static void updateImageUri(Context context, Rect cropRect, Bitmap bitmap) {
        mCropRect = cropRect;
        Bitmap bitmapSrc;
        try {
            bitmapSrc = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
            sBitmap = bitmapSrc;
            if (!bitmapSrc.isRecycled()) {
                getImageUri(context, sBitmap);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateImageUri() bitmapSrc is isRecycled: " + e.getMessage());
        }
    }

    /**
     * Returns (overlap area, overlap divided by rect2's area, plus 0.2 when the overlap is within
     * 2000 of rect1's area). Example: 0,0,100,100 against 50,50,150,150 overlaps 50x50 = 2500,
     * giving 0.25; 2500 is not within 2000 of 10000, so no bonus. Negative widths or heights clamp
     * to 0, so disjoint rects overlap by 0.
     */
    private Pair computeArea(Rect rect1, Rect rect2) {
        int totalArea1 = (rect1.right - rect1.left) * (rect1.bottom - rect1.top);
        int totalArea2 = (rect2.right - rect2.left) * (rect2.bottom - rect2.top);

        int corrWidth = Math.min(rect1.right, rect2.right) - Math.max(rect1.left, rect2.left);
        int corrHeight = Math.min(rect1.bottom, rect2.bottom) - Math.max(rect1.top, rect2.top);
        int corrArea = (Math.max(corrWidth, 0)) * (Math.max(corrHeight, 0));
        float percent = (float) corrArea / (float) totalArea2;

        // overlap close to the whole first rect gets a bonus
        if (corrArea >= totalArea1 - 2000 && corrArea <= totalArea1 + 2000) {
            percent += 0.2f;
        }
        return Pair.create(corrArea, percent);
    }

    /**
     * Starts from the selection. When the current result list is non-empty and the switch is on,
     * it grows the rect to the union of the selection and every result rectangle, reading each
     * entry as a CVResult for both image and text kinds.
     */
    public Rect getResultRect() {
        Rect result = new Rect(mSelectedArea);
        if (!((List)this.result.second).isEmpty() && this.mAutoRecognitionSwitchValue != 0) {
            for (CVResult rs : (List<CVResult>)((List)this.result.second)) {
                result.top = Math.min(result.top, rs.mRect.top);
                result.left = Math.min(result.left, rs.mRect.left);
                result.bottom = Math.max(result.bottom, rs.mRect.bottom);
                result.right = Math.max(result.right, rs.mRect.right);
            }
            Log.i(TAG, "getResultRect : " + result);
        }
        return result;
    }

    /**
     * Replaces the input lists from an (image list, text list) pair without reclassifying;
     * updateNewResult must run afterwards to refresh the result and flags.
     */
    public void setCvResult(Pair result){
        this.mImageResults = (List) result.first;
        this.mTextResults = (List) result.second;
    };

    /**
     * Recomputes only mHasWord, using the same positive-overlap test as getResult and stopping at
     * the first hit; line select flags and the result are left unchanged.
     */
    public void updateHasWordFlag() {
        mHasWord = false;
        for (CVResult rs : (List<CVTextResult>)mTextResults) {
            if ((Integer)computeArea(mSelectedArea, rs.mRect).first > 0) {
                mHasWord = true;
                break;
            }
        }
    }

    /**
     * Reclassifies through getResult, which updates the flags, line select states and CropView
     * indexes every time. The stored result is replaced only when the kind differs, or, for kinds
     * 1 and 2, when the lists differ. Returns whether it was replaced.
     */
    public boolean updateNewResult() {
        Log.i(TAG, "updateNewResult");
        Pair newRs = getResult();
        boolean isUpdate = true;
        if (((Integer) result.first).equals(newRs.first)) {
            // Two empty results count as unchanged.
            if ((Integer) newRs.first == 0) {
                isUpdate = false;
            } else {
                ((List)result.second).sort(Comparator.comparing(Object::hashCode));
                ((List)newRs.second).sort(Comparator.comparing(Object::hashCode));
                Log.i(TAG, result.second + "," + newRs.second);
                isUpdate = !((List)result.second).toString().equals(((List)newRs.second).toString());
            }
        }
        if (isUpdate) {
            result = newRs;
        }
        Log.i(TAG, "isUpdate:" + isUpdate);
        return isUpdate;
    }

    /**
     * The new selection and view are stored before reclassifying; the change flag from
     * updateNewResult is discarded.
     */
    public void updateSelectedArea(Rect selectedArea, CropView cropView) {
        mSelectedArea = selectedArea;
        mCropView = cropView;
        updateNewResult();
    }
}
