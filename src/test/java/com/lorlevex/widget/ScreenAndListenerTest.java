/*
 * Tests, under Robolectric, when the screen-off receiver and the notification-listener crash
 * screen start activities. The first test starts the lock screen from a screen-off broadcast only
 * after the listener-ran flag is set, and only while the lock screen preference is on. The second
 * checks that destroying the listener service starts the crash dialog activity, whose OK button
 * opens the listener settings. A second launch of that activity shows nothing. The third checks
 * that the crash activity finishes silently when the listener never ran.
 */
package com.lorlevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.services.NotificationService;
import com.lorlevex.widget.services.ScreenService;
import com.lorlevex.widget.ui.CrashedDialogActivity;
import com.lorlevex.widget.ui.LockscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndListenerTest {

    private Application mApp;
    private ShadowApplication mShadowApp;

    @Before
    public void setUp() {
        // The static listener status is set false before each test, so no test starts from a
        // listener another test left active.
        NotifierApp.setStatus(NotifierApp.NOTIFICATION_LISTENER_SERVICE, false);
        mApp = RuntimeEnvironment.getApplication();
        mShadowApp = shadowOf(mApp);
        // Empties the started-activity queue so each later getNextStartedActivity call sees only
        // activities that this test started.
        mShadowApp.clearNextStartedActivities();
    }

    /**
     * Sends the broadcast and idles the main looper so the receiver runs before the queue is read;
     * returns null when nothing was started.
     */
    private Intent screenOff() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return mShadowApp.getNextStartedActivity();
    }

    @Test
    public void screenOffStartsLockscreenOnceListenerRanAndWhileEnabled() {
        // The service is created before any broadcast; with neither preference set, the first
        // screen-off still starts nothing.
        Robolectric.buildService(ScreenService.class).create();
        PreferenceAccessor prefs = new PreferenceAccessor(mApp);
        assertNull(screenOff());

        prefs.putBoolean(PreferenceAccessor.WAS_NLS_ENABLED_ONCE, true);
        assertEquals(LockscreenActivity.class.getName(), screenOff().getComponent().getClassName());

        // The lock screen switch alone turns it off again, even though the listener-ran flag stays
        // true.
        prefs.putBoolean(PreferenceAccessor.LOCKSCREEN_ENABLED, false);
        assertNull(screenOff());
    }

    @Test
    public void stoppedListenerShowsDialogOnceAndOkOpensListenerSettings() {
        // Creating and then destroying the listener service is enough to start the crash activity.
        Robolectric.buildService(NotificationService.class).create().destroy();
        Intent started = mShadowApp.getNextStartedActivity();
        assertEquals(CrashedDialogActivity.class.getName(), started.getComponent().getClassName());

        // setup() takes the activity through resume, so its dialog is already showing when
        // fetched.
        CrashedDialogActivity activity = Robolectric.buildActivity(CrashedDialogActivity.class, started).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click handler run before the started intent and finishing state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // Clears the recorded dialog so the null check below can only see a dialog from the second
        // launch.
        ShadowDialog.reset();
        assertTrue(Robolectric.buildActivity(CrashedDialogActivity.class, started).setup().get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void neverEnabledListenerShowsNothing() {
        // Built without an intent and without any listener run.
        CrashedDialogActivity activity = Robolectric.buildActivity(CrashedDialogActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(NotifierApp.isActive(NotifierApp.NOTIFICATION_LISTENER_SERVICE));
    }
}
