package android.app.wallpaper;

/** An SDK 36 class named by Robolectric's WallpaperManager shadow, absent from the SDK 35 jar. */
public final class WallpaperDescription {
}
