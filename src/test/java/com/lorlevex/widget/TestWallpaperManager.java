package com.lorlevex.widget;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side shadow of the host's wallpaper (Robolectric's own fails to load on SDK 35): the
 * wallpaper is a plain colour that the lock screen layers its background over.
 */
@Implements(WallpaperManager.class)
public class TestWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(Color.DKGRAY);
    }
}
