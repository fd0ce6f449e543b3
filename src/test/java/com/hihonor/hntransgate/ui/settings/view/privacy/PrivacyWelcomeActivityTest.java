/*
 * Checks the two privacy statement screens: the title names the app, "see more" opens the system
 * privacy center, and the feedback link follows the locale. Whether the device counts as
 * provisioned decides if the privacy-center entry is shown. The tests that expect links set
 * Settings.Global.DEVICE_PROVISIONED to 1 first, and the setup-time test sets nothing.
 */
package com.hihonor.hntransgate.ui.settings.view.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PrivacyWelcomeActivityTest {
    /**
     * Component that the "see more" click must start, compared as a whole against the started
     * intent.
     */
    private static final ComponentName PRIVACY_CENTER =
            new ComponentName("com.hihonor.systemmanager", "com.hihonor.dataprivacycenter.MainActivity");

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Starts the given screen from an explicit intent, checks that the title contains the app
     * name, clicks "see more" and requires the next started activity to be the privacy center. It
     * returns the activity so callers can check variant-specific views.
     */
    private Activity launchAndSeeMore(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type, new Intent(mApp, type)).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.statement_title)).getText().toString()
                .contains(mApp.getString(R.string.app_name)));
        activity.findViewById(R.id.statement_see_more).performClick();
        assertEquals(PRIVACY_CENTER, shadowOf(activity).getNextStartedActivity().getComponent());
        return activity;
    }

    @Test
    public void statementsShowTextAndOpenPrivacyCenter() {
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        launchAndSeeMore(PrivacyWelcomeActivity.class);
        // The oversea variant passes the same shared checks and in addition hides
        // statement_content_six_two.
        Activity oversea = launchAndSeeMore(PrivacyWelcomeOverseaActivity.class);
        assertEquals(View.GONE, oversea.findViewById(R.id.statement_content_six_two).getVisibility());
    }

    @Test
    public void duringSetupThereIsNoWayToThePrivacyCenter() {
        // No provisioning flag is written here, so the screen behaves as during first setup.
        Activity activity = Robolectric.buildActivity(PrivacyWelcomeActivity.class,
                new Intent(mApp, PrivacyWelcomeActivity.class)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.statement_see_more).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void feedbackLinkTakesTheLanguagesOwnAddress() {
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Activity activity = Robolectric.buildActivity(PrivacyWelcomeOverseaActivity.class,
                new Intent(mApp, PrivacyWelcomeOverseaActivity.class)).setup().get();
        TextView rights = activity.findViewById(R.id.statement_content_four_one);
        ((Spanned) rights.getText()).getSpans(0, rights.length(), ClickableSpan.class)[0].onClick(rights);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://localhost/fr/feedback", view.getDataString());
    }
}
