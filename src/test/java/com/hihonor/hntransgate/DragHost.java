package com.hihonor.hntransgate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.DeepLinkInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.NativeAppActivity;
import com.hihonor.android.internal.app.QueryResolverInfoService;
import com.hihonor.brain.BrainService;
import com.hihonor.brain.IBrain;
import com.hihonor.brain.IBrainCallback;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.LanguageUtils;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the system's part in a drag session: the other apps' services the session binds (brain, share-target query),
 * a synced service catalogue, the bind of TransGateMainService and the drag events its windows receive. Tests that
 * use it run as a fresh process ({@link TestProcess}).
 */
public final class DragHost {
    public final Application app = RuntimeEnvironment.getApplication();

    /** What the session told the caller's IDragElemPopCallback, in order. */
    public final List<String> calls = new ArrayList<>();

    public ServiceController<TransGateMainService> controller;

    private ClipData mClip;

    public DragHost() {
        brain(Robolectric.buildService(BrainService.class).get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.hihonor.android.internal.app.QUERYSERVICE").setComponent(new ComponentName(
                        "com.hihonor.android.internal.app", QueryResolverInfoService.class.getName())),
                null, Robolectric.buildService(QueryResolverInfoService.class).get().onBind(null));
    }

    /** What the session asked the brain, in order. */
    public final List<Map> brainRequests = new ArrayList<>();

    /** Answers the session's brain bind with a brain that recommends these services for each request. */
    public void brainRecommends(AppClipInfo... services) {
        brain(new IBrain() {
            @Override
            public void executeTrigger(Map map, IBrainCallback callback) {
                brainRequests.add(map);
                Map<String, Object> result = new HashMap<>();
                result.put("resultCode", 0);
                result.put("recommendId", map.get("recommendId"));
                result.put("sessionId", "session-1");
                result.put("isParceled", false);
                result.put("serviceList", new ArrayList<>(List.of(services)));
                callback.onResult(result);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
    }

    /** Answers the session's brain bind with this brain. */
    public void brain(IBrain brain) {
        Binder binder = new Binder();
        binder.attachInterface(brain, "com.hihonor.brain.IBrain");
        brain(binder);
    }

    private void brain(IBinder binder) {
        ComponentName name = new ComponentName("com.hihonor.brain", "com.hihonor.brain.BrainService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(
                "com.hihonor.brain.action.BIND_BRAIN_SERVICE").setPackage(name.getPackageName()).setComponent(name),
                name, binder);
    }

    /** An installed activity that takes ACTION_SEND of this type. */
    public void shareTarget(ComponentName activity, String type) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** A catalogue row as the catalogue sync stores it, with its icon file (a session needs two or more rows). */
    public void catalogue(String id, String name, String action, ComponentName target) throws Exception {
        File icon = new File(app.getFilesDir(), id + ".png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            solid(96, 0xFF3366CC).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HispLocalIconInfo info = new HispLocalIconInfo();
        info.setServiceId(id);
        info.setServiceName(name);
        info.setLanguage(LanguageUtils.getLanguage(app));
        info.setLocalPath(icon.getPath());
        info.setPackageName(target.getPackageName());
        info.setActivityName(target.getClassName());
        info.setIntent(action);
        info.setSupported(true);
        IconDbUtil.insertData(List.of(info), "insert or replace into hisp_icon_info(id,name,icon_url,language,"
                + "icon_path,package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", app);
        HispInfoManager.setHasCacheHispInfo(app, 1);
    }

    /** An image in the app's cache, as a Uri of its FileProvider, the way the app shares its own files. */
    public Uri image(String name) throws Exception {
        File dir = new File(app.getCacheDir(), "images");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(40, 0xFF228844).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return FileProvider.getUriForFile(app, "com.hihonor.hntransgate.fileprovider", file);
    }

    /** An installed activity's service as the brain recommends it, with its catalogue row. */
    public AppClipInfo service(String id, String name, String action, ComponentName activity) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        catalogue(id, name, action, activity);
        AppClipInfo info = new AppClipInfo();
        info.appClipId = id;
        info.appClipType = 2;
        info.actions = new ArrayList<>(List.of(action));
        info.deepLinkInfo = new DeepLinkInfo();
        info.deepLinkInfo.nativeAppActivity = new NativeAppActivity();
        info.deepLinkInfo.nativeAppActivity.pkgName = activity.getPackageName();
        info.deepLinkInfo.nativeAppActivity.activityName = activity.getClassName();
        return info;
    }

    /** Binds the service as the system drag framework does; null when it refuses. */
    public IBinder bind(ClipData clip, String sourcePackage) {
        mClip = clip;
        Intent intent = new Intent(app, TransGateMainService.class).putExtra("clipdata", clip)
                .putExtra("packagename", sourcePackage);
        controller = Robolectric.buildService(TransGateMainService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        idle(50);
        return binder;
    }

    /**
     * Binds, then hands over the callback and the drag shadow as the drag framework does next: from another process,
     * through the binder's transactions, with a callback binder of its own. Robolectric reads a file descriptor that
     * came through a Parcel only after its writer closed it, which a transaction in one process cannot do, so the
     * shadow goes in by a direct call.
     */
    public ITransGateAidlInterface startDrag(ClipData clip, String sourcePackage) throws Exception {
        IBinder service = bind(clip, sourcePackage);
        ITransGateAidlInterface session = ITransGateAidlInterface.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
        session.setDragElemPopCallback(new IDragElemPopCallback() {
            private final Binder mBinder = new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    data.enforceInterface("com.hihonor.hntransgate.IDragElemPopCallback");
                    calls.add(code == 1 ? "notifyOpenDoorState(" + (data.readInt() != 0) + ")"
                            : code == 2 ? "notifySecondScale(" + data.readFloat() + ")" : "requestUnbind");
                    return true;
                }
            };

            @Override
            public void notifyOpenDoorState(boolean open) {
            }

            @Override
            public void notifySecondScale(float scale) {
            }

            @Override
            public void requestUnbind() {
            }

            @Override
            public IBinder asBinder() {
                return mBinder;
            }
        });
        File png = new File(app.getCacheDir(), "drag_shadow.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            solid(160, 0xFFCC6633).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Shadow centre on screen, touch point in the shadow, size of the dragged view, its scale, one source.
        ITransGateAidlInterface.Stub.asInterface(service).setDragInfo(
                ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY), 460, 1100, 80, 80, 160, 160, 1f, 0);
        idle(200);
        return session;
    }

    /** Moves the drag into the right edge zone and holds it there until the door opens (or 100 ticks pass). */
    public void dragToRightEdge() throws Exception {
        View base = window(R.id.trans_gate_base_layout);
        dispatch(base, DragEvent.ACTION_DRAG_STARTED, base.getWidth() / 2f, 1100);
        for (int i = 0; i < 100 && !calls.contains("notifyOpenDoorState(true)"); i++) {
            dispatch(base, DragEvent.ACTION_DRAG_LOCATION, base.getWidth() - 10, 1100);
            Thread.sleep(40);
            idle(100);
        }
        idle(1000);
    }

    /**
     * Starts the drag in the middle of the screen and holds it still until the door opens (or 100 ticks pass). The
     * ring's ripple counts its frames in wall-clock time, so frames come only as the clock is moved and each tick
     * waits a frame's worth of wall-clock time.
     */
    public void holdInTheMiddle() throws Exception {
        View base = window(R.id.trans_gate_base_layout);
        View ring = window(R.id.view_diffusion);
        ShadowChoreographer.setPaused(true);
        dispatch(base, DragEvent.ACTION_DRAG_STARTED, 540, 1100);
        dispatch(ring, DragEvent.ACTION_DRAG_STARTED, 540, 1100);
        for (int i = 0; i < 100 && !calls.contains("notifyOpenDoorState(true)"); i++) {
            dispatch(ring, DragEvent.ACTION_DRAG_LOCATION, 540, 1100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(40);
        }
        ShadowChoreographer.setPaused(false);
        idle(1000);
    }

    /** Drops the drag on the dock item with this title and ends the drag. */
    public void dropOn(String title) {
        View item = dockItem(title);
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        dropAt(at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f);
    }

    /** Drops the drag on the open door's window at this point and ends the drag. */
    public void dropAt(float x, float y) {
        View main = window(R.id.trans_gate_layout);
        dispatch(main, DragEvent.ACTION_DRAG_STARTED, x, y);
        dispatch(main, DragEvent.ACTION_DRAG_LOCATION, x, y);
        dispatch(main, DragEvent.ACTION_DROP, x, y);
        dispatch(window(R.id.trans_gate_base_layout), DragEvent.ACTION_DRAG_ENDED, x, y);
        dispatch(main, DragEvent.ACTION_DRAG_ENDED, x, y);
        idle(3000);
    }

    /** The titles the open door's dock shows. */
    public List<String> dock() {
        List<String> titles = new ArrayList<>();
        RecyclerView dock = window(R.id.trans_gate_layout).findViewById(R.id.service_list_view);
        for (int i = 0; i < dock.getChildCount(); i++) {
            titles.add(((TextView) dock.getChildAt(i).findViewById(R.id.service_title)).getText().toString());
        }
        return titles;
    }

    private View dockItem(String title) {
        RecyclerView dock = window(R.id.trans_gate_layout).findViewById(R.id.service_list_view);
        for (int i = 0; i < dock.getChildCount(); i++) {
            View item = dock.getChildAt(i);
            if (title.contentEquals(((TextView) item.findViewById(R.id.service_title)).getText())) {
                return item;
            }
        }
        throw new AssertionError("no dock item " + title + " in " + dock());
    }

    /** The windows the app has added, in order. */
    public List<View> windows() {
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(
                Context.WINDOW_SERVICE))).getViews());
    }

    /** The window whose content holds this view id. */
    public View window(int id) {
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        throw new AssertionError("no window with " + app.getResources().getResourceEntryName(id));
    }

    /** Runs the main looper for this long, letting the session's worker threads keep up. */
    public void idle(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void dispatch(View window, int action, float x, float y) {
        window.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, mClip.getDescription(),
                action == DragEvent.ACTION_DROP ? mClip : null, null, null, false));
    }

    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
