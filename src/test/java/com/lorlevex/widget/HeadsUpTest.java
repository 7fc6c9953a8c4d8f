/*
 * Tests the heads-up card that NotificationService puts on screen as an overlay window: its
 * colours and placement, replacement and queuing by package, the timeout, which notifications are
 * skipped, swipe handling and waking the screen. setUp sets the lock screen status to false,
 * stores a time of "3" and two colours, creates the service and clears queued activity starts, so
 * each check on started activities sees only what the test caused. post() feeds one notification
 * through onNotificationPosted and expects exactly one overlay window afterwards.
 */
package com.lorlevex.widget;

import static com.lorlevex.widget.Host.app;
import static com.lorlevex.widget.Host.drag;
import static com.lorlevex.widget.Host.find;
import static com.lorlevex.widget.Host.idle;
import static com.lorlevex.widget.Host.notification;
import static com.lorlevex.widget.Host.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.services.NotificationService;
import com.lorlevex.widget.ui.LockscreenActivity;
import com.lorlevex.widget.ui.PopWidgetsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadsUpTest {

    private PreferenceAccessor mPrefs;
    private NotificationService mService;

    @Before
    public void setUp() {
        // Sets the lock screen status to false before each test, so cards are tested without a
        // lock screen shown.
        NotifierApp.setStatus(NotifierApp.LOCK_SCREEN_ACTIVITY, false);
        mPrefs = new PreferenceAccessor(app());
        mPrefs.putString(PreferenceAccessor.HEADS_UP_TIME, "3");
        mPrefs.putInt(PreferenceAccessor.HEADS_UP_BACKGROUND, 0xFF112233);
        mPrefs.putInt(PreferenceAccessor.HEADS_UP_FONT_COLOR, 0xFFEEDDCC);
        mService = Robolectric.buildService(NotificationService.class).create().get();
        // Drops activity starts queued during setup, so getNextStartedActivity returns only starts
        // the test caused.
        shadowOf(app()).clearNextStartedActivities();
    }

    private View post(String packageName, int id, String title) {
        mService.onNotificationPosted(notification(packageName, id, id, title, null));
        // idle(0) runs the work already due on the main looper without moving the clock on.
        idle(0);
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    @Test
    public void cardShowsInColoursAtTopReplacesSamePackageAndQueuesOthersUntilTimeout() {
        View window = post("com.a", 1, "First");
        // Masks off the horizontal gravity bits, so only top or bottom placement is compared.
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        CardView card = (CardView) window.findViewById(R.id.window_notification_card);
        assertEquals(0xFF112233, card.getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFFEEDDCC, find(card, "First").getCurrentTextColor());

        // A second post from the same package is expected to reuse the one window and replace its
        // text.
        assertNotNull(find(post("com.a", 2, "Second"), "Second"));
        assertNull(find(window, "First"));
        // A downward drag from y 5 to 50 on a top card opens its content, here the intent with
        // action "open.Second".
        drag(window, 10, 5, 10, 50);
        assertEquals("open.Second", shadowOf(app()).getNextStartedActivity().getAction());
        // A card from another package waits: the window still shows "Second".
        assertNotNull(find(post("com.b", 3, "Other"), "Second"));

        // With the time set to "3", the card is still up after 2000 ms; by 3500 ms the queued card
        // from com.b has taken its place, and 4000 ms more leaves no window.
        idle(2000);
        assertNotNull(find(windows().get(0), "Second"));
        idle(1500);
        assertEquals(1, windows().size());
        assertNotNull(find(windows().get(0), "Other"));
        idle(4000);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void ongoingNotificationsAndDisabledHeadsShowNothing() {
        // Posted while heads-up is still enabled, so only the ongoing flag can keep this one off
        // screen.
        mService.onNotificationPosted(Host.ongoing("com.a", 1, 1, "Ongoing"));
        mPrefs.putBoolean(PreferenceAccessor.HEADS_UP_ENABLED, false);
        mService.onNotificationPosted(notification("com.b", 2, 2, "Off", null));
        idle(0);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void flingTowardEdgeDismissesAndTheOtherWayOpensContentOrWidget() {
        // Dragging up on a top card, toward its edge, dismisses it; the one-second idle lets the
        // dismissal finish.
        drag(post("com.a", 1, "Top"), 10, 50, 10, 5);
        idle(1000);
        assertTrue(windows().isEmpty());

        drag(post("com.a", 2, "Open"), 10, 5, 10, 50);
        assertEquals("open.Open", shadowOf(app()).getNextStartedActivity().getAction());

        // Stores a widget id for com.b and moves cards to the bottom; the 4000 ms idle first lets
        // the earlier card's window go.
        new PreferenceAccessor(app(), PreferenceAccessor.WIDGET_PREFERENCES).putInt("widgetcom.b", 7);
        mPrefs.putBoolean(PreferenceAccessor.POSITION, true);
        idle(4000);
        View bottom = post("com.b", 3, "Bottom");
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) bottom.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // On a bottom card the directions swap: an upward drag, away from the edge, opens the
        // stored widget in PopWidgetsActivity, and a downward drag dismisses it.
        drag(bottom, 10, 50, 10, 5);
        Intent widget = shadowOf(app()).getNextStartedActivity();
        assertEquals(PopWidgetsActivity.class.getName(), widget.getComponent().getClassName());
        assertEquals("com.b", widget.getStringExtra(PopWidgetsActivity.PACKAGE_NAME));
        drag(bottom, 10, 5, 10, 50);
        idle(1000);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void screenOffWithTurnScreenOnStartsLockscreenToWakeTheScreen() {
        // Marks the screen as not interactive, so the service sees it off.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        mPrefs.putBoolean(PreferenceAccessor.TURN_SCREEN_ON, true);
        mService.onNotificationPosted(notification("com.a", 1, 1, "Wake", null));
        Intent lockscreen = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), lockscreen.getComponent().getClassName());
        // The started lock screen must carry WAKE_UP_SCREEN set to true.
        assertTrue(lockscreen.getBooleanExtra(LockscreenActivity.WAKE_UP_SCREEN, false));
    }
}
