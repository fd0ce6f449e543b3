package com.hihonor.hntransgate;

import android.content.Context;
import android.util.TypedValue;

import com.hihonor.hnmagicportal.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Host side of media playback: Robolectric's media player knows no clip until the host names it. This registers the
 * app's raw mp4 clips with the duration their movie header gives, as a device decodes them, and makes a player that is
 * used in a wrong state report the error as a device's does (Robolectric's default crashes on a start with no source).
 */
public final class DeviceMedia {
    private DeviceMedia() {
    }

    public static void register(Context context) throws Exception {
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            TypedValue value = new TypedValue();
            context.getResources().getValue(id, value, true);
            if (value.string != null && value.string.toString().endsWith(".mp4")) {
                try (InputStream in = context.getResources().openRawResource(id)) {
                    ShadowMediaPlayer.addMediaInfo(
                            DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
                            new ShadowMediaPlayer.MediaInfo(durationMillis(in), 0));
                }
            }
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** Reads the duration from the clip's mvhd box (version 0: time scale and duration as 32-bit numbers). */
    private static int durationMillis(InputStream in) throws IOException {
        byte[] data = new DataInputStream(in).readAllBytes();
        for (int i = 4; i + 24 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                long scale = readInt(data, i + 16);
                long duration = readInt(data, i + 20);
                return (int) (duration * 1000 / scale);
            }
        }
        throw new IOException("no movie header");
    }

    private static long readInt(byte[] data, int at) {
        return ((data[at] & 0xffL) << 24) | ((data[at + 1] & 0xffL) << 16) | ((data[at + 2] & 0xffL) << 8)
                | (data[at + 3] & 0xffL);
    }
}
