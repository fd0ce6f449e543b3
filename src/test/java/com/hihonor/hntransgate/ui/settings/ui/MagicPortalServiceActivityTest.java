/*
 * Exercises MagicPortalServiceActivity for each way it can be opened: a knuckle circle carrying a
 * screenshot and a gesture, a finger circle after AppClipService performs a clip, and a screenshot
 * thumbnail handing over system UI's binder. knuckleCircle builds the common intent, start records
 * every controller for restoreHost to destroy, and idleUntil pumps the main looper while
 * background work finishes. The tests check the crop rect, the dock, the broadcast to the dock
 * bar, and the save, edit and copy buttons. Others cover how a session ends, and the cases that
 * start no session: no cloud support, no extras, a locked screen, a circle too small, and a China
 * build without network.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.AppClipService;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.serviceload.KnuckleRingProcess;
import com.hihonor.hntransgate.ui.magictext.parser.OcrResultParserV2;
import com.hihonor.hntransgate.ui.magictext.parser.OcrResultParserV2Test;
import com.hihonor.hntransgate.ui.view.door.ButtonsView;
import com.hihonor.hntransgate.ui.view.door.CropView;
import com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture;
import com.hihonor.systemui.IScreenShotImage;
import com.hihonor.uikit.UiTestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MagicPortalServiceActivityTest {
    /**
     * The circle's bounds, 660 by 600 px, used as the gesture's four corners, so a crop that
     * follows the gesture's bounds equals this rect.
     */
    private static final Rect CIRCLE = new Rect(150, 330, 810, 930);

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every activity a test starts is kept here so restoreHost can destroy it, whether the test
     * passed or failed.
     */
    private final List<ActivityController<MagicPortalServiceActivity>> started = new ArrayList<>();

    /**
     * As on a device: an activity's context has a display (Robolectric's default: none); the vision engine and the
     * favorites app (whose entry is the dock's fallback service) are installed. Each test then starts the app as a
     * fresh process (the TestProcess rule), of an oversea build or a China one (ChinaBuild).
     */
    @Before
    public void deviceLikeHost() {
        // Set before any activity is built, and cleared afterwards so later tests get
        // Robolectric's default again.
        System.setProperty("robolectric.createActivityContexts", "true");
        VisionEngineFixture.install("ocr_high_precision_engine", "image_label_detect_engine", "preload_code_engine");
        PackageInfo collectCenter = new PackageInfo();
        collectCenter.packageName = "com.hihonor.collectcenter";
        collectCenter.applicationInfo = new ApplicationInfo();
        collectCenter.applicationInfo.packageName = collectCenter.packageName;
        collectCenter.applicationInfo.nonLocalizedLabel = "Favorites";
        shadowOf(app.getPackageManager()).installPackage(collectCenter);
    }

    @After
    public void restoreHost() {
        // Destroys each started activity, releasing the receivers it registered.
        started.forEach(ActivityController::destroy);
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** A knuckle circle (source 0) around a blue card on a white screen. */
    static Intent knuckleCircle(Rect circle) {
        // The screenshot is 1080 by 2340 px. The card spans (180,360) to (780,900), 30 px inside
        // CIRCLE on every side, so the circle encloses it.
        Bitmap screen = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(30, 120, 200));
        new Canvas(screen).drawRect(180, 360, 780, 900, paint);
        // The corners run clockwise from top-left, 10 ms apart, as one stroke.
        ArrayList<GesturePoint> points = new ArrayList<>();
        points.add(new GesturePoint(circle.left, circle.top, 0));
        points.add(new GesturePoint(circle.right, circle.top, 10));
        points.add(new GesturePoint(circle.right, circle.bottom, 20));
        points.add(new GesturePoint(circle.left, circle.bottom, 30));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return new Intent()
                .putExtra("com.qeexo.syswideactions.screenshot.bitmap", screen)
                .putExtra("com.qeexo.syswideactions.gesture", gesture)
                .putExtra("com.qeexo.syswideactions.screenshot.packagename", "com.example.notes");
    }

    /** Runs the main looper (animations, posted work) while background tasks go on, until done or 10 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 100 ms of looper time plus a 20 ms sleep; it returns without failing
        // on timeout, and the caller's assertions report any failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private MagicPortalServiceActivity start(Intent intent) {
        started.add(Robolectric.buildActivity(MagicPortalServiceActivity.class, intent).setup());
        // Returns the activity of the controller just recorded.
        return started.get(started.size() - 1).get();
    }

    private MagicPortalServiceActivity openPortal() throws InterruptedException {
        MagicPortalServiceActivity activity = start(knuckleCircle(CIRCLE));
        RecyclerView dock = activity.findViewById(R.id.service_list_view);
        // The dock counts as ready once its adapter is set and at least one item view is laid out.
        idleUntil(() -> dock.getAdapter() != null && dock.getChildCount() > 0);
        return activity;
    }

    @Test
    public void knuckleCircleShowsTheCropOverThePictureAndADock() throws Exception {
        MagicPortalServiceActivity activity = openPortal();
        UiTestUtil.layoutAndDraw(activity, "target/magic_portal.png");

        assertFalse(activity.isFinishing());
        CropView crop = activity.findViewById(R.id.crop_view);
        assertEquals(View.VISIBLE, crop.getVisibility());
        assertEquals(CIRCLE, crop.getCropRect());
        RecyclerView dock = activity.findViewById(R.id.service_list_view);
        assertEquals(View.VISIBLE, dock.getVisibility());
        assertTrue(dock.getAdapter().getItemCount() > 0);
        // Opening the portal broadcasts the close-dockbar action to the dock bar package.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "com.hihonor.hndockbar"
                .equals(intent.getPackage())
                && "android.intent.action.CLOSE_DOCKBAR_IN_PARTIALSPLITSCREEN".equals(intent.getAction())));
    }

    @Test
    public void saveInsertsTheCircledImageUnderPicturesMagicPortal() throws Exception {
        MagicPortalServiceActivity activity = openPortal();
        ButtonsView buttons = activity.findViewById(R.id.circle_icons_view);
        buttons.getSaveButton().performClick();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The save runs in the background, so the test waits for the toast that ends it.
        idleUntil(() -> "Saved to Gallery".equals(ShadowToast.getTextOfLatestToast()));

        // The first insert into the shadow resolver is the saved image.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("Pictures/MagicPortal", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Saved to Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensTheScreenshotEditorOnTheCircle() throws Exception {
        // The last selected crop mode, 2, is expected back as the editor's
        // crop_mode_from_smart_shot extra.
        Settings.System.putInt(app.getContentResolver(), "extra_crop_mode_last_selected", 2);
        MagicPortalServiceActivity activity = openPortal();
        // The editor intent carries this URI as its data, so the test waits until the source
        // bitmap has been stored.
        idleUntil(() -> KnuckleRingProcess.getSrcBitmapUri() != null);
        ButtonsView buttons = activity.findViewById(R.id.circle_icons_view);
        buttons.getEditButton().performClick();

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals("com.hihonor.screenshot.editor.EDIT", edit.getAction());
        assertEquals("com.hihonor.HnMultiScreenShot", edit.getPackage());
        assertEquals(KnuckleRingProcess.getSrcBitmapUri(), edit.getData());
        assertEquals("image/jpeg", edit.getType());
        // Each default here is the opposite of the expected value, so a missing extra fails the
        // check.
        assertFalse(edit.getBooleanExtra("WithScrollshot", true));
        assertEquals(app.getPackageName(), edit.getStringExtra("StartFrom"));
        assertEquals(2, edit.getIntExtra("crop_mode_from_smart_shot", 0));
        assertEquals(KnuckleRingProcess.getCropRect(), edit.getParcelableExtra("crop_rect_from_smart_shot", Rect.class));
        assertFalse(edit.getBooleanExtra("is_save_to_ps", true));
        assertEquals(app.getPackageName(), edit.getStringExtra("ScreenshotPackageName"));
        assertEquals(MagicPortalServiceActivity.class.getName(), edit.getStringExtra("ScreenshotActivityName"));
        ArrayList<PointF> path = edit.getParcelableArrayListExtra("path_from_smart_short", PointF.class);
        assertFalse(path.isEmpty());
    }

    @Test
    public void copyPutsTheSelectedTextOnTheClipboard() throws Exception {
        MagicPortalServiceActivity activity = openPortal();
        CropView crop = activity.findViewById(R.id.crop_view);
        ButtonsView buttons = activity.findViewById(R.id.circle_icons_view);
        // text recognised in the circle (handed to the crop as the portal does with the engine's text), all
        // selected; the extract toggle turns the buttons to text mode
        crop.setOcrText(new OcrResultParserV2().text2RegularTextInfo(
                OcrResultParserV2Test.text(200, 400, "hello world", "magic portal")));
        crop.addHandView();
        crop.selectArea(0, 0, 1, 1);
        buttons.getExtractTextButtonButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, buttons.mSwitchStatus);
        // In text mode the save button copies the selected text instead of saving an image.
        buttons.getSaveButton().performClick();

        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // the words of a line are joined as recognised, the lines with a blank
        assertEquals("helloworld magicportal", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void fingerCircleOpensThePortalOnTheScreenTheClipCaptured() throws Exception {
        // The AppClipService is created and its clip performed with an empty bundle first, since
        // the finger intent below carries no screenshot.
        AppClipService service = Robolectric.buildService(AppClipService.class).create().get();
        service.onBindAppClip(new AppClipInfo(), null).onPerform(new Bundle(), 0, null);
        // the circle screen hands on the finger's gesture (source 6), no screenshot
        Intent circle = knuckleCircle(CIRCLE);
        // The gesture is taken from knuckleCircle, so the crop is expected to match CIRCLE again.
        Intent finger = new Intent().putExtra("startFrom", "6")
                .putExtra("hnmagicportal.gesture", circle.getParcelableExtra("com.qeexo.syswideactions.gesture",
                        Gesture.class))
                .putExtra("circleFromPackageName", "com.hihonor.hnmagicportal");

        MagicPortalServiceActivity activity = start(finger);
        RecyclerView dock = activity.findViewById(R.id.service_list_view);
        idleUntil(() -> dock.getAdapter() != null && dock.getChildCount() > 0);

        assertFalse(activity.isFinishing());
        assertEquals(CIRCLE, ((CropView) activity.findViewById(R.id.crop_view)).getCropRect());
        assertTrue(dock.getChildCount() > 0);
    }

    @Test
    public void screenshotThumbnailOpensThePortalOnTheWholeScreen() throws Exception {
        // the screenshot thumbnail hands on system UI's binder for the shot (source 2)
        Bitmap shot = knuckleCircle(CIRCLE).getParcelableExtra("com.qeexo.syswideactions.screenshot.bitmap", Bitmap.class);
        // System UI's stub returns the same 1080 by 2340 bitmap as both the shot and its
        // background.
        IScreenShotImage.Stub systemUi = new IScreenShotImage.Stub() {
            @Override
            public Bitmap getScreenShotBitmap() {
                return shot;
            }

            @Override
            public Bitmap getScreenShotBackground() {
                return shot;
            }
        };
        Bundle binders = new Bundle();
        binders.putBinder("bitmap_service", systemUi);
        // The thumbnail rect covers only a corner, yet the crop checked below spans the whole 1080
        // by 2340 screen.
        Intent thumbnail = new Intent().putExtra("startFrom", "2").putExtras(binders)
                .putExtra("thumbnail_rect", new int[] {800, 1900, 1040, 2300})
                .putExtra("com.qeexo.syswideactions.screenshot.packagename", "com.hihonor.HnMultiScreenShot");

        MagicPortalServiceActivity activity = start(thumbnail);
        RecyclerView dock = activity.findViewById(R.id.service_list_view);
        idleUntil(() -> dock.getAdapter() != null && dock.getChildCount() > 0);

        assertFalse(activity.isFinishing());
        assertEquals(new Rect(0, 0, 1080, 2340), ((CropView) activity.findViewById(R.id.crop_view)).getCropRect());
    }

    @Test
    public void screenOffOrTheCloseDoorBroadcastEndsTheSession() throws Exception {
        MagicPortalServiceActivity first = openPortal();
        // A global screen-off broadcast ends the first session.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleUntil(first::isFinishing);
        assertTrue(first.isFinishing());

        MagicPortalServiceActivity second = openPortal();
        // The second session is ended by a local broadcast, so it goes through
        // LocalBroadcastManager rather than the application.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.hihonor.intent.closedoor"));
        idleUntil(second::isFinishing);
        assertTrue(second.isFinishing());
    }

    private boolean sessionStarted() {
        // Any broadcast addressed to the dock bar package counts as a started session.
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.hihonor.hndockbar".equals(intent.getPackage()));
    }

    @Test
    public void withoutCloudSupportNoSessionStarts() {
        // Pushes the cloud support flag as "false" before the activity starts.
        HwCfgFilePolicy.push("/magicgate/", "magicgate_is_support", "false");
        start(knuckleCircle(CIRCLE));
        assertFalse(sessionStarted());
    }

    @Test
    public void withoutExtrasNoSessionStartsAndBackIsIgnored() {
        MagicPortalServiceActivity bare = start(new Intent());
        // Without extras, back does not finish the activity, yet its screen-off receiver is still
        // registered.
        bare.onBackPressed();
        assertFalse(bare.isFinishing());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
        assertFalse(sessionStarted());
    }

    @Test
    public void lockedScreenOrTooSmallCircleFinishes() throws Exception {
        // With the keyguard locked, the activity is already finishing when setup returns.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        assertTrue(start(knuckleCircle(CIRCLE)).isFinishing());
        assertFalse(sessionStarted());

        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        // under min_crop_width (48dp = 144 px) high
        MagicPortalServiceActivity small = start(knuckleCircle(new Rect(150, 330, 810, 450)));
        idleUntil(small::isFinishing);
        assertTrue(small.isFinishing());
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void chinaWithoutCatalogueOrNetworkAsksForTheNetwork() {
        // Both Wi-Fi and mobile are reported disconnected, so the activity sees no network.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo
                    .newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        MagicPortalServiceActivity activity = start(knuckleCircle(CIRCLE));

        // The activity finishes during setup and toasts need_connect_net, with no broadcast to the
        // dock bar.
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.need_connect_net), ShadowToast.getTextOfLatestToast());
        assertFalse(sessionStarted());
    }
}
