/*
 * Shows one status bar notification at a time as a floating window over other apps, using
 * mStatusBarNotifications as a queue whose head (index 0) is the entry on screen. add() queues at
 * most one entry per package and calls draw() when the queue goes from empty to one entry. draw()
 * inflates the window, fills its card with the notification's RemoteViews, wires swipe gestures,
 * adds it through WindowManager, animates it in and schedules mDismissRunnable. removeView()
 * animates the card out, then removes the window on the handler, drops the head and draws the next
 * entry, so queued notifications appear one after another. Swiping toward the edge the window is
 * anchored to dismisses it. Swiping the other way calls launchNotification, which opens
 * PopWidgetsActivity for packages with a stored widget id and otherwise sends the contentIntent.
 */
package com.lorlevex.widget.helpers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorlevex.widget.NotifierApp;
import com.lorlevex.widget.R;
import com.lorlevex.widget.animation.VerticalAnimation;
import com.lorlevex.widget.observer.TouchObserverHolder;
import com.lorlevex.widget.observer.VerticalSwipeObserver;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.ui.PopWidgetsActivity;

import java.util.ArrayList;

public class WindowDrawer {

    /**
     * True from the start of the remove animation until its end listener runs; while set,
     * removeView() does nothing, so a dismiss timer and a swipe cannot start two exit animations.
     */
    private boolean mIsAnimating;
    /**
     * Re-read from the "position" preference on every draw(); a stored false, or no value, means
     * top. It sets the window gravity, both animation directions and which swipe dismisses.
     */
    private boolean mTopGravity;

    private Context mContext;

    private PreferenceAccessor mPreferenceAcessor;
    /**
     * Separate "widgetconf" store, read with keys of the form "widget" plus a package name to
     * decide whether a launch opens PopWidgetsActivity.
     */
    private PreferenceAccessor mWidgetPreferenceAccessor;

    /**
     * mParent is the inflated window root added to WindowManager and mChild the card inside it
     * that holds the notification view; both are set to null once the window is removed or a draw
     * is abandoned.
     */
    private CardView mChild;
    private ViewGroup mParent;

    /**
     * Both animations are reused across draws; their direction is reset from mTopGravity before
     * each start.
     */
    private VerticalAnimation mInsertAnimation;
    private VerticalAnimation mRemoveAnimation;

    /**
     * Created lazily on first use; new Handler() binds to the looper of the calling thread.
     */
    private Handler mHandler;

    private WindowManager mWindowManager;

    /**
     * Queue of pending notifications; index 0 is the one drawn, and the swipe handlers and
     * substituteView read and replace that slot.
     */
    private ArrayList<StatusBarNotification> mStatusBarNotifications
            = new ArrayList<>();

    /**
     * Builds only the preference readers and animations; no window exists until the first add()
     * reaches draw().
     */
    public WindowDrawer(Context context) {

        mContext = context;

        mPreferenceAcessor = new PreferenceAccessor(context);

        mWidgetPreferenceAccessor = new PreferenceAccessor(context, "widgetconf");

        mInsertAnimation = new VerticalAnimation(context, VerticalAnimation.Direction.DOWN_FROM_TOP);
        mRemoveAnimation = new VerticalAnimation(context, VerticalAnimation.Direction.UP_TO_TOP);

    }

    /**
     * Null is ignored. Queued entries from the same package are dropped, so the list holds at most
     * one per package. If the match is the one on screen (index 0), it is replaced by the new entry
     * and its view swapped in place, and nothing is queued.
     */
    public void add(StatusBarNotification statusBarNotification) {

        if (statusBarNotification != null) {

            for (int i = 0; i < mStatusBarNotifications.size(); i++) {

                if (NotificationComparator.isSamePackage(statusBarNotification, mStatusBarNotifications.get(i))) {

                    if (i == 0) {

                        substituteView(statusBarNotification);

                        return;
                    }

                    // The post-decrement keeps i on the element that shifted into slot i after the
                    // removal, so it is checked too.
                    mStatusBarNotifications.remove(i--);
                }
            }

            this.mStatusBarNotifications.add(statusBarNotification);

            // A size of 1 means the queue was empty and nothing is on screen. Otherwise the entry
            // waits for removeView() to reach it. Example: queue [A(pkg X), B(pkg Y)] plus C(pkg
            // Y) drops B and gives [A, C], size 2, so no draw.
            if (mStatusBarNotifications.size() == 1) {

                draw();

            }
        }
    }

