/*
 * Thin wrapper over one SharedPreferences file that fixes the fallback values for reads and
 * declares key string constants. The one-argument constructor uses the app's default preference
 * file, and the two-argument one uses a private file named by the caller. All writes go through
 * apply, one key per edit.
 */
package com.lorlevex.widget.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceAccessor {

    /**
     * getInt returns -1 for a missing key, which is also the int value of opaque white
     * (0xFFFFFFFF), so a stored white color or a stored -1 cannot be told apart from an absent
     * key.
     */
    public static final int VALUE_NOT_FOUND = -1;
    /**
     * getString returns this constant for a missing key, so a stored value equal to it reads the
     * same as no value.
     */
    public static final String String_VALUE_NOT_FOUND = "";

    public static final String TEST_NOTIFICATION = "test_notification";
    public static final String ADD_WIDGET = "add_widget";
    public static final String FEEDBACK = "feedback";

    private SharedPreferences mPreferences;

    public static final String LOCKSCREEN_CARD_BACKGROUND = "color_card_background";
    public static final String LOCKSCREEN_BACKGROUND = "color_lockscreen_background";
    public static final String LOCKSCREEN_FONT_COLOR = "color_lockscreen_font";
    public static final String CLOCK_FONT_COLOR = "color_clock_font";
    public static final String HEADS_UP_BACKGROUND = "color_top_background";
    public static final String HEADS_UP_FONT_COLOR = "color_top_font";
    public static final String HEADS_UP_TIME = "headstime";

    // Lockscreen place holder
    public static final String LOCKSCREEN_ENABLED = "lockscreen_enabled";
    public static final String WIDGET_PLACEHOLDER = "widget";
    public static final String CHECKBOX_KEY = "checkbox_key";
    public static final String BLACKLIST_PREFERENCES = "blacklist_preferences";
    public static final String HEADS_UP_ENABLED = "headsenabled";
    public static final String CRASHED_DIALOG_SHOWN = "crashed_dialog_shown";

    // Widget
    public static final String WIDGET_PREFERENCES = "widgetconf";
    public static final String TURN_SCREEN_ON = "turn_screen_on";
    public static final String SHOW_NOT_CLEARABLE_NOTIFICATIONS = "show_not_clearable_notifications";
    public static final String ONLY_PORTRAIT_MODE = "only_portrait_mode";
    public static final String START_LOCKSCREEN = "start_lockscreen";
    public static final String SYSTEM_NOTIFICATION_SETTINGS = "system_notifications_settings";
    public static final String LAUNCHABLE_APPS = "launchable__apps";
    public static final String WAS_NLS_ENABLED_ONCE = "was ns service enabled once";

    // app sizes
    public static final String WIDGET_SIZE = "widget_size";
    public static final String POSITION = "position";

    // blacklist
    public static final String BLACKLIST = "blacklist";

    // introduction screens
    public static final String INTRODUCTION_DIALOG_KEY = "intro_dialogkey";
    public static final String INTRODUCTION_HEADS_UP = "intro_heads_up";
    public static final String INTRODUCTION_LOCKSCREEN = "intro_lockscreen";
    public static final String INTRODUCTION_FLOATING_MENU = "intro_floating_menu";
    public static final String INTRODUCTION_WIDGET_DETAIL = "intro_widget_detail";
    public static final String INTRODUCTION_WIDGET = "intro_widget";
    public static final String INTRODUCTION_RESIZELAYOUT = "intro_resize";
    public static final String INTRODUCTION_SETTINGS = "intro_settings";


    public PreferenceAccessor(Context context) {
        // This is the file that android.preference widgets read and write by default, so values
        // they save are visible through this accessor.
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public PreferenceAccessor(Context context, String preferencename) {
        // MODE_PRIVATE limits the named file to this app, and the same name always opens the same
        // file.
        this.mPreferences = context.getSharedPreferences(preferencename, Context.MODE_PRIVATE);
    }

    public int getInt(String preferencekey) {
        // Reading a key that holds a non-int value makes SharedPreferences throw
        // ClassCastException.
        return mPreferences.getInt(preferencekey, VALUE_NOT_FOUND);
    }

    public String getString(String preferencekey) {
        return mPreferences.getString(preferencekey, String_VALUE_NOT_FOUND);
    }

    /**
     * Unlike getInt and getString, this read uses the caller's fallback.
     */
    public boolean getBoolean(String preferencekey, boolean defaultValue) {
        return mPreferences.getBoolean(preferencekey, defaultValue);
    }

    public void putInt(String preferencekey, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value but the write reports no failure.
        mPreferences.edit().putInt(preferencekey, value).apply();
    }

    public void putBoolean(String preferencekey, boolean value) {
        mPreferences.edit().putBoolean(preferencekey, value).apply();
    }

    public void putString(String preferencekey, String value) {
        mPreferences.edit().putString(preferencekey, value).apply();
    }

    public void remove(String preferencekey) {
        // After removal, getInt reads -1, getString reads String_VALUE_NOT_FOUND and getBoolean
        // reads the caller's default.
        mPreferences.edit().remove(preferencekey).apply();
    }
}
