/*
 * Tests LockscreenActivity against notifications held by the bound listener service's shadow: the
 * order and filtering of the list, colours, reloads when notifications change, swipes and taps on
 * rows, the upward drag that unlocks, and the first-run tutorial. setUp marks the tutorial as seen
 * and binds the service, so each test that calls start() gets a lock screen whose list comes from
 * the notifications added to the shadow beforehand. titleAt reads a row's title from the adapter's
 * StatusBarNotification rather than from views.
 */
package com.lorlevex.widget;

import static com.lorlevex.widget.Host.app;
import static com.lorlevex.widget.Host.drag;
import static com.lorlevex.widget.Host.find;
import static com.lorlevex.widget.Host.idle;
import static com.lorlevex.widget.Host.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.lorlevex.widget.adapter.LockscreenAdapter;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.services.NotificationService;
import com.lorlevex.widget.ui.LockscreenActivity;
import com.lorlevex.widget.ui.PopWidgetsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {

    private PreferenceAccessor mPrefs;
    private NotificationService mService;

    @Before
    public void setUp() {
        mPrefs = new PreferenceAccessor(app());
        mPrefs.putBoolean(PreferenceAccessor.INTRODUCTION_LOCKSCREEN, true);
        // Kept so tests can add active notifications to its shadow and call its callbacks.
        mService = Host.bindNotificationService();
    }

    private LockscreenActivity start() {
        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class).setup().get();
        // Lets work the activity posts while starting run before the list is read.
        idle(100);
        return activity;
    }

    private RecyclerView list(LockscreenActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.lockscreen_recyclerview);
    }

    private String titleAt(RecyclerView list, int position) {
        StatusBarNotification sbn = ((LockscreenAdapter) list.getAdapter()).getNotificationAt(position);
        return sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void listsNewestFirstOnePerSlotInColoursAndReloadsOnChange() throws Exception {
        mPrefs.putInt(PreferenceAccessor.CLOCK_FONT_COLOR, 0xFF00FF00);
        mPrefs.putInt(PreferenceAccessor.LOCKSCREEN_CARD_BACKGROUND, 0xFF0000FF);
        mPrefs.putInt(PreferenceAccessor.LOCKSCREEN_FONT_COLOR, 0xFFFF0000);
        // Expected order is by post time, newest first: New at 200, Bee at 150, Ongoing at 50; Old
        // at 100 drops out, as it shares package com.a and id 1 with New.
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 100, "Old", null));
        shadowOf(mService).addActiveNotification(notification("com.b", 1, 150, "Bee", null));
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 200, "New", null));
        // An ongoing notification is expected in the list while the not-clearable setting is left
        // at its default.
        shadowOf(mService).addActiveNotification(Host.ongoing("com.c", 1, 50, "Ongoing"));
        LockscreenActivity activity = start();

        RecyclerView list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("New", titleAt(list, 0));
        assertEquals("Bee", titleAt(list, 1));
        assertEquals("Ongoing", titleAt(list, 2));
        assertEquals(0xFF00FF00, ((TextClock) activity.findViewById(R.id.lockscreen_clock)).getCurrentTextColor());
        assertEquals(0xFF00FF00, ((TextView) activity.findViewById(R.id.lockscreen_date_view)).getCurrentTextColor());
        CardView card = (CardView) list.getChildAt(0).findViewById(R.id.lockscreen_notification_card);
        assertEquals(0xFF0000FF, card.getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFFFF0000, find(card, "New").getCurrentTextColor());

        // Turning off not-clearable notifications drops Ongoing on the next reload, so the count
        // stays 3 though Newest is added: Newest, New, Bee.
        mPrefs.putBoolean(PreferenceAccessor.SHOW_NOT_CLEARABLE_NOTIFICATIONS, false);
        shadowOf(mService).addActiveNotification(notification("com.d", 1, 300, "Newest", null));
        // onNotificationRemoved is called from a second thread, and the list is expected to change
        // only once the main looper runs, shown by "New" still being first right after join.
        Thread binderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The removed notification is null; the callback only has to trigger a reload from
                // the active set.
                mService.onNotificationRemoved(null);
            }
        });
        binderThread.start();
        binderThread.join();
        assertEquals("New", titleAt(list, 0));
        idle(100);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Newest", titleAt(list, 0));

        // After a tap on the top row, a new post is still expected to reach the top of the list.
        Host.tap(list.getChildAt(0), 0);
        post(notification("com.e", 1, 400, "After tap", null));
        assertEquals("After tap", titleAt(list, 0));

        // With heads-up cards turned off, the list is still expected to pick up the post.
        mPrefs.putBoolean(PreferenceAccessor.HEADS_UP_ENABLED, false);
        post(notification("com.f", 1, 500, "No card", null));
        assertEquals("No card", titleAt(list, 0));
    }

    /**
     * Adds the notification as active before the callback, so the reload finds it; the idle lets
     * the reload run.
     */
    private void post(StatusBarNotification sbn) {
        shadowOf(mService).addActiveNotification(sbn);
        mService.onNotificationPosted(sbn);
        idle(1000);
    }

    @Test
    public void reloadsOnChangeAfterComingBackToIt() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer, so the activity has a sensor to register for; listeners are
        // checked after resume and after destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class).setup();
        // A full pause, stop, restart and resume, so reloading is tested after returning to the
        // activity.
        controller.pause().stop().restart().start().resume();
        idle(100);
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 100, "Later", null));
        mService.onNotificationRemoved(null);
        idle(100);
        assertEquals(1, list(controller.get()).getAdapter().getItemCount());
        // A sensor listener is expected while resumed, and none once the activity is destroyed.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void keepsOtherPackagesWhenOneSlotRepeats() {
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 100, "A1", null));
        shadowOf(mService).addActiveNotification(notification("com.b", 1, 110, "B", null));
        // A3 at 300 is expected to replace A1 and A2 in the com.a slot, and the order A3, C, B
        // follows post times 300, 120, 110.
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 200, "A2", null));
        shadowOf(mService).addActiveNotification(notification("com.c", 1, 120, "C", null));
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 300, "A3", null));
        StatusBarNotification noView = notification("com.d", 1, 250, "No view", null);
        // Without a contentView, com.d is expected to be left out although its time 250 would
        // place it second.
        noView.getNotification().contentView = null;
        shadowOf(mService).addActiveNotification(noView);
        RecyclerView list = list(start());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("A3", titleAt(list, 0));
        assertEquals("C", titleAt(list, 1));
        assertEquals("B", titleAt(list, 2));
    }

    @Test
    public void leftSwipeCancelsAndRightSwipeOpensAndFinishes() {
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 100, "Left", null));
        shadowOf(mService).addActiveNotification(notification("com.b", 2, 200, "Right", null));
        LockscreenActivity activity = start();
        RecyclerView list = list(activity);
        View row = list.getChildAt(1);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        // ACTION_CANCEL ends the gesture; the first row is expected to show no rotation or fading
        // afterwards.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 200, 10, 0));
        assertEquals(0f, list.getChildAt(0).getRotationY(), 0);
        assertEquals(1f, list.getChildAt(0).getAlpha(), 0);
        // A leftward drag over 60% of the row width removes the "Left" notification from the
        // service, and the activity stays open.
        drag(row, row.getWidth() * 0.6f, 10, 0, 10);
        idle(1000);
        assertEquals(1, mService.getActiveNotifications().length);
        assertEquals("com.b", mService.getActiveNotifications()[0].getPackageName());
        assertFalse(activity.isFinishing());

        row = list.getChildAt(0);
        // A rightward drag of the same length opens "Right" through its content intent and
        // finishes the lock screen.
        drag(row, 10, 10, row.getWidth() * 0.6f, 10);
        idle(1000);
        assertEquals("open.Right", shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapSwapsBigContentAndDoubleTapOpensStoredWidget() {
        // BigTextStyle gives the notification an expanded body, "Big body", which a tap shows and
        // a second tap hides.
        shadowOf(mService).addActiveNotification(notification("com.a", 1, 100, "Tap",
                new Notification.BigTextStyle().bigText("Big body")));
        LockscreenActivity activity = start();
        RecyclerView list = list(activity);
        View row = list.getChildAt(0);
        Host.tap(row, 0);
        idle(1000);
        assertNotNull(find(row, "Big body"));
        // This tap comes 2000 ms after the first, so both count as single taps; the taps at 4000
        // and 4100 ms, 100 ms apart, make a double tap.
        Host.tap(row, 2000);
        idle(1000);
        assertNull(find(row, "Big body"));

        // Stores a widget id under "widget" plus the package name, which the double tap is
        // expected to open.
        new PreferenceAccessor(app(), PreferenceAccessor.WIDGET_PREFERENCES).putInt("widgetcom.a", 7);
        Host.tap(row, 4000);
        Host.tap(row, 4100);
        idle(100);
        Intent widget = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopWidgetsActivity.class.getName(), widget.getComponent().getClassName());
        assertEquals("com.a", widget.getStringExtra(PopWidgetsActivity.PACKAGE_NAME));
    }

    @Test
    public void upwardDragPastThirtyPercentFinishes() {
        LockscreenActivity activity = start();
        View content = activity.findViewById(R.id.lockscreen_layout);
        int height = content.getHeight();
        // With a height of 1000, dragging from 995 to 800 covers 195 px and must not unlock;
        // dragging from 995 to 400 covers 595 px and finishes the activity.
        drag(content, 5, height - 5, 5, height * 0.8f);
        idle(1000);
        assertFalse(activity.isFinishing());
        drag(content, 5, height - 5, 5, height * 0.4f);
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartRunsTutorialThroughAllStepsAndStoresItsEnd() {
        // Clears the flag setUp stored, so the tutorial runs.
        mPrefs.putBoolean(PreferenceAccessor.INTRODUCTION_LOCKSCREEN, false);
        LockscreenActivity activity = start();
        ShowcaseView showcase = Host.findView(activity.getWindow().getDecorView(), ShowcaseView.class);
        Button next = (Button) showcase.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        ImageView hand = Host.findView(showcase, ImageView.class);
        // Drawing steps the hand's animation; here two frames are stepped by hand, the second
        // after one run of the gesture.
        Animation gesture = hand.getAnimation();
        gesture.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        gesture.getTransformation(gesture.getStartTime() + gesture.getDuration() + 1, new Transformation());
        // After one full run of the gesture the hand is expected to be partly faded.
        assertTrue(hand.getAlpha() < 1);
        // Four clicks walk through the steps with the flag still unset before each; the fifth
        // click, on the "Got it" button, stores it.
        for (int step = 0; step < 4; step++) {
            assertFalse(mPrefs.getBoolean(PreferenceAccessor.INTRODUCTION_LOCKSCREEN, false));
            next.performClick();
            idle(100);
        }
        assertEquals(activity.getString(R.string.got_it), next.getText().toString());
        next.performClick();
        idle(1000);
        assertTrue(mPrefs.getBoolean(PreferenceAccessor.INTRODUCTION_LOCKSCREEN, false));
        // Once the tutorial ends, the time container is expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockscreen_time_container).getVisibility());
    }
}
