/*
 * Drives the settings screen of MainActivity and the screens fed by its preferences, all under
 * Robolectric. openSettings builds the activity and returns its preference fragment. click finds a
 * preference's row in the fragment's list and clicks it. posted returns the single notification
 * the system manager holds. Tests cover the stored defaults, a picked colour reaching the lock
 * screen clock, sample notifications from the test preference and the heads-up intro dialog, and a
 * blacklist that blocks heads-up windows and narrows by search.
 */
package com.lorlevex.widget;

import static com.lorlevex.widget.Host.app;
import static com.lorlevex.widget.Host.idle;
import static com.lorlevex.widget.Host.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextClock;

import com.lorlevex.widget.preference.PickerDialog;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.services.NotificationService;
import com.lorlevex.widget.ui.BlacklistActivity;
import com.lorlevex.widget.ui.LockscreenActivity;
import com.lorlevex.widget.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    private PreferenceAccessor mPrefs;

    @Before
    public void setUp() {
        // The lock screen activity status is reset to false before each test.
        NotifierApp.setStatus(NotifierApp.LOCK_SCREEN_ACTIVITY, false);
        mPrefs = new PreferenceAccessor(app());
    }

    private PreferenceFragment openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The preference screen is expected as the fragment in frame_container.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Clicks the list row whose adapter item is the very Preference object for the key, then calls
     * idle(0) before returning.
     */
    private void click(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                // getChildAt counts from the first visible row, so the adapter position is shifted
                // by it. The row must be on screen, which the tall h2000dp qualifier on the class
                // helps with.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        idle(0);
    }

    /**
     * Asserts there is exactly one notification and returns it. A test calling it several times
     * therefore also checks that no second notification appeared.
     */
    private Notification posted() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void openingSettingsStoresDefaults() {
        openSettings();
        // Opening settings alone writes these defaults; the heads-up time is stored as the string
        // "5", not an int.
        assertEquals("5", mPrefs.getString(PreferenceAccessor.HEADS_UP_TIME));
        assertEquals(0xFF37474F, mPrefs.getInt(PreferenceAccessor.HEADS_UP_BACKGROUND));
        assertEquals(0xFF212121, mPrefs.getInt(PreferenceAccessor.LOCKSCREEN_FONT_COLOR));
        assertTrue(mPrefs.getBoolean(PreferenceAccessor.HEADS_UP_ENABLED, false));
    }

    @Test
    public void pickedColourIsStoredAndReachesTheLockscreenClock() {
        // The three bars set 255, 0, 0. Apply must close the dialog and store the opaque value
        // Color.RED, 0xFFFF0000, so the stored int carries full alpha.
        click(openSettings(), PreferenceAccessor.CLOCK_FONT_COLOR);
        PickerDialog dialog = (PickerDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar_red)).setProgress(255);
        ((SeekBar) dialog.findViewById(R.id.seekBar_green)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.seekBar_blue)).setProgress(0);
        dialog.findViewById(R.id.button_apply_colodialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Color.RED, mPrefs.getInt(PreferenceAccessor.CLOCK_FONT_COLOR));

        // The listener service is bound and the lock screen intro flag set before the lock screen
        // is built.
        Host.bindNotificationService();
        mPrefs.putBoolean(PreferenceAccessor.INTRODUCTION_LOCKSCREEN, true);
        LockscreenActivity lockscreen = Robolectric.buildActivity(LockscreenActivity.class).setup().get();
        // The clock's text colour must equal the value the picker stored.
        assertEquals(Color.RED, ((TextClock) lockscreen.findViewById(R.id.lockscreen_clock)).getCurrentTextColor());
    }

    @Test
    public void testPreferencePostsSampleNotification() {
        click(openSettings(), PreferenceAccessor.TEST_NOTIFICATION);
        assertEquals(app().getString(R.string.test_notification_title), posted().extras.getString(Notification.EXTRA_TITLE));
        // Each posted() call here re-asserts a single notification.
        assertTrue(posted().contentView != null && posted().contentIntent != null);
    }

    @Test
    public void headsUpIntroDialogTestButtonPostsSampleNotification() {
        // Lists NotificationService's flattened component in the secure
        // enabled_notification_listeners setting, so the app finds its listener enabled. The
        // settings and widget intro keys are also set true, so the dialog left showing is the
        // heads-up intro.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(app(), NotificationService.class).flattenToString());
        mPrefs.putBoolean("intro_dialogkeyintro_settings", true);
        mPrefs.putBoolean("intro_dialogkeyintro_widget", true);
        openSettings();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Its positive button reads R.string.test; pressing it posts the sample notification and
        // stores the heads-up intro key as true.
        assertEquals(app().getString(R.string.test), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(app().getString(R.string.test_notification_title), posted().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(mPrefs.getBoolean("intro_dialogkeyintro_heads_up", false));
    }

    @Test
    public void blacklistedAppGetsNoHeadsUpAndSearchNarrowsTheList() throws Exception {
        Host.install("com.example.alpha", "Alpha");
        Host.install("com.example.beta", "Beta");
        // The heads-up time is set before any notification is posted.
        mPrefs.putString(PreferenceAccessor.HEADS_UP_TIME, "5");
        BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_widgetchoser);
        for (int i = 0; i < list.getCount(); i++) {
            if ("com.example.alpha".equals(((ApplicationInfo) list.getItemAtPosition(i)).packageName)) {
                // getChildAt(i) uses the adapter position directly, which matches only while the
                // list is scrolled to the top.
                list.performItemClick(list.getChildAt(i), i, i);
                assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox_blacklist)).isChecked());
            }
        }
        // The blacklist is kept in its own preference file, under "checkbox_key" followed by the
        // package name.
        assertTrue(new PreferenceAccessor(app(), PreferenceAccessor.BLACKLIST_PREFERENCES).getBoolean("checkbox_keycom.example.alpha", false));

        // The window count is read first, so only windows added by the two posts are counted: none
        // for blacklisted alpha, one for beta.
        int windows = Host.windows().size();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(notification("com.example.alpha", 1, 1, "Alpha", null));
        idle(0);
        assertEquals(windows, Host.windows().size());
        service.onNotificationPosted(notification("com.example.beta", 2, 2, "Beta", null));
        idle(0);
        assertEquals(windows + 1, Host.windows().size());

        // Searching "be" must leave only beta.
        Host.search(activity, list, "be");
        assertEquals(1, list.getCount());
        assertEquals("com.example.beta", ((ApplicationInfo) list.getItemAtPosition(0)).packageName);
    }
}
