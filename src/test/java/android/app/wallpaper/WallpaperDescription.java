// Stands in for Android 16's android.app.wallpaper.WallpaperDescription, absent from android-all 35: Robolectric
// 4.18.1's ShadowWallpaperManager names it in a method signature, so WallpaperManager cannot load without it.
package android.app.wallpaper;

/**
 * No members: WallpaperManager only needs this class to resolve.
 */
public final class WallpaperDescription {
}
