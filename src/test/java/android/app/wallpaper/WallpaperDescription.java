package android.app.wallpaper;

/*
 * Host gap: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 (SDK 36) type in its fields and method
 * signatures, and the SDK 35 android-all lacks it, so WallpaperManager's class init fails (NoClassDefFoundError) while
 * Robolectric reflects on the shadow. This empty type lets the shadow load; nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
