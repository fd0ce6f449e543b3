/*
 * Registers the vision engine package in Robolectric's package manager as a system app with a
 * vision_plugin split and with meta-data naming each engine, then binds the VisionEngineService
 * instance to the engine component. offMain runs blocking vision calls on a worker thread with a
 * 30-second limit. install has to run before any client is created, so that availability checks
 * and binds find the package.
 */
package com.hihonor.mcs.intelligence.visionkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.visionengine.VisionEngineService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Installs the vision engine stand-in as the device would hold it (a system package whose
 * meta-data configures the named engines), and runs vision calls off the main thread.
 */
public final class VisionEngineFixture {
    private VisionEngineFixture() {
    }

    /**
     * Each name becomes a meta-data key whose value is a JSON versionName of 1.0.0, which tests
     * later read back as the engine version.
     */
    public static Application install(String... engineNames) {
        Bundle metaData = new Bundle();
        for (String engine : engineNames) {
            metaData.putString(engine, "{\"versionName\":\"1.0.0\"}");
        }
        return install(metaData);
    }

    /**
     * Takes a caller-built meta-data bundle, for tests whose engine configuration needs more than
     * a version string.
     */
    public static Application install(Bundle metaData) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = ServiceManager.ENGINE_PACKAGE;
        packageInfo.splitNames = new String[] {"vision_plugin"};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = ServiceManager.ENGINE_PACKAGE;
        packageInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        packageInfo.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        // only binds to the engine reach it (Robolectric's plain setter would answer every other app's bind too)
        ComponentName engine = new ComponentName(ServiceManager.ENGINE_PACKAGE, ServiceManager.ENGINE_SERVICE);
        // The binder comes from a service that Robolectric has created and bound once here, so
        // every bind to the engine gets the same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(engine), engine,
            Robolectric.setupService(VisionEngineService.class).onBind(null));
        return app;
    }

    /**
     * Each call gets a fresh single-thread executor. A call running past 30 seconds raises
     * TimeoutException, and an exception thrown inside the call comes back wrapped in
     * ExecutionException. shutdownNow interrupts the worker in every case, so no thread is left
     * behind after a test.
     */
    public static <T> T offMain(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get(30, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
    }
}
