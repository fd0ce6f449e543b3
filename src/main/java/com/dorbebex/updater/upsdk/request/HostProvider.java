/*
 * Resolves the base URL for update requests through a GRS lookup keyed by the device's country
 * code. The result is cached in static fields until the country changes, and a built-in default is
 * used when the lookup fails or comes back empty. In test mode one substring of the resolved host
 * is replaced before returning. String constants are kept as byte arrays and converted by
 * decodeString during class initialization.
 */
package com.dorbebex.updater.upsdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.framework.network.grs.GrsBaseInfo;
import com.hihonor.framework.network.grs.GrsClient;
import com.dorbebex.updater.upsdk.api.UpdateCallAPI;
import com.dorbebex.updater.upsdk.util.AppLog;
import com.dorbebex.updater.upsdk.util.DeviceUtils;

public abstract class HostProvider
{
    /**
     * Stored only after a non-empty lookup. A reader reuses cachedHost only when cachedCountry
     * equals the current country.
     */
    private static volatile String cachedHost = null;
    private static volatile String cachedCountry = null;
    private static final String defaultHost = decodeString(new byte[]{});

    private static final String configKeyOne = decodeString(new byte[]{});
    private static final String configKeyTwo = decodeString(new byte[]{});
    private static final String configKeyThree = decodeString(new byte[]{});

    // test mode
    private static final String testHostFrom = decodeString(new byte[]{});
    private static final String testHostTo = decodeString(new byte[]{});

    public static String getHost(Context context)
    {
        String host = resolveHost(context);

        if (!isTestMode())
        {
            return host;
        }

        // Every occurrence is replaced, whether the host came from the cache, the lookup or the
        // default.
        return host.replace(testHostFrom, testHostTo);
    }

    private static boolean isTestMode()
    {
        return UpdateCallAPI.isAppMarketTestMode();
    }

    private static String resolveHost(Context context)
    {
        String country = DeviceUtils.getCountryCode(context);
        if (!TextUtils.isEmpty(cachedCountry) && !TextUtils.isEmpty(cachedHost))
        {
            if (cachedCountry.equals(country))
            {
                return cachedHost;
            }
        }

        String host = null;

        try
        {
            GrsBaseInfo grsBaseInfo = new GrsBaseInfo(context);
            grsBaseInfo.setAppName("systemappsupdater");
            grsBaseInfo.setSerCountry(country);
            GrsClient grsClient = new GrsClient(context, grsBaseInfo);
            host = grsClient.synGetGrsUrl("com.hihonor.upsdk.appmarket.server", "ROOT");
        }
        catch (Throwable throwable)
        {
            AppLog.warn("HostRequest", "get grs host error " + throwable);
        }

        // A failed or empty lookup is not cached, so the next call retries; the default is
        // returned but never stored.
        if (!TextUtils.isEmpty(host))
        {
            cachedHost = host;
            cachedCountry = country;
            return cachedHost;
        }

        AppLog.warn("HostRequest", "grs host is empty");
        return defaultHost;
    }

    // XOR-decodes the bytes in place with a repeating three-byte key
    private static String decodeString(byte[] encoded)
    {
        byte[] key = new byte[]{(byte) 0, (byte) 0, (byte) 0};
        int length = encoded.length;
        int index = 0;
        int keyIndex = 0;
        while (index < length)
        {
            int next = keyIndex + 1;
            encoded[index] = (byte) (encoded[index] ^ key[keyIndex]);
            if (next == 3)
            {
                next = 0;
            }
            index++;
            keyIndex = next;
        }
        // The input array is overwritten in place. The String uses the platform default charset.
        return new String(encoded);
    }

}
