package com.hihonor.hntransgate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app's main screen (or the activity named by -Dstart.activity) in Robolectric, writes what it shows to
 * target/start.png and prints the texts of the visible views, on a phone-sized screen. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity",
                "com.hihonor.hntransgate.ui.settings.ui.AnyDoorActivity");
        DeviceMedia.register(RuntimeEnvironment.getApplication());
        // A device past its setup wizard (on an unprovisioned one the app shows its setup-time look).
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        // The window is copied from the hardware renderer, which also draws render effects (the carousel's dots).
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        // Activities get contexts of their own with a display, as on a device (the upgrade guides ask for it).
        System.setProperty("robolectric.createActivityContexts", "true");
        View root;
        Bitmap bitmap;
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
                    .setup().get();
            ShadowLooper.idleMainLooper();
            root = activity.getWindow().getDecorView();
            bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
            ShadowLooper.idleMainLooper();
        } finally {
            System.clearProperty("robolectric.pixelCopyRenderMode");
            System.clearProperty("robolectric.createActivityContexts");
        }
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + name + ", screen written to " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
