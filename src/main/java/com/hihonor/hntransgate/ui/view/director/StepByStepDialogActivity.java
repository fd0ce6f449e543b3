/*
 * Shows a card-guidance dialog from a title-less activity: onCreate sets the layout, asks the
 * CardGuidanceManager singleton to show its dialog against this activity, and then registers a
 * receiver for the close-system-dialogs broadcast. The close-system-dialogs broadcast and a
 * configuration change both dismiss the dialog and finish the activity. onDestroy dismisses the
 * dialog again and unregisters the receiver, so the dismissal runs however the activity ends.
 */
package com.hihonor.hntransgate.ui.view.director;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.Log;

public class StepByStepDialogActivity extends AppCompatActivity {
    /**
     * Kept in a field so that onDestroy can unregister the same instance that
     * registerBroadcastReceiver registered.
     */
    private BroadcastReceiver mTipsBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive ", intent);
            if (intent == null || intent.getAction() == null) {
                Log.i(TAG, "intent == null");
                return;
            }
            // Only the close-system-dialogs action is handled, and the filter registers only that
            // action, so other intents are ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                Log.d(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
                CardGuidanceManager.getInstance(). dismissCardGuildPageDialog();
                finish();
            }
        }
    };

    private static final String TAG = "StepByStepDialogActivity";

    private void registerBroadcastReceiver() {
        Log.i(TAG, "RegisterReceiver.");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registers on the application context for the current user with the exported flag, so the
        // system broadcast can reach it; onDestroy must unregister from that same application
        // context.
        ContextEx.registerReceiverAsUser(getApplicationContext(), mTipsBroadcastReceiver,
                UserHandleEx.of(ActivityManagerEx.getCurrentUser()), intentFilter, null, null,
                Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d(TAG, "onConfigurationChanged ");
        super.onConfigurationChanged(config);
        // The dialog is not relaid out for the new configuration; it is dismissed and the activity
        // closes.
        CardGuidanceManager.getInstance().dismissCardGuildPageDialog();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.step_by_step_layout);
        WindowManagerEx.LayoutParamsEx layoutParamsEx =
                new WindowManagerEx.LayoutParamsEx(getWindow().getAttributes());
        layoutParamsEx.setDisplaySideMode(1);
        CardGuidanceManager.getInstance().showCardGuidanceDialog(this);
        registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        CardGuidanceManager.getInstance().dismissCardGuildPageDialog();
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // for example when onCreate stopped before registering; that case is only logged so that
        // super.onDestroy still runs.
        try {
            getApplicationContext().unregisterReceiver(mTipsBroadcastReceiver);
        } catch (IllegalArgumentException e) {
           Log.w(TAG, "Receiver not registered unregisterTipsBroadcastReceiver");
        }
        super.onDestroy();
    }
}
