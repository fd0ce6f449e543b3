/*
 * Checks the two user agreement screens: the first heading is numbered from 1, and the contact
 * text links to the region's contact page. The domestic screen uses the cn address resource and
 * the oversea screen the global one. On an unprovisioned device the address stays plain text
 * without a clickable span.
 */
package com.hihonor.hntransgate.ui.settings.view.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Builds the screen and compares the first title with the title_one format string filled with
     * 1. It then clicks the first ClickableSpan in the contact paragraph and expects a VIEW intent
     * whose data is the string resource urlId.
     */
    private void assertNumberedAndContactOpens(Class<? extends Activity> type, int urlId) {
        Activity activity = Robolectric.buildActivity(type, new Intent(mApp, type)).setup().get();
        assertEquals(String.format(mApp.getString(R.string.useragreement_title_one), 1),
                ((TextView) activity.findViewById(R.id.useragreement_title_one)).getText().toString());

        TextView contact = activity.findViewById(R.id.useragreement_title_seventeen_content);
        ((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class)[0].onClick(contact);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mApp.getString(urlId), view.getDataString());
    }

    @Test
    public void agreementsShowNumberedTextAndOpenContactPage() {
        // Provisioning is set once and covers both activities built in this test.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        assertNumberedAndContactOpens(UserAgreementActivity.class, R.string.hn_contact_us_cn_url);
        assertNumberedAndContactOpens(UserAgreementOverSeaActivity.class, R.string.hn_contact_us_global_url);
    }

    @Test
    public void duringSetupTheContactAddressIsPlainText() {
        Activity activity = Robolectric.buildActivity(UserAgreementActivity.class,
                new Intent(mApp, UserAgreementActivity.class)).setup().get();
        CharSequence contact = ((TextView) activity.findViewById(R.id.useragreement_title_seventeen_content)).getText();
        // Not Spanned means no span at all, so there is nothing clickable; the next line still
        // requires the cn address to appear in the text.
        assertFalse(contact instanceof Spanned);
        assertTrue(contact.toString().contains(mApp.getString(R.string.hn_contact_us_cn_url)));
    }
}