    /**
     * Replaces only the content of the visible card: the window, its touch handling and the
     * pending dismiss timer stay as they are. It always uses contentView, not headsUpContentView.
     */
    private void substituteView(StatusBarNotification statusBarNotification) {

        final RemoteViews contentView = statusBarNotification.getNotification().contentView;

        // With no contentView the queue and the card are left unchanged, and because add() returns
        // right after this call, the new notification is neither shown nor queued.
        if (contentView == null) {

            return;
        }

        // The swipe handler opens the list head, so it opens the notification now shown.
        mStatusBarNotifications.set(0, statusBarNotification);

        // Applying with a null parent inflates a standalone view that is not attached anywhere
        // yet.
        final View view = contentView.apply(mContext, null);

        // Cleared so the card's own background color, set from preferences in draw(), shows
        // through.
        if (view.getBackground() != null) {

            view.setBackgroundColor(Color.TRANSPARENT);
        }

        changeFontColor((ViewGroup)view);

        adjustView(view);

        // Guards the case where no card is attached at this moment; the queue head has already
        // been replaced above.
        if (mChild != null) {

            mChild.removeAllViews();

            mChild.addView(view);

        }

    }

    /**
     * Precondition: the queue is not empty, since get(0) is read without a check. Each call builds
     * a new window for the head, and every path that discards the head draws the next entry
     * recursively until one is shown or the queue is empty.
     */
    @SuppressLint("InflateParams")
    private void draw() {

        mTopGravity = !mPreferenceAcessor.getBoolean("position", false);

        // Failures of removeView, such as a view that is not attached to the window manager, are
        // caught and ignored.
        if (mParent != null) {

            if (mHandler == null) {

                mHandler = new Handler();
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    try {

                        mWindowManager.removeView(mParent);
                    }

                    catch (Exception ignore) {}

                }
            });

        }

        // Cancels any pending auto-dismiss so a timer from an earlier window cannot close the one
        // drawn now.
        if (mHandler != null && mDismissRunnable != null) {

            try {

                mHandler.removeCallbacks(mDismissRunnable);
            }

            catch (Exception ignore) {}

        }

        // While the lock screen is active, the head is dropped unshown and the next entry is tried.
        if (NotifierApp.isActive(NotifierApp.LOCK_SCREEN_ACTIVITY)){

            mStatusBarNotifications.remove(0);

            if (mStatusBarNotifications.size() != 0) {

                draw();
            }

            return;
        }

        final StatusBarNotification statusBarNotification = mStatusBarNotifications.get(0);

        if (statusBarNotification != null) {

            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (mWindowManager == null) {

                mWindowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
            }

            // Full width with wrap-content height. TYPE_SYSTEM_ERROR puts the window above other
            // apps. FLAG_NOT_FOCUSABLE leaves key input with the app below, FLAG_NOT_TOUCH_MODAL
            // lets touches outside the window reach windows behind it, and
            // FLAG_WATCH_OUTSIDE_TOUCH reports those touches as ACTION_OUTSIDE.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            );

            // Centred horizontally and pinned to the top or bottom edge according to mTopGravity.
            params.gravity = Gravity.CENTER | (mTopGravity ? Gravity.TOP : Gravity.BOTTOM);

            mParent = (ViewGroup) li.inflate(R.layout.window_notification, null);
            mChild = (CardView)mParent.findViewById(R.id.window_notification_card);

            mChild.setCardBackgroundColor(mPreferenceAcessor.getInt("color_top_background"));

            RemoteViews contentView = statusBarNotification.getNotification().contentView;

            /**
             * Se for 21+ podemos inserir a visualizacao flutuante do proprio aparelho.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (statusBarNotification.getNotification().headsUpContentView != null) {

                    contentView = statusBarNotification.getNotification().headsUpContentView;
                }
            }

            /**
             * contentView pode ser null, impedindo o carregamento da notificacao
             * exibivel; nesse caso ela eh descartada.
             */
            if (contentView == null) {

                // Cleared so the dismiss runnable and removeView() see no window; these views were
                // never added to WindowManager.
                mParent = null;
                mChild = null;

                mStatusBarNotifications.remove(0);

                if (mStatusBarNotifications.size() != 0) {

                    draw();
                }

                return;

            }

            // Same preparation as in substituteView: standalone inflation, transparent background,
            // font color from preferences, and a MATCH_PARENT height turned into WRAP_CONTENT.
            View view = contentView.apply(mContext, null);

            if (view.getBackground() != null) {

                view.setBackgroundColor(Color.TRANSPARENT);
            }

            changeFontColor((ViewGroup)view);

            adjustView(view);

            mChild.addView(view);

            // Both callbacks read the queue head at swipe time, so a notification swapped in by
            // substituteView is the one launched.
            VerticalSwipeObserver observer = new VerticalSwipeObserver

            (
                new VerticalSwipeObserver.VerticalSwipeListener() {
                    @Override
                    public void OnSwipeUp(View view) {

                        if (mTopGravity) removeView();

                        else launchNotification(mStatusBarNotifications.get(0));

                    }

                    @Override
                    public void OnSwipeDown(View view) {

                        if (mTopGravity) launchNotification(mStatusBarNotifications.get(0));

                        else removeView();
                    }
                }
            );

            // The holder's touch listener forwards events on the window root to the registered
            // swipe observer.
            TouchObserverHolder holder = new TouchObserverHolder(mContext);
            holder.registerObserver(observer);

            mParent.setOnTouchListener(holder.getListener());

            mWindowManager.addView(mParent, params);

            // The card slides in from the edge it is anchored to: down from the top or up from the
            // bottom.
            VerticalAnimation.Direction direction = mTopGravity? VerticalAnimation.Direction.DOWN_FROM_TOP : VerticalAnimation.Direction.UP_FROM_BOTTOM;

            if (mInsertAnimation.getDirection() != direction)

                mInsertAnimation.setDirection(direction);

            mInsertAnimation.attachToView(mChild);
            mInsertAnimation.start();

            if (mHandler == null) {

                mHandler = new Handler();

            }

            // "headstime" is parsed as whole seconds, for example "5" gives 5 * 1000 = 5000 ms. A
            // value Integer.parseInt cannot read, including a missing one, throws
            // NumberFormatException.
            mHandler.postDelayed(mDismissRunnable, Integer.parseInt(mPreferenceAcessor.getString("headstime")) * 1000);
        }
    }

    private void launchNotification(StatusBarNotification statusBarNotification) {

        // A widget id stored for the package opens PopWidgetsActivity. Otherwise the
        // notification's contentIntent is sent.
        if (mWidgetPreferenceAccessor.getInt("widget" + statusBarNotification.getPackageName()) != PreferenceAccessor.VALUE_NOT_FOUND) {

            Intent intent = new Intent(mContext, PopWidgetsActivity.class);

            intent.putExtra("packageName", statusBarNotification.getPackageName());

            // Needed because mContext may not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(intent);

        }

        else {

            try {

                // A notification without a contentIntent launches nothing. If the sender has
                // cancelled the PendingIntent, the CanceledException is ignored.
                if (statusBarNotification.getNotification().contentIntent != null) {

                    statusBarNotification.getNotification().contentIntent.send();
                }
            }

            catch (PendingIntent.CanceledException ignore) {}
        }
    }

    /**
     * Starts the exit animation toward the anchored edge. Its end listener hides the window at
     * once, then posts the removal, drops the queue head and draws the next entry. The queue is
     * popped only while mParent is non-null, so a second end callback cannot drop an extra entry.
     */
    public void removeView() {

        if (!mIsAnimating) {

            VerticalAnimation.Direction direction = mTopGravity? VerticalAnimation.Direction.UP_TO_TOP : VerticalAnimation.Direction.DOWN_TO_BOTTOM;

            if (direction != mRemoveAnimation.getDirection()) {

                mRemoveAnimation.setDirection(direction);
            }

            mRemoveAnimation.setOnAnimationEndListener(new VerticalAnimation.OnAnimationEndListener() {

                @Override
                public void OnAnimationEnd() {

                    if (mHandler == null) {

                        mHandler = new Handler();
                    }

                    mIsAnimating = false;

                    if (mParent != null) {

                        // Hidden at once, so the window disappears before the posted removal runs.
                        mParent.setVisibility(View.GONE);
                    }

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (mParent != null) {

                                try {

                                    mWindowManager.removeView(mParent);
                                }

                                catch (Exception ignore) {}

                                mParent = null;
                                mChild = null;

                                mStatusBarNotifications.remove(0);

                                if (mStatusBarNotifications.size() != 0) {

                                    draw();
                                }
                            }
                        }
                    });
                }
            });

            mRemoveAnimation.attachToView(mChild);
            mRemoveAnimation.start();

            mIsAnimating = true;
        }
    }

    /**
     * A root asking for MATCH_PARENT height inside the wrap-content window gets WRAP_CONTENT, so
     * the card takes the content's own height. lps is null when the inflated root has no layout
     * params, and then nothing changes.
     */
    private void adjustView(View view) {

        final ViewGroup.LayoutParams lps = view.getLayoutParams();

        if (lps != null && lps.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lps);
        }
    }

    /**
     * Deixa a fonte colorida como o usuario define.
     *
     * @param layout
     */
    private void changeFontColor(ViewGroup layout) {

        // Depth-first walk of the whole tree. Only TextViews, including subclasses such as Button,
        // are recoloured. A ViewGroup is descended into and never recoloured itself.
        for (int i = 0; i < layout.getChildCount(); i++) {

            View view = layout.getChildAt(i);

            if (view instanceof ViewGroup) {

                changeFontColor((ViewGroup) view);
            }

            else if (view instanceof TextView) {

                TextView tv = (TextView) view;

                tv.setTextColor(mPreferenceAcessor.getInt("color_top_font"));
            }
        }
    }

    /**
     * Posted by draw() after "headstime" seconds. It does nothing once the window is gone, and
     * removeView() ignores the call while an exit animation is already running.
     */
    Runnable mDismissRunnable = new Runnable() {

        @Override
        public void run() {

            if (mParent != null) {

                removeView();
            }
        }
    };

}
