package com.lorlevex.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevex.widget.services.NotificationService;
import com.lorlevex.widget.ui.LockscreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/**
 * What Android hands the app in these tests: installed apps, posted notifications, the listener
 * service's binder, touches, the passing of time and the windows on screen.
 */
final class Host {

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with an icon and a launcher activity, so it can be listed and started. */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** A notification as the system hands it to listeners; its content intent opens "open." + title. */
    static StatusBarNotification notification(String packageName, int id, long postTime, String title, Notification.Style style) {
        Notification notification = new Notification.Builder(app())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(title + " text")
                .setStyle(style)
                .setContentIntent(PendingIntent.getActivity(app(), id, new Intent("open." + title), 0))
                .build();
        return new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, postTime);
    }

    static StatusBarNotification ongoing(String packageName, int id, long postTime, String title) {
        StatusBarNotification sbn = notification(packageName, id, postTime, title, null);
        sbn.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        return sbn;
    }

    /** Creates the listener service and hands its binder to the lock screen's bind, as Android would. */
    static NotificationService bindNotificationService() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Intent bind = new Intent(app(), NotificationService.class)
                .putExtra(LockscreenActivity.CALLING_SERVICE_ACTION, LockscreenActivity.CALLING_SERVICE_ACTION);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), NotificationService.class), service.onBind(bind));
        return service;
    }

    /**
     * A finger put down at (x0, y0), moved to (x1, y1) in four steps of 10 ms and lifted; each
     * event is in the view's own coordinates, which move with its translation.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 4) / 4f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action,
                    x0 + (x1 - x0) * step - view.getTranslationX(), y0 + (y1 - y0) * step - view.getTranslationY(), 0));
        }
    }

    static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The overlay windows added through the window manager. */
    static List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The TextView below view that shows text, or null. */
    static TextView find(View view, final String text) {
        return (TextView) findView(view, TextView.class, new Predicate<View>() {
            @Override
            public boolean test(View candidate) {
                return text.contentEquals(((TextView) candidate).getText());
            }
        });
    }

    /** The first view of type below view. */
    static <T extends View> T findView(View view, Class<T> type) {
        return findView(view, type, new Predicate<View>() {
            @Override
            public boolean test(View candidate) {
                return true;
            }
        });
    }

    private static <T extends View> T findView(View view, Class<T> type, Predicate<View> match) {
        if (type.isInstance(view) && match.test(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types query into the activity's search view and waits for the list's filter to publish. */
    static void search(Activity activity, ListView list, String query) throws InterruptedException {
        int count = list.getCount();
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery(query, false);
        for (int wait = 0; wait < 100 && list.getCount() == count; wait++) {
            Thread.sleep(20);
            idle(0);
        }
    }
}
