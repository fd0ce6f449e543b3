/*
 * Drives the update SDK through UpdateCallAPI and some UpdateSDKImpl statics against fakes. These
 * are packages installed in Robolectric's package manager, a market content provider registered
 * under the market's authority, a MockWebServer for the detail query and a Binder stub for the
 * progress service. Results arrive on callbacks, so check() waits on a queue while UI flows run by
 * idling the main looper. The tests then compare result codes and interaction codes.
 */
package com.dorbebex.updater.upsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dorbebex.updater.upsdk.aidl.IUpdateCallback;
import com.dorbebex.updater.upsdk.api.AppResponseInfo;
import com.dorbebex.updater.upsdk.api.InteractionCallback;
import com.dorbebex.updater.upsdk.api.UpdateCallAPI;
import com.dorbebex.updater.upsdk.bean.AppInfo;
import com.dorbebex.updater.upsdk.util.DownloadSizeUtils;
import com.hihonor.appmarket.MarketUpdateProvider;
import com.hihonor.hntransgate.TestProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UpdateSDKImplTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Filled by the check callback, possibly from another thread, hence a blocking queue.
     */
    private final BlockingQueue<AppResponseInfo> results = new LinkedBlockingQueue<>();

    /**
     * Interaction end codes in arrival order; the assertions compare the whole list.
     */
    private final List<Integer> codes = new ArrayList<>();

    private final InteractionCallback interaction = new InteractionCallback() {
        @Override
        public void onUpdateDialogShow(Dialog updateDialog) {
        }

        @Override
        public void onInteractionEnd(int resultCode) {
            codes.add(resultCode);
        }
    };

    /** A market that has version 2 of this app, 2 MiB in full or 512 KiB as a diff. */
    public static class MarketWithUpdate extends MarketUpdateProvider {
        /**
         * Extras of the last call, kept static because Robolectric creates the provider instance,
         * not the test.
         */
        static Bundle sizeQuery;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            sizeQuery = extras;
            Bundle result = new Bundle();
            result.putInt("resultCode", 0);
            // queryAppSize gets the size answer; every other method gets the app record with
            // versionCode 2.
            result.putString("resultData", "queryAppSize".equals(method)
                    ? "{\"isDiff\":true,\"fullSize\":2097152,\"diffSize\":524288}"
                    : "{\"pkgName\":\"com.hihonor.hnmagicportal\",\"appName\":\"Magic Portal\","
                    + "\"versionCode\":\"2\",\"versionName\":\"2.0\",\"apkSize\":2097152}");
            return result;
        }
    }

    @Before
    public void setUp() {
        // the throttle compares with the last accepted call, kept in statics across tests
        UpdateSDKImpl.lastShowTime = 0;
        UpdateSDKImpl.setLoading(false);
        // Advances the main looper six seconds, running tasks posted with a delay up to then
        // before this test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private void installMarket(boolean sdkSupported) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.hihonor.appmarket";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The meta-data flag update_sdk is 1 or 0. With 0, the check in
        // checkParsesNewerVersionFromDetailServer goes to the detail server.
        info.applicationInfo.metaData.putInt("update_sdk", sdkSupported ? 1 : 0);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private AppResponseInfo check() throws InterruptedException {
        UpdateCallAPI.checkUpdateFromAppMarket(app, results::add);
        // Returns null after 20 seconds without an answer, which then fails the caller with a
        // NullPointerException.
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void checkWithoutMarketReportsCode10() throws Exception {
        // No market package is installed, and the answer is code 10.
        assertEquals(10, check().getResultCode());
    }

    @Test
    public void checkAsksMarketProviderWhichHasNoUpdate() throws Exception {
        installMarket(true);
        // The base provider, which the assertion below shows answers no update with code 1.
        Robolectric.setupContentProvider(MarketUpdateProvider.class, "com.hihonor.appmarket");

        AppResponseInfo info = check();

        assertEquals(1, info.getResultCode());
        assertTrue(info.toString(), info.toString().contains("message='no update'"));
    }

    @Test
    public void checkParsesNewerVersionFromDetailServer() throws Exception {
        installMarket(false);
        Robolectric.setupContentProvider(MarketWithUpdate.class, "com.hihonor.appmarket");
        File apk = File.createTempFile("base", ".apk");
        // This app's sourceDir points at the empty temp file, the apk the SDK identifies in both
        // the detail request and the size query.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        try (MockWebServer server = new MockWebServer()) {
            // the detail's keys of version code and name are blank in the SDK, so both read key ""
            server.enqueue(new MockResponse().setBody("{\"errorCode\":\"0\",\"data\":{\"packageName\":"
                    + "\"com.hihonor.hnmagicportal\",\"appName\":\"Magic Portal\",\"\":\"2\",\"fileSize\":2097152}}"));
            // The trailing slash is stripped because the SDK appends a path that begins with one,
            // as the recorded request path shows.
            Settings.Global.putString(app.getContentResolver(), "grs:com.hihonor.upsdk.appmarket.server:ROOT",
                    server.url("/").toString().replaceAll("/$", ""));

            AppResponseInfo info = check();

            assertEquals(0, info.getResultCode());
            assertEquals("2", info.getVersionCode());
            assertEquals("2", info.getVersionName());
            // the market sizes the download as its 512 KiB diff
            assertTrue(info.toString(), info.toString().contains("apkSize=524288"));
            RecordedRequest request = server.takeRequest();
            assertEquals("/distapi/updatersdkapi/v1/detail/base/query", request.getPath());
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            assertEquals("com.hihonor.hnmagicportal", body.getString("packageName"));
            // the size query describes the installed apk as the detail request does: its hash and its file
            JSONObject installed = new JSONObject(MarketWithUpdate.sizeQuery.getString("querySizeInstalledInfo"));
            assertEquals(body.getString("oldIdentifier"), installed.getString("identifier"));
            assertEquals(apk.getPath(), installed.getString("path"));
        }
    }

    @Test
    public void noNetworkAnswerEndsWith3003AndARepeatWithinASecondWith3018() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The second identical call comes straight after the first. The first ends with 3003 and a
        // no-network toast; the second is throttled and ends with 3018.
        UpdateCallAPI.handleUpdateWithAppMarketAdaptAppContext(activity, true, new AppResponseInfo(4), interaction);
        UpdateCallAPI.handleUpdateWithAppMarketAdaptAppContext(activity, true, new AppResponseInfo(4), interaction);
        // Runs the work the calls posted to the main thread before the codes are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(3003, 3018), codes);
        assertEquals(app.getString(R.string.app_list_net_not_connect_des), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDialogRoutesToMarketDetail() throws Exception {
        installMarket(true);
        Robolectric.setupContentProvider(MarketWithUpdate.class, "com.hihonor.appmarket");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // check() supplies the version-2 answer, so an update dialog opens; no code is recorded
        // until its positive button is clicked.
        UpdateCallAPI.handleUpdateWithAppMarketAdaptAppContext(activity, true, check(), interaction);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.hihonor.appmarket", intent.getPackage());
        // The data is a market details URI naming this package, followed by more query parameters.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("market://details?id=com.hihonor.hnmagicportal&"));
        // 3008 is the only code recorded when the dialog routes to the market.
        assertEquals(List.of(3008), codes);
    }

    @Test
    public void sizeQueryGivesDiffDownloadSize() {
        Robolectric.setupContentProvider(MarketWithUpdate.class, "com.hihonor.appmarket");

        // Empty JSON objects for both arguments are enough, since the provider only stores its
        // extras and answers fixed sizes.
        Bundle bundle = UpdateSDKImpl.queryAppSize(app, "{}", "{}");
        AppInfo appInfo = new AppInfo();
        UpdateSDKImpl.parseAppSizeInfo(appInfo, bundle.getString("resultData"));

        // The result is 524288 because isDiff is true in the provider's answer; the full size
        // would be 2097152.
        assertEquals(524288, DownloadSizeUtils.getDownloadSize(appInfo));
    }

    @Test
    public void updateInPlaceReportsMarketProgress() {
        installMarket(true);
        IUpdateCallback.Stub market = new IUpdateCallback.Stub() {
            @Override
            public void registerCallback(IUpdateCallback callback) throws android.os.RemoteException {
                // Answers registration at once with status 5 and an empty JSON object, so the
                // SDK's callback fires as soon as the SDK registers.
                callback.notifyStatus(5, "{}");
            }

            @Override
            public void notifyStatus(int status, String appInfo) {
            }
        };
        // Binding to this component returns the stub, so the name must match the one the SDK
        // binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.hihonor.appmarket", "update"), market);
        List<String> statuses = new ArrayList<>();

        UpdateCallAPI.updateAndMonitorProgress(app, false, true, (status, appInfo) -> statuses.add(status + appInfo));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one status arrives, concatenated with its app info.
        assertEquals(List.of("5{}"), statuses);
    }
}
