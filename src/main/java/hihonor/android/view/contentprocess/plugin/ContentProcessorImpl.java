/*
 * Finds the view under a touch point and pulls its content out through type-specific processors.
 * findTargetView first tries the touch views that ReflectUtils reports, then walks the view tree
 * from the root, then falls back to mTouchViewList, a cached drawable-less ImageView, or a group
 * that holds a matching leaf. Candidate views are matched against white-list and black-list
 * ViewInfo rules by class name, resource entry name, ancestor and sibling shapes. The search state
 * in mFindTouchView, mFindTouchGroup, mCacheImageView and mViewInfo carries over between calls
 * until cancelHandleTouchView clears it, so that call should come between touches.
 */
package hihonor.android.view.contentprocess.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hncontentrecognizer.ViewInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import hihonor.android.view.contentprocess.plugin.processor.EmojiViewProcessor;
import hihonor.android.view.contentprocess.plugin.processor.FileViewProcessor;
import hihonor.android.view.contentprocess.plugin.processor.ImageViewProcessor;
import hihonor.android.view.contentprocess.plugin.processor.LivePhotoViewProcessor;
import hihonor.android.view.contentprocess.plugin.processor.PartnerWebViewProcessor;
import hihonor.android.view.contentprocess.plugin.processor.TextViewProcessor;
import hihonor.android.view.contentprocess.plugin.processor.WebViewProcessor;
import hihonor.android.view.contentprocess.utils.ActivityToken;
import hihonor.android.view.contentprocess.utils.CommonUtil;
import hihonor.android.view.contentprocess.utils.LogPlugin;
import hihonor.android.view.contentprocess.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContentProcessorImpl implements ViewContentProcessor {
    private static final String TAG = ContentProcessorImpl.class.getSimpleName();
    /**
     * Runs inside a WebView: every span gets user-select text, and every p whose inline
     * user-select is none gets text, so the page text can be selected.
     */
    private static final String JS_SET_STYLE_TEXT = "javascript:(function(){"
            + "var objs = document.getElementsByTagName('span');"
            + "for(var i = 0; i < objs.length; i++) { "
            + "    objs[i].style.userSelect = 'text' }"
            + "var objs = document.getElementsByTagName('p');"
            + "for(var i = 0; i < objs.length; i++) { "
            + "if(objs[i].style.userSelect === 'none') {"
            + "     objs[i].style.userSelect = 'text' }}"
            + "})()";
    /**
     * Rule for the view found by the cache lookup; set only by the early-return branch of the
     * recursive findTouchView, and isValidGroup returns false while it is null.
     */
    private ViewInfoEx mViewInfo;
    private View mFindTouchView;
    private ViewGroup mFindTouchGroup;
    /**
     * Rules copied in by setWhiteActivityConfig; when this list is empty and a view is not
     * black-listed, any leaf under the touch point is accepted.
     */
    private List<ViewInfo> mWhiteViewInfoList = new ArrayList<>();
    private List<ViewInfo> mBlackViewInfoList = new ArrayList<>();
    /**
     * Read by getSystemTouchView and emptied by cancelHandleTouchView; only views that match a
     * white-list rule are returned from it.
     */
    private final List<View> mTouchViewList = new ArrayList<>();
    private Context mContext;
    private Activity mActivity;
    /**
     * When false, isTextType and isImageType always return false, so only white-list rules and the
     * empty-list case can select a view.
     */
    private boolean mGlobalDragEnable = false;
    /**
     * A hit ImageView without a drawable, kept as a fallback target instead of being accepted
     * directly.
     */
    private View mCacheImageView;
    private ActivityToken mActivityToken;

    private ContentProcessorImpl(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Each stage is skipped once an earlier one has set a result; after a hit, a view flagged as a
     * WeChat web view is replaced by its grandparent.
     */
    private View findTargetView(View globalView, float[] location) {
        // mFindTouchGroup and mCacheImageView are not reset here, so values left from an earlier
        // touch still steer this search.
        mFindTouchView = null;
        //从缓存中寻找
        List<WeakReference<View>> touchViews = ReflectUtils.getTouchViews();
        findTouchView(touchViews);
        //从根view中递归寻找
        findTouchView(globalView, location);
        if (mFindTouchView == null) {
            View targetView = getSystemTouchView();
            if (targetView != null) {
                mFindTouchView = targetView;
                LogPlugin.info(TAG, " getDispatchTouchView = " + mFindTouchView);
                return mFindTouchView;
            }
            if (mCacheImageView != null) {
                LogPlugin.info(TAG, " use cache imageView");
                mFindTouchView = mCacheImageView;
                return mFindTouchView;
            } else if (mFindTouchGroup != null && isValidGroup(mFindTouchGroup)) {
                mFindTouchView = mFindTouchGroup;
            }
        }
        if (mFindTouchView == null) {
            return null;
        }
        final ViewInfoEx viewInfo = ViewInfoEx.fromViewInfo(getSupportViewInfo(mFindTouchView));
        if (viewInfo != null && CommonUtil.isWechatWebView(viewInfo.getFlag())) {
            View targetView = findWechatTargetView(mFindTouchView);
            if (targetView != null) {
                mFindTouchView = targetView;
            }
        }
        LogPlugin.info(TAG, " findTouchView = " + mFindTouchView);
        return mFindTouchView;
    }

    /**
     * Depth-first hit test from rootView; location holds x and y, truncated to int and compared
     * with each view's global visible rect.
     */
    private void findTouchView(View rootView, float[] location) {
        // Reached only at the top-level call, because the child loop stops as soon as a view is
        // found; mViewInfo is refreshed for the cached hit.
        if (mFindTouchView != null) {
            mViewInfo = ViewInfoEx.fromViewInfo(getSupportViewInfo(mFindTouchView));
            return;
        }
        if (!isValidRect(rootView, (int) location[0], (int) location[1])) {
            return;
        }
        // A WebView is taken whole without looking at its children, and text selection is turned
        // on in its page.
        if (rootView instanceof WebView) {
            mFindTouchView = rootView;
            setToSupportTextSelect(rootView);
            return;
        }
        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            int count = vg.getChildCount();
            if (count > 0 && mFindTouchView == null) {
                // Children are tried from last to first because later children are drawn on top,
                // so the topmost view under the point wins.
                for (int i = count - 1; i >= 0 && mFindTouchView == null; i--) {
                    View sub = vg.getChildAt(i);
                    findTouchView(sub, location);
                }
            }
        } else {
            // Leaves are accepted by one of four tests: no white list and not black-listed, a
            // white-list rule match, a text-like view, or an image-like view.
            final boolean isNotContain = mWhiteViewInfoList.isEmpty() && !isBlackView(rootView);
            if (isNotContain
                    || getSupportViewInfo(rootView) != null
                    || (isTextType(rootView))
                    || isImageType(rootView)) {
                if (rootView instanceof ImageView) {
                    // An ImageView with nothing to show is remembered in mCacheImageView and the
                    // search goes on, so a sibling drawn below it can still be chosen.
                    if (((ImageView) rootView).getDrawable() == null) {
                        LogPlugin.info(TAG, "findTouchView: " + "ImageView no drawable");
                        mCacheImageView = rootView;
                        return;
                    }
                }
                LogPlugin.info(TAG, "findTouchView: view = " + rootView.getClass().getName());
                mFindTouchView = rootView;
            }
        }
    }

    /**
     * Picks one view from the weakly held touch views; returns at once if a view or group is
     * already set or the list is null or empty.
     */
    private void findTouchView(List<WeakReference<View>> list) {
        if (mFindTouchView != null || mFindTouchGroup != null
                || list == null || list.isEmpty()) {
            return;
        }
        List<WeakReference<View>> res = new LinkedList<>();
        for (WeakReference<View> v : list) {
            final View view = v.get();
            // Same acceptance tests as the leaf case of the tree walk; references whose view has
            // been collected are dropped.
            final boolean isNotContain = mWhiteViewInfoList.isEmpty() && !isBlackView(view);
            if (view != null
                    && (isNotContain
                    || getSupportViewInfo(view) != null || isTextType(view) || isImageType(view))) {
                res.add(v);
            }
        }
        // A single candidate is taken directly; an ImageView without a drawable is then rejected,
        // except for live-photo rules, which return before that test.
        if (res.size() == 1) {
            mFindTouchView = res.get(0).get();
            LogPlugin.info(TAG, "findTouchView: results = 1, "
                    + mFindTouchView.getClass().getName());
            ViewInfoEx info = ViewInfoEx.fromViewInfo(getSupportViewInfo(mFindTouchView));
            if (info != null && DRAG_TYPE_LIVE_PHOTO.equals(info.getSubType())) {
                return;
            }
            if (mFindTouchView instanceof ImageView) {
                if (((ImageView) mFindTouchView).getDrawable() == null) {
                    mFindTouchView = null;
                    return;
                }
            }
        } else if (res.size() > 1) {
            for (int i = 0; i < res.size(); i++) {
                WeakReference<View> weakView = res.get(i);
                View view = weakView.get();
                // With several candidates, the first with a positive id is preferred, for example
                // one inflated from a layout over one built in code with no id; otherwise the
                // first candidate is used.
                if (view != null && view.getId() > 0) {
                    LogPlugin.info(TAG, "findTouchView:res size:" + res.size()
                            + "," + view.getClass().getName());
                    mFindTouchView = view;
                    break;
                }
            }
            if (mFindTouchView == null) {
                mFindTouchView = res.get(0).get();
                LogPlugin.info(TAG, "findTouchView: view is "
                        + mFindTouchView.getClass().getName());
            }
        }
        if (mFindTouchView == null) {
            return;
        }
        final ViewInfoEx viewInfo =
                ViewInfoEx.fromViewInfo(getSupportViewInfo(mFindTouchView));
        // A plain ViewGroup result is moved to mFindTouchGroup and cleared, so the tree walk still
        // looks for a leaf; WebViews and partner web views stay as the target.
        if (mFindTouchView instanceof ViewGroup
                && !(mFindTouchView instanceof WebView)
                && (viewInfo == null || !CommonUtil.isPartnerWebView(viewInfo.getFlag()))) {
            mFindTouchGroup = (ViewGroup) mFindTouchView;
            mFindTouchView = null;
        }
    }

    private View getSystemTouchView() {
        for (int i = 0; i < mTouchViewList.size(); i++) {
            View view = mTouchViewList.get(i);
            if (view != null && getSupportViewInfo(view) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Returns null when targetView has no parent, the grandparent when it is a View, and
     * targetView itself when the grandparent is not a View.
     */
    private View findWechatTargetView(View targetView) {
        if (targetView == null || targetView.getParent() == null) {
            return null;
        }
        ViewParent viewParent = targetView.getParent().getParent();
        if (viewParent != null && viewParent instanceof View) {
            return (View) viewParent;
        }
        return targetView;
    }

    /**
     * Returns the first non-null white-list rule that matches the view, or null; a black-listed
     * view never matches.
     */
    private ViewInfo getSupportViewInfo(View view) {
        for (int i = 0; i < mWhiteViewInfoList.size(); i++) {
            ViewInfo data = mWhiteViewInfoList.get(i);
            if (data == null) {
                continue;
            }
            final ViewInfoEx viewInfo = ViewInfoEx.fromViewInfo(data);
            if (isViewInfoMatch(view, viewInfo)
                    && !isBlackView(view)) {
                return data;
            }
        }
        return null;
    }

    private boolean isBlackView(View view) {
        if (view == null) {
            return false;
        }
        for (ViewInfo data : mBlackViewInfoList) {
            if (data != null && isViewInfoMatch(view, ViewInfoEx.fromViewInfo(data))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order and stop at the first failure: exact simple class name, then resource
     * entry name, then the ancestor at the rule's nest depth.
     */
    private boolean isBaseInfoMatch(View view, ViewInfoEx info) {
        boolean isViewNameMatch = isViewNameMatch(view, info.getViewName());

        boolean isEntryNameMatch = isViewNameMatch && isEntryNameMatch(view, info.getId());

        boolean isParentMatch = isEntryNameMatch && isParentMatch(view, info.getParent(), info.getNest());
        return isViewNameMatch && isEntryNameMatch && isParentMatch;
    }

    /**
     * A nephews rule overrides a plain brother rule, and a cousin rule overrides a plain uncle
     * rule; with all four empty the view passes.
     */
    private boolean isExtraInfoMatch(View view, ViewInfoEx info) {
        boolean match;
        if (!TextUtils.isEmpty(info.getNephews())) {
            match = isNephewsMatch(view, info.getNephews(), info.getBrother());
        } else if (!TextUtils.isEmpty(info.getBrother())) {
            match = isBrotherMatch(view, info.getBrother());
        } else {
            match = true;
        }
        if (!match) {
            return false;
        }
        if (!TextUtils.isEmpty(info.getCousin())) {
            match = isCousinNameMatch(view, info.getCousin(), info.getUncle());
        } else if (!TextUtils.isEmpty(info.getUncle())) {
            match = isUncleMatch(view, info.getUncle());
        }
        return match;
    }

    private boolean isViewInfoMatch(View view, ViewInfoEx info) {
        return isBaseInfoMatch(view, info) && isExtraInfoMatch(view, info);
    }

    /**
     * Requires a visible, sized, attached view whose on-screen visible rectangle holds the point;
     * a fully clipped view has no rect and fails.
     */
    private boolean isValidRect(View view, int x, int y) {
        if (!isVisible(view)) {
            return false;
        }
        final Rect locationOnScreen = getLocationOnScreen(view);
        return locationOnScreen != null && locationOnScreen.contains(x, y);
    }

    private Rect getLocationOnScreen(View v) {
        if (v == null) {
            return null;
        }
        final Rect locationOnScreen = new Rect();
        return v.getGlobalVisibleRect(locationOnScreen) ? locationOnScreen : null;
    }

    /**
     * True when a white-list rule of the given type matches the view and the view is not
     * black-listed; a null type never matches.
     */
    private boolean isSameType(View view, String type) {
        if (type == null) {
            return false;
        }
        for (int i = 0; i < mWhiteViewInfoList.size(); i++) {
            ViewInfo data = mWhiteViewInfoList.get(i);
            if (data == null) {
                continue;
            }
            if (type.equals(data.getType()) && isViewInfoMatch(view, ViewInfoEx.fromViewInfo(data))
                    && !isBlackView(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects visible leaves into listView, last child first; an invisible group is skipped with
     * all its descendants.
     */
    private void setChild(ViewGroup rootView, List<View> listView) {
        int count = rootView.getChildCount();
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                final View view = rootView.getChildAt(i);
                if (isVisible(view)) {
                    if (view instanceof ViewGroup) {
                        setChild((ViewGroup) view, listView);
                    } else {
                        listView.add(view);
                    }
                }
            }
        }
    }

    private boolean isValidGroup(ViewGroup viewGroup) {
        if (viewGroup == null || this.mViewInfo == null) {
            return false;
        }
        List<View> listView = new ArrayList<>();
        setChild(viewGroup, listView);
        if (listView.isEmpty()) {
            return false;
        }
        for (View view : listView) {
            if (isSameType(view, this.mViewInfo.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A view counts as visible only if it is VISIBLE, has positive width and height, and is
     * attached to a window; GONE, INVISIBLE and zero-sized views fail.
     */
    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE
                && view.getWidth() > 0 && view.getHeight() > 0
                && view.isAttachedToWindow();
    }

    /**
     * True if some other visible child of the same parent has the given simple class name.
     */
    private boolean isBrotherMatch(View view, String brother) {
        boolean isBrother = false;
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup ancestor = (ViewGroup) view.getParent();
            for (int j = 0; j < ancestor.getChildCount(); j++) {
                View brotherView = ancestor.getChildAt(j);
                if (brotherView != null && !brotherView.equals(view)
                        && brotherView.getVisibility() == View.VISIBLE
                        && brotherView.getClass().getSimpleName().equals(brother)) {
                    isBrother = true;
                    break;
                }
            }
        }
        return isBrother;
    }

    /**
     * True if a visible sibling of class brother is a ViewGroup with a visible direct child of
     * class nephews.
     */
    private boolean isNephewsMatch(View view, String nephews, String brother) {
        boolean isNephews = false;
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup ancestor = (ViewGroup) view.getParent();
            for (int j = 0; j < ancestor.getChildCount(); j++) {
                View brotherView = ancestor.getChildAt(j);
                if (brotherView != null && !brotherView.equals(view)
                        && brotherView.getClass().getSimpleName().equals(brother)
                        && brotherView instanceof ViewGroup && brotherView.getVisibility() == View.VISIBLE
                        && isChildMatch((ViewGroup) brotherView, nephews)) {
                    isNephews = true;
                    break;
                }
            }
        }
        return isNephews;
    }

    /**
     * Same test as isNephewsMatch one level up: a visible sibling of the parent, of class uncle,
     * must hold a visible direct child of class cousin.
     */
    private boolean isCousinNameMatch(View view, String cousin, String uncle) {
        boolean isCousinNameMatch = false;
        if (view.getParent() != null && view.getParent().getParent() instanceof ViewGroup) {
            ViewGroup gAncestor = (ViewGroup) view.getParent().getParent();
            for (int j = 0; j < gAncestor.getChildCount(); j++) {
                View gBrotherView = gAncestor.getChildAt(j);
                if (gBrotherView != null && !gBrotherView.equals(view.getParent())
                        && gBrotherView.getClass().getSimpleName().equals(uncle)
                        && (gBrotherView instanceof ViewGroup) && gBrotherView.getVisibility() == View.VISIBLE &&
                        isChildMatch((ViewGroup) gBrotherView, cousin)) {
                    isCousinNameMatch = true;
                    break;
                }
            }
        }
        return isCousinNameMatch;
    }

    /**
     * True if a visible sibling of the parent has the given simple class name; the parent itself
     * is excluded.
     */
    private boolean isUncleMatch(View view, String uncle) {
        boolean isUncleMatch = false;
        if (view.getParent() != null && view.getParent().getParent() instanceof ViewGroup) {
            ViewGroup gAncestor = (ViewGroup) view.getParent().getParent();
            for (int j = 0; j < gAncestor.getChildCount(); j++) {
                View gBrotherView = gAncestor.getChildAt(j);
                //the 'P' of 'PA' and 'PB' is not the same.
                if (gBrotherView != null && !gBrotherView.equals(view.getParent())
                        && (gBrotherView.getVisibility() == View.VISIBLE)
                        && gBrotherView.getClass().getSimpleName().equals(uncle)) {
                    isUncleMatch = true;
                    break;
                }
            }
        }
        return isUncleMatch;
    }

    private boolean isTextType(View view) {
        boolean isTextType = false;
        if (isBlackView(view)) {
            return isTextType;
        }
        // Lower-cased class name test: a class named CustomTextView becomes customtextview, which
        // contains extview and so counts as text.
        if (mGlobalDragEnable) {
            final String className = view.getClass().getSimpleName().toLowerCase();
            if (view.getAccessibilityClassName() != null
                    && view.getAccessibilityClassName().toString().contains("extview")
                    || (view instanceof TextView)) {
                isTextType = true;
            } else if (className.contains("extview")) {
                isTextType = true;
            }
        }
        return isTextType;
    }

    /**
     * Applies the tests of isTextType to image views.
     */
    private boolean isImageType(View view) {
        boolean isImageType = false;
        if (isBlackView(view)) {
            return isImageType;
        }
        if (mGlobalDragEnable) {
            // Class names are lower-cased first, so a class named RoundImageView becomes
            // roundimageview and matches mageview.
            final String className = view.getClass().getSimpleName().toLowerCase();
            if (view.getAccessibilityClassName() != null
                    && view.getAccessibilityClassName().toString().contains("mageview")
                    || (view instanceof ImageView)) {
                isImageType = true;
            } else if (className.contains("mageview")) {
                isImageType = true;
            }
        }
        return isImageType;
    }

    /**
     * nest counts extra levels above the direct parent: nest 0 checks the parent, nest 1 the
     * grandparent; if a non-View parent ends the walk early, count stays below nest and the match
     * fails.
     */
    private boolean isParentMatch(View view, String pa, int nest) {
        if (TextUtils.isEmpty(pa)) {
            return true;
        }
        boolean isParentMatch = false;
        ViewParent cParent = view.getParent();
        int count = 0;
        while (count < nest && (cParent instanceof View)) {
            cParent = cParent.getParent();
            count++;
        }
        if (cParent != null && count == nest && cParent.getClass().getSimpleName().equals(pa)) {
            isParentMatch = true;
        }
        return isParentMatch;
    }

    private boolean isViewNameMatch(View view, String viewType) {
        return view.getClass().getSimpleName().equals(viewType);
    }

    /**
     * An empty rule id matches any view; otherwise a view with id 0 or an id whose entry name is
     * not found fails, and a view whose id resolves to title matches the rule id title.
     */
    private boolean isEntryNameMatch(View view, String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        boolean isEntryNameMatch = false;
        final Context viewContext = view.getContext();
        final Resources resources = viewContext.getResources();
        final int viewId = view.getId();
        if (resources != null && viewId != 0) {
            try {
                final String entryName = resources.getResourceEntryName(viewId);
                isEntryNameMatch = id.equals(entryName);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "not found entry");
            }
        } else {
            LogPlugin.warn(TAG, "not found resource");
        }
        return isEntryNameMatch;
    }

    /**
     * Only direct children are checked, and they must be visible and have exactly the given simple
     * class name.
     */
    private boolean isChildMatch(ViewGroup sp, String child) {
        for (int k = 0; k < sp.getChildCount(); k++) {
            View sChildView = sp.getChildAt(k);
            if (sChildView != null && sChildView.getVisibility() == View.VISIBLE
                    && sChildView.getClass().getSimpleName().equals(child)) {
                return true;
            }
        }
        return false;
    }

    private void setToSupportTextSelect(View view) {
        if (!(view instanceof WebView)) {
            return;
        }
        final WebView webView = (WebView) view;

        // The script runs one second later on the view's thread; JavaScript is switched on for
        // this WebView and stays on.
        webView.postDelayed(() -> {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.evaluateJavascript(JS_SET_STYLE_TEXT, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    LogPlugin.info(TAG, "setToSupportTextSelect done");
                }
            });
        }, 1000);
    }

    @Override
    public View findTouchView(float[] location, View globalView) {
        return findTargetView(globalView, location);
    }

    @Override
    public Bitmap analyzeImageView(View view, ViewInfo info) {
        // Each analyze method builds a new processor for the call, so processors keep no state
        // between calls.
        return new ImageViewProcessor(view, info).getImage(view, view.getContext());
    }

    @Override
    public String analyzeFileView(View view, ViewInfo info) {
        return new FileViewProcessor(view, info).getFullPath(view, view.getContext());
    }

    @Override
    public CharSequence analyzeTextView(View view, ViewInfo info) {
        return new TextViewProcessor(view, info).getText(view);
    }

    @Override
    public String analyzeEmojiView(View view, ViewInfo info) {
        return new EmojiViewProcessor(view.getContext(), info, mActivityToken).analyzeEmojiView(view);
    }

    /**
     * Rules flagged as partner web views go to PartnerWebViewProcessor; a null or unflagged rule
     * falls back to the generic WebViewProcessor.
     */
    @Override
    public String analyzeWebView(View view, ViewInfo info) {
        if (info != null) {
            final ViewInfoEx viewInfo = ViewInfoEx.fromViewInfo(info);
            if (viewInfo != null && CommonUtil.isPartnerWebView(viewInfo.getFlag())) {
                return new PartnerWebViewProcessor(view.getContext(), info, mActivityToken).analyzeWebView(view);
            }
        }
        return new WebViewProcessor(view.getContext(), mActivityToken).analyzeWebView(view);
    }

    @Override
    public void getWebViewBitmapAsync(View view, ViewInfo info,
                                      ViewContentProcessor.OnImageFetchedCallback callback) {
        if (info != null) {
            final ViewInfoEx viewInfo = ViewInfoEx.fromViewInfo(info);
            if (viewInfo != null && CommonUtil.isPartnerWebView(viewInfo.getFlag())) {
                new PartnerWebViewProcessor(view.getContext(), info, mActivityToken)
                        .getWebViewBitmapAsync(view, callback);
                return;
            }
        }
        new WebViewProcessor(view.getContext(), mActivityToken).getWebViewBitmapAsync(view, callback);
    }

    @Override
    public List<String> analyzeLivePhotoView(View view, ViewInfo ex, String subType) {
        return new LivePhotoViewProcessor(ex, mActivityToken).analyzeLivePhotoView(view, subType);
    }

    @Override
    public void refreshActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void initializeViewInfoLists(List<ViewInfo> whiteViewInfoList, List<ViewInfo> blackViewInfoList) {
        LogPlugin.info(TAG, "initializeViewInfoLists" + whiteViewInfoList + "," + blackViewInfoList);
        setWhiteActivityConfig(whiteViewInfoList);
        setBlackActivityConfig(blackViewInfoList);
    }

    @Override
    public void setWhiteActivityConfig(List<ViewInfo> whiteViewInfoList) {
        mWhiteViewInfoList.clear();
        mWhiteViewInfoList.addAll(whiteViewInfoList);
    }

    @Override
    public void setBlackActivityConfig(List<ViewInfo> blackViewInfoList) {
        mBlackViewInfoList.clear();
        mBlackViewInfoList.addAll(blackViewInfoList);
    }

    @Override
    public void refreshActivityToken(ActivityToken activityToken) {
        this.mActivityToken = activityToken;
    }

    @Override
    public void setGlobalDragEnable(boolean enable) {
        mGlobalDragEnable = enable;
    }

    /**
     * cancel handle ontouch event
     */
    public void cancelHandleTouchView() {
        mFindTouchView = null;
        mFindTouchGroup = null;
        mTouchViewList.clear();
        mCacheImageView = null;
        mViewInfo = null;
    }
}
