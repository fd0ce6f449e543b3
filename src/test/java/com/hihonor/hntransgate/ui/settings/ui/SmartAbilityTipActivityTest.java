/*
 * Tests the intelligent-assistance prompt flow: the switch utility decides whether to start the
 * tip activity, which gets its text and links from a provider registered in the test, shows an
 * alert dialog, and on confirmation asks the provider to turn the feature on. The fake provider
 * records each call so the request can be checked. A second test covers two cases where no prompt
 * starts: the global setting already on, or a display recorded in preferences an hour earlier.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.utils.Statistics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
public class SmartAbilityTipActivityTest {
    /** The intelligent-assistance app's provider (another app): answers the statement and records calls. */
    public static class AiPluginEngine extends ContentProvider {
        /**
         * Each call is stored as "method/arg", in order of arrival.
         */
        final List<String> mCalls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            mCalls.add(method + "/" + arg);
            Bundle bundle = new Bundle();
            // Only the statement query gets content: markup text plus parallel action and
            // class-name lists; any other method gets an empty bundle.
            if ("queryIntelliStatementMessage".equals(method)) {
                bundle.putString("stringSrc", "Allow <b>suggestions</b>, see <a>statement</a>");
                bundle.putStringArrayList("actions", new ArrayList<>(Arrays.asList("a.STATEMENT")));
                bundle.putStringArrayList("classNames", new ArrayList<>(Arrays.asList("x.StatementActivity")));
            }
            return bundle;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void promptShowsProviderTextAndAuthorisesThroughProvider() throws Exception {
        // Registers the fake provider under the authority the prompt code is expected to call.
        AiPluginEngine engine = Robolectric.setupContentProvider(AiPluginEngine.class,
                "com.hihonor.provider.aipluginengine");
        // With the setting unset and no display recorded, the prompt is expected to start the tip
        // activity.
        SmartAbilitySwitchUtil.showAbilityDialogProcess(mApp, false);
        Intent start = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SmartAbilityTipActivity.class.getName(), start.getComponent().getClassName());

        SmartAbilityTipActivity activity = Robolectric.buildActivity(SmartAbilityTipActivity.class, start)
                .setup().get();
        AlertDialog dialog = null;
        // The dialog appears asynchronously, so this polls up to 500 times at 10 ms, about five
        // seconds.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        TextView content = dialog.findViewById(R.id.ability_content);
        // The bold and link tags become styling, so the plain text drops them.
        assertEquals("Allow suggestions, see statement", content.getText().toString());
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Intent statement = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName("com.hihonor.aipluginengine", "x.StatementActivity"), statement.getComponent());
        assertEquals("a.STATEMENT", statement.getAction());

        // Confirming should call the provider to open the main switch and finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.mCalls.contains("operateIntelliSettingSwitch/openIntelliMainSwitch"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptIsSkippedWhenAssistanceIsOnOrWasShownToday() {
        // With the global switch on, no activity may start.
        Settings.Global.putInt(mApp.getContentResolver(), "intelliability_enabled", 1);
        SmartAbilitySwitchUtil.showAbilityDialogProcess(mApp, false);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        Settings.Global.putInt(mApp.getContentResolver(), "intelliability_enabled", 0);
        // 3,600,000 ms is one hour, so this records a display an hour ago; with the switch off,
        // that alone must still suppress the prompt.
        Statistics.setValueFromSp(mApp, "show_ability_dialog_time", System.currentTimeMillis() - 3_600_000L);
        SmartAbilitySwitchUtil.showAbilityDialogProcess(mApp, false);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
