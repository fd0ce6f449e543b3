/*
 * Tests the portal's settings home screen under Robolectric: the carousel's page count and
 * auto-advance, the switch and service rows, the options menu, the privacy links, the consent
 * dialog's re-show limits and the account lookup on a debug device. Before each test the device
 * media is registered and the portal switch is turned on; launch() then builds the activity and
 * drains the main looper so views, dialogs and posted work exist before any assertion. Rows are
 * found by preference key through PreferenceRows, and the China-build cases swap in the ChinaBuild
 * shadow. Settings, shared-preference counters and package-manager entries are written before
 * launch to steer the screen into each case.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.cloudservice.ICloudAccount;
import com.hihonor.cloudservice.IHnIDCallback;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.DeviceMedia;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.ui.settings.view.privacy.PrivacyWelcomeActivity;
import com.hihonor.hntransgate.ui.settings.view.privacy.PrivacyWelcomeOverseaActivity;
import com.hihonor.hntransgate.ui.settings.view.privacy.UserAgreementActivity;
import com.hihonor.hntransgate.ui.settings.view.privacy.UserAgreementOverSeaActivity;
import com.hihonor.hntransgate.utils.Statistics;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnyDoorActivityTest {
    /** A phone-sized screen, on which the list runs below the page's first screen. */
    private static final String PHONE = "w360dp-h780dp-xxhdpi";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DeviceMedia.register(mApp);
        // The switch starts on for every test, so a test that needs it off must overwrite it
        // before launch.
        Settings.System.putInt(mApp.getContentResolver(), "transgate_switch", 1);
    }

    private AnyDoorActivity launch() {
        AnyDoorActivity activity = Robolectric.buildActivity(AnyDoorActivity.class,
                new Intent(mApp, AnyDoorActivity.class)).setup().get();
        // Setup runs create, start and resume; idling then flushes work those steps posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsHomeShowsCarouselAndSwitchTurnsPortalOff() {
        AnyDoorActivity activity = launch();
        HwViewPager pager = activity.findViewById(R.id.view_pager);
        // With default support the carousel has three pages.
        assertEquals(3, pager.getAdapter().getCount());

        PreferenceRows.row(activity, "custom_service").performClick();
        assertEquals(new ComponentName(mApp, CustomServiceActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());

        PreferenceRows.row(activity, "anydoor_switch").performClick();
        // After the switch row is clicked, the setting flips to 0 and, once the looper idles, the
        // service row is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "transgate_switch", -1));
        assertFalse(PreferenceRows.fragment(activity).findPreference("custom_service").isVisible());
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void menuOpensExpandedServicesOnChinaBuild() {
        AnyDoorActivity activity = launch();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_expand_business));
        assertEquals(new ComponentName(mApp, ExpandBusinessActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void carouselTurnsToTheNextPageWhenItsClipHasPlayed() {
        AnyDoorActivity activity = launch();
        HwViewPager pager = activity.findViewById(R.id.view_pager);
        // Idling 1900 ms and then 100 ms puts the turn at exactly 2000 ms, so the page must still
        // be 0 after the first step and 1 after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, pager.getCurrentItem());
        // A one-second clip plus the one second the app adds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutCircleSupportTheCircleEntryAndClipGoAndTheSwitchIsOff() {
        // The config value marks the circle feature as unsupported, and the circle switch is set
        // on first so the test can see the activity turn it off.
        HwCfgFilePolicy.push("/magicgate/", "magiccircle_is_support", "false");
        Settings.System.putInt(mApp.getContentResolver(), "transgate_circle_switch", 1);
        AnyDoorActivity activity = launch();
        // Dropping the circle clip leaves two carousel pages instead of three.
        assertEquals(2, ((HwViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertFalse(PreferenceRows.fragment(activity).findPreference("door_circle_switch").isVisible());
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "transgate_circle_switch", -1));
    }

    @Test
    public void overseaSwitchOnWithDragOffOffersTheDragSettings() {
        // The switch starts off here so the click turns it on, which brings up the drag-settings
        // dialog.
        Settings.System.putInt(mApp.getContentResolver(), "transgate_switch", 0);
        AnyDoorActivity activity = launch();
        PreferenceRows.row(activity, "anydoor_switch").performClick();
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(), "transgate_switch", -1));

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is compared by its class name, and the intent is read from the application
        // shadow rather than the activity's.
        assertEquals("com.hihonor.hntransgate.ui.settings.ui.DragManagerSettingActivity",
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE)
    public void privacyLinksOpenAgreementAndStatement() {
        AnyDoorActivity activity = launch();
        TextView privacy = scrollToLinks(activity);
        tap(privacy, "User agreement");
        // Each call to next consumes one started intent, so each tap is checked against its own
        // launch.
        assertEquals(UserAgreementOverSeaActivity.class.getName(), next(activity));
        tap(privacy, "Privacy statement");
        assertEquals(PrivacyWelcomeOverseaActivity.class.getName(), next(activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE, shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void privacyLinksOpenAgreementAndStatementOnChinaBuild() {
        AnyDoorActivity activity = launch();
        TextView privacy = scrollToLinks(activity);
        // The China build adds an "Expanded services" link ahead of the other two.
        tap(privacy, "Expanded services");
        assertEquals(ExpandBusinessActivity.class.getName(), next(activity));
        tap(privacy, "User agreement");
        assertEquals(UserAgreementActivity.class.getName(), next(activity));
        tap(privacy, "Privacy statement");
        assertEquals(PrivacyWelcomeActivity.class.getName(), next(activity));
    }

    /** Every row that the list shows is laid out, and scrolling the page to its end shows the links. */
    private static TextView scrollToLinks(AnyDoorActivity activity) {
        RecyclerView list = PreferenceRows.fragment(activity).getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertNotNull("row " + i, list.findViewHolderForAdapterPosition(i));
        }
        HwScrollView scroll = activity.findViewById(R.id.scroll);
        // Scrolling by the child's full height goes past the end, and the scroll view stops at its
        // last position.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceRows.row(activity, "other_text").getGlobalVisibleRect(new Rect()));
        View row = PreferenceRows.row(activity, "privacy_text");
        assertTrue(row.getGlobalVisibleRect(new Rect()));
        // The links live in the summary text of the privacy row.
        return row.findViewById(android.R.id.summary);
    }

    private static String next(AnyDoorActivity activity) {
        // Throws if the activity started nothing since the last call.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A finger's tap on a word of a text view. */
    private static void tap(TextView view, String word) {
        // Adding 1 aims inside the word's first character rather than on its left edge; a missing
        // word gives index -1, so the tap lands at offset 0.
        int offset = view.getText().toString().indexOf(word) + 1;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // Coordinates are local to the view: padding plus the layout's position, with y at the
        // middle of the word's line.
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a short tap, not a drag or a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void consentDialogComesBackAfterThirtyDaysAtMostThreeTimes() {
        // With expand_switch at 0 the activity may show the consent dialog, and each showing is
        // counted in show_count and stamped in last_show_time.
        Settings.System.putInt(mApp.getContentResolver(), "expand_switch", 0);
        long day = TimeUnit.DAYS.toMillis(1);
        Statistics.setValueFromSp(mApp, "show_count", 2);
        // A last showing 30.5 days ago is not long enough, so the count stays at 2.
        Statistics.setValueFromSp(mApp, "last_show_time", System.currentTimeMillis() - 30 * day - day / 2);
        launch();
        // The dialog is posted with a delay, so one second of looper time is allowed before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, Statistics.getValueFromSp(mApp, 0, "show_count"));

        // At 31 days ago the dialog returns and the count rises to 3.
        Statistics.setValueFromSp(mApp, "last_show_time", System.currentTimeMillis() - 31 * day);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, Statistics.getValueFromSp(mApp, 0, "show_count"));

        // After a third showing another 31-day gap changes nothing, so the count stays capped at
        // 3.
        Statistics.setValueFromSp(mApp, "last_show_time", System.currentTimeMillis() - 31 * day);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, Statistics.getValueFromSp(mApp, 0, "show_count"));
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void debugDeviceStoresTheHonorIdUserId() throws Exception {
        // The stub reports status -1 when the login channel equals the value the stub checks for,
        // and 1 otherwise, returning user id "42" either way.
        honorIdOnDebugDevice(new ICloudAccount.Stub() {
            @Override
            public void login(String packageName, Bundle options, IHnIDCallback callback) throws RemoteException {
                Bundle result = new Bundle();
                result.putString("userId", "42");
                callback.loginResult(options.getInt("loginChannel") == 99000000 ? -1 : 1, result);
            }
        });
        launch();
        // The result can arrive off the main thread, so the loop polls up to 500 times at 10 ms,
        // about 5 s, idling the main looper each time.
        for (int i = 0; i < 500 && !"42".equals(HispInfoManager.getmUserId()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("42", HispInfoManager.getmUserId());
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void honorIdThatFailsTheLoginLeavesTheSettingsOpen() throws Exception {
        honorIdOnDebugDevice(new ICloudAccount.Stub() {
            @Override
            public void login(String packageName, Bundle options, IHnIDCallback callback) throws RemoteException {
                // A failing account service must not close the settings screen.
                throw new RemoteException("account service died");
            }
        });
        AnyDoorActivity activity = launch();
        // Fifty 10 ms rounds, about half a second, give the failed bind and login time to run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isFinishing());
    }

    /**
     * Turns on ADB and developer settings so the device counts as a debug device, registers the
     * account service and its intent filter with the package manager shadow, and binds that intent
     * to the given stub.
     */
    private void honorIdOnDebugDevice(ICloudAccount.Stub account) {
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        ComponentName honorId = new ComponentName("com.hihonor.id", "com.hihonor.id.CloudService");
        shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(honorId);
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(honorId,
                new IntentFilter("com.hihonor.id.HnICloudService"));
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.hihonor.id.HnICloudService").setPackage("com.hihonor.id"), honorId, account);
    }
}
