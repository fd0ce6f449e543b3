/*
 * Loads the app control list off the main thread and hands it to a view held only weakly. A call
 * to getAppControlList cancels any load still running, starts a new DataLoadingTask, and puts the
 * view in its loading state before the background fetch. A non-null result goes through
 * updateAppControlList, which puts the view back in its display state and passes it the list. If
 * the view has been collected, the results and state changes are simply dropped.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.os.AsyncTask;
import android.util.Log;

import com.hihonor.hntransgate.ui.settings.listener.IAppControlView;
import com.hihonor.hntransgate.ui.settings.listener.IAppController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * AppControlPresenter 类
 *
 */
public class AppControlPresenter {
    private static final String TAG = "AppControlPresenter";

    /**
     * Weak so a load still running does not keep the view alive; every use reads it through get()
     * and skips the work when it returns null.
     */
    private WeakReference mAppControlView;

    /**
     * The most recent task; onCancelled compares against it so that only the current load can
     * change the view's state.
     */
    private DataLoadingTask mLoadTask;

    private IAppController mAppController;

    /**
     * 构造方法
     *
     * @param appController 数据层接口
     * @param appControlView 视图层接口
     */
    public AppControlPresenter(IAppController appController, IAppControlView appControlView) {
        this.mAppController = appController;
        mAppControlView = new WeakReference<>(appControlView);
    }

    /**
     * 通过AppController获取数据
     *
     * @return List
     */
    private List getAdapterListFromList() {
        // Runs on a background thread, from doInBackground, so the controller's list query must
        // not need the main thread.
        return mAppController.getAppControlInfoList();
    }

    /**
     * 查询的方法
     */
    public void getAppControlList() {
        Log.i(TAG, "startLoadData");
        // Only one load is active at a time, so a repeated query drops the earlier, possibly
        // stale, result instead of letting two tasks race to update the view.
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            mLoadTask.cancel(true);
        }
        // The field is reassigned right after cancel(true); a replaced task's onCancelled runs
        // later on the main thread and then sees mLoadTask pointing at its successor.
        mLoadTask = new DataLoadingTask();
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 更新置Adapter的List数据并且回调刷新页面
     *
     * @param appControlList 置Adapter的List数据
     */
    public void updateAppControlList(List appControlList) {
        // A null list is ignored, so the view keeps whatever state it already had.
        if (appControlList == null) {
            return;
        }
        IAppControlView view = (IAppControlView) mAppControlView.get();
        if (view != null) {
            view.changeToDisPlayState();
            view.updateAppControlList(appControlList);
        }
    }

    /**
     * 查询内部类
     */
    class DataLoadingTask extends AsyncTask<Void, Void, List> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IAppControlView view = (IAppControlView) mAppControlView.get();
            if (view != null) {
                view.changeToLoadingState();
                Log.i(TAG, "onPreExecute changeToLoadingState");
            }
        }

        @Override
        protected List doInBackground(Void... voids) {
            // The list comes straight from the controller; a null here means onPostExecute does
            // nothing.
            return getAdapterListFromList();
        }

        @Override
        protected void onPostExecute(List appControlList) {
            super.onPostExecute(appControlList);
            // With a null result the view is never switched out of the loading state that
            // onPreExecute set.
            if (appControlList != null) {
                Log.i(TAG, "updateAppControlList" + appControlList.size());
                updateAppControlList(appControlList);
            }
        }

        @Override
        protected void onCancelled() {
            // Takes the view out of loading state when the current load is cancelled.
            super.onCancelled();
            IAppControlView view = (IAppControlView) mAppControlView.get();
            // A task replaced by a newer query fails this check, so it does not switch to display
            // while the replacement is still loading.
            if (view != null && mLoadTask == this) {
                Log.i(TAG, "changeToDisPlayState");
                view.changeToDisPlayState();
            }
        }
    }
}
