/*
 * Tests the portal backup provider in two roles. It backs up and restores feature switches kept in
 * Settings.System and Settings.Global, and it runs a one-time clone of the older dockbar app's
 * selected services. Both calls and queries go through mResolver against URI. Each provider
 * instance is created by createProvider, which decides whether the BACKUP permission is granted
 * first. DockbarProvider is registered under the older provider's authority and counts its queries
 * in a static field. That count, the copied selected rows and the copy_from_dockbar setting show
 * whether the clone ran, and that it ran only once.
 */
package com.hihonor.hntransgate.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A9 backup and restore of the switches, A10 the one-time clone from the older dockbar. */
@RunWith(RobolectricTestRunner.class)
public class MagicPortalBackupProviderTest {
    /**
     * backup_query hands this same URI back as the first entry of uri_list, so the test compares
     * against URI.toString().
     */
    private static final String AUTHORITY = "com.hihonor.hntransgate.backup.MagicPortalBackupProvider";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/shared_prefs");

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private Application mApp;
    private ContentResolver mResolver;

    /** The older dockbar app's backup provider, with its selected services. */
    public static class DockbarProvider extends ContentProvider {
        /**
         * The count is static so the test can read it without holding the provider instance; setUp
         * resets it so each test counts from zero.
         */
        static int sQueries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            sQueries++;
            // The columns follow the same order as the hisp_icon_info insert statements used
            // elsewhere in these tests. is_supported is given as the text "true".
            MatrixCursor cursor = new MatrixCursor(new String[] {"id", "name", "icon_url", "language", "icon_path",
                    "package_name", "intent", "activity_name", "is_supported"});
            // Two rows are returned, so a successful clone leaves exactly two rows in
            // hisp_icon_info_selected.
            cursor.addRow(new Object[] {"s1", "Note", "u1", "zh-CN",
                    "/data/user/0/com.hihonor.hndockbar/files/0/icons/s1.png", "p1", "i1", "a1", "true"});
            cursor.addRow(new Object[] {"s2", "Call", "u2", "zh-CN", "/p/s2.png", "p2", "i2", "a2", "true"});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        DockbarProvider.sQueries = 0;
        // No permission is granted to this provider. It only answers the portal provider's clone
        // query.
        Robolectric.setupContentProvider(DockbarProvider.class, "com.hihonor.hntransgate.backup.TransGateBackupProvider");
    }

    /**
     * The permission is granted before the provider is created. With granted false, any call is
     * refused with SecurityException. Calling this again builds a fresh provider instance, which
     * the clone test uses to check that creation does not repeat the clone.
     */
    private void createProvider(boolean granted) {
        if (granted) {
            shadowOf(mApp).grantPermissions("com.hihonor.hnmagicportal.permission.BACKUP");
        }
        Robolectric.setupContentProvider(MagicPortalBackupProvider.class);
    }

    @Test
    public void backupThenRestoreTheSwitches() {
        createProvider(true);
        // transgate_switch is read from Settings.System and gif_drag_switch from Settings.Global.
        // transgate_circle_switch is left unset, so its column comes back null.
        Settings.System.putInt(mResolver, "transgate_switch", 1);
        Settings.Global.putInt(mResolver, "gif_drag_switch", 0);

        Bundle answer = mResolver.call(URI, "backup_query", null, null);
        assertEquals(1, answer.getInt("version"));
        assertEquals(URI.toString(), answer.getStringArrayList("uri_list").get(0));
        // The query returns a single row whose column names are the setting names.
        try (Cursor row = mResolver.query(URI, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("transgate_switch")));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("gif_drag_switch")));
            assertTrue(row.isNull(row.getColumnIndexOrThrow("transgate_circle_switch")));
        }

        // Inserting into the same URI restores each value into Settings.System.
        // transgate_circle_switch, which was null in the backup, is created by the restore.
        ContentValues values = new ContentValues();
        values.put("transgate_switch", 0);
        values.put("transgate_circle_switch", 1);
        mResolver.insert(URI, values);
        assertEquals(0, Settings.System.getInt(mResolver, "transgate_switch", -1));
        assertEquals(1, Settings.System.getInt(mResolver, "transgate_circle_switch", -1));
    }

    @Test
    public void restoreRefusesANewerVersion() {
        createProvider(true);
        Bundle version = new Bundle();
        // Version 2 is newer than the version 1 reported by backup_query. The provider answers
        // with permit false and an empty uri_list.
        version.putInt("version", 2);
        Bundle answer = mResolver.call(URI, "backup_recover_start", null, version);
        // The default of true makes the assertion pass only if false was actually stored in the
        // answer.
        assertFalse(answer.getBoolean("permit", true));
        assertTrue(answer.getStringArrayList("uri_list").isEmpty());

        // An equal version of 1 is permitted.
        version.putInt("version", 1);
        assertTrue(mResolver.call(URI, "backup_recover_start", null, version).getBoolean("permit"));
    }

    @Test(expected = SecurityException.class)
    public void callerWithoutThePermissionIsRefused() {
        createProvider(false);
        mResolver.call(URI, "backup_query", null, null);
    }

    @Test
    public void dockbarSelectionIsClonedOnce() throws Exception {
        // The firmware version is recorded before the provider is created, because creation is
        // what starts the clone work here.
        Settings.Global.putString(mResolver, "ota_last_firmware_version", "1.0.0");
        createProvider(true);
        // Draining twice also covers tasks that the first round of tasks queues in turn.
        TestProcess.drainTasks();
        TestProcess.drainTasks();

        // One query to the dockbar provider, its two rows copied into the selection, and
        // copy_from_dockbar set to 1.
        assertEquals(1, DockbarProvider.sQueries);
        assertEquals(2, IconDbUtil.queryDataAllLanguage("select * from hisp_icon_info_selected", mApp).size());
        assertEquals(1, Settings.Global.getInt(mResolver, "copy_from_dockbar", -1));

        // The second provider sees copy_from_dockbar already at 1, so the query count stays at 1.
        createProvider(true);
        TestProcess.drainTasks();
        assertEquals(1, DockbarProvider.sQueries);
    }
}
