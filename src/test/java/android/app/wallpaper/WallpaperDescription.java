/*
 * Test host only: Robolectric 4.18.1's ShadowWallpaperManager names this class of Android 16 in its
 * methods, and SDK 35's android-all lacks it, so android.app.WallpaperManager cannot load in a test
 * without it. Nothing here uses it; it is the type alone.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
