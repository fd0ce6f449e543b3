/*
 * Checks that AppUtils.getSignatures reads the signing certificates of an installed package from
 * the package manager and returns each one as a lowercase hex SHA-256 digest in a list.
 */
package com.dorbebex.updater.upsdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void signaturesAreSha256OfTheCertificates() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[]{new Signature("616263")};
        // The package goes into Robolectric's shadow package manager before the lookup, so
        // getSignatures can find these signatures by the package name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        List signatures = AppUtils.getSignatures(RuntimeEnvironment.getApplication(), "com.example.signed");

        // sha256("abc")
        assertEquals(List.of("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), signatures);
    }
}
