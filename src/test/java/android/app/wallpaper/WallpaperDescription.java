package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its fields and methods;
 * the SDK 35 android-all lacks it, so WallpaperManager could not be loaded in the tests. This empty
 * class lets it load (no test calls the members that use it).
 */
public final class WallpaperDescription {
}
