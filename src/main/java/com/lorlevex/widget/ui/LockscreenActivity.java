/*
 * Shows a window over the keyguard that lists the active status bar notifications and unlocks when
 * the user drags upward. Notifications come from a bound NotificationService. On connect and on
 * each update callback, fetchNotifications copies the service's active list into the adapter,
 * unless a swipe is in progress. A swipe either sends the notification's pending intent and
 * finishes, or cancels the notification through the service and sets mIsRemoving so the next
 * update callback is skipped. Binding is dropped in onStop and restored in onResume, and a
 * first-run tutorial runs from onStart until its last step stores intro_lockscreen.
 */
package com.lorlevex.widget.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.lorlevex.widget.NotifierApp;
import com.lorlevex.widget.R;
import com.lorlevex.widget.adapter.LockscreenAdapter;
import com.lorlevex.widget.animation.GestureAnimation;
import com.lorlevex.widget.helpers.Utils;
import com.lorlevex.widget.observer.RecyclerViewClickObserver;
import com.lorlevex.widget.observer.RecyclerViewSwipeObserver;
import com.lorlevex.widget.observer.TouchObserverHolder;
import com.lorlevex.widget.observer.VerticalScrollObserver;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.services.NotificationService;
import com.lorlevex.widget.views.FloatingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Registers itself as the list's swipe listener in onCreate, so the four swipe callbacks near the
 * end of the class react to swipes on notification rows.
 */
public class LockscreenActivity extends Activity implements RecyclerViewSwipeObserver.OnItemSwipeListener {

    /**
     * Milliseconds for each view's fade and slide when the unlock drag passes its threshold,
     * passed to ViewPropertyAnimator.setDuration.
     */
    private static final long ANIMATION_REMOVAL_DURATION = 200;
    /**
     * Milliseconds for views springing back to rest, and for the floating menu sliding back, when
     * the drag is released short of the threshold.
     */
    private static final long ANIMATION_BACK_DURATION = 500;

    /**
     * Boolean intent extra read in onCreate and onNewIntent; when true, FLAG_TURN_SCREEN_ON is
     * added to the window flags.
     */
    public static final String WAKE_UP_SCREEN = "wake_up_screen";
    /**
     * Extra key put on the NotificationService bind intent in doBindService, with the key itself
     * as its value.
     */
    public static final String CALLING_SERVICE_ACTION = "calling_service_action";

    private RecyclerView mRecyclerView;
    private RelativeLayout mContentView;
    private TextClock mClock;
    private TextView mDateView;
    private FloatingMenu mFloatingMenu;
    private LinearLayout mTimeContainer;
    private DefaultItemAnimator mItemAnimator;
    private PreferenceAccessor mPreferenceAccessor;
    private Handler mHandler;
    private LockscreenAdapter mLockscreenAdapter;

    private TouchObserverHolder mObserverHolder;

    /**
     * True from bindService until unbindService; it guards doUnbindService so that each bind is
     * undone at most once.
     */
    private boolean mIsBound = false;
    /**
     * Set by OnItemRemoved and cleared by the next OnUpdate, which then skips its fetch.
     */
    private boolean mIsRemoving = false;
    /**
     * True between OnStartSwiping and OnEndSwiping; while it is set, fetchNotifications does
     * nothing, so the data set is not replaced during a swipe.
     */
    private boolean mIsSwiping;
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or
     * doUnbindService.
     */
    private NotificationService mBoundService;

    /**
     * Tutorial overlay and its looping gesture; each step's button click stops the current gesture
     * before the next step builds a new one.
     */
    private ShowcaseView mShowcaseView;
    private GestureAnimation mGestureAnimation;

    /**
     * Passed to NotificationService.registerUpdateListener in onServiceConnected, where the
     * implementation refetches notifications.
     */
    public interface OnUpdateListener {
        void OnUpdate();
    }

    /**
     * Window flags are added first, then the views are looked up before initColors and
     * enableScrolling use them; the adapter is created last, after the touch observers it is
     * given.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no intent or no extra, the screen is not turned on.
        boolean wakeUpScreen = false;
        if (getIntent() != null) {
            wakeUpScreen = getIntent().getBooleanExtra(WAKE_UP_SCREEN, false);
        }

        // These two flags let the window appear over the lock screen; FLAG_TURN_SCREEN_ON is added
        // only when the caller asked for a wake-up.
        int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (wakeUpScreen) {
            flags = flags | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        }

        getWindow().addFlags(flags);

        setContentView(R.layout.activity_lockscreen);

        NotifierApp.setStatus(NotifierApp.LOCK_SCREEN_ACTIVITY, true);

        mPreferenceAccessor = new PreferenceAccessor(this);

        // Portrait is locked only when the only_portrait_mode preference is set; it defaults to
        // off.
        if (mPreferenceAccessor.getBoolean("only_portrait_mode", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.lockscreen_recyclerview);
        mContentView = (RelativeLayout) findViewById(R.id.lockscreen_layout);
        mClock = (TextClock) findViewById(R.id.lockscreen_clock);
        mFloatingMenu = (FloatingMenu) findViewById(R.id.floating_menu);
        mDateView = (TextView) findViewById(R.id.lockscreen_date_view);
        mTimeContainer = (LinearLayout) findViewById(R.id.lockscreen_time_container);
        mHandler = new Handler();

        initColors();
        enableScrolling();

        // onServiceConnected is delivered later on the main thread, after onCreate has set
        // mLockscreenAdapter, which the first fetch needs.
        doBindService();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mItemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(mItemAnimator);

        // Click and swipe observers share one holder, which is handed to the adapter and cleared
        // in onDestroy.
        mObserverHolder = new TouchObserverHolder(this);
        mObserverHolder.registerObserver(new RecyclerViewClickObserver(mRecyclerView));
        RecyclerViewSwipeObserver swipeObserver = new RecyclerViewSwipeObserver(mRecyclerView);
        swipeObserver.setOnItemSwipeListener(this);
        mObserverHolder.registerObserver(swipeObserver);

        // Runs after every global layout, because mTimeContainer's height is known only after
        // layout; initDimensions sets params only on a change, which stops this from looping.
        mTimeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initDimensions();
            }
        });
        mLockscreenAdapter = new LockscreenAdapter(mObserverHolder);
        mRecyclerView.setAdapter(mLockscreenAdapter);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean wakeUpScreen = false;
        if (intent != null) {
            wakeUpScreen = intent.getBooleanExtra(WAKE_UP_SCREEN, false);
        }

        int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        if (wakeUpScreen) {
            flags = flags | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        }

        getWindow().addFlags(flags);
    }

    private void initDimensions() {
        Point size = Utils.getDisplayDimensions(this);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        int height = params.height;
        // Portrait: the list takes 70% of the height left below the time container; for example, a
        // 1920 px screen and a 320 px container give (1920 - 320) * 0.7 = 1120.
        if (!Utils.isLandscapeMode(this)) {
            int restHeight = size.y - mTimeContainer.getHeight();
            params.height = (int) (restHeight * 0.7);
        } else {
            // Landscape: full height less a 15 dp margin top and bottom; at density 2 the margin
            // is 30, so a 1080 px height gives 1080 - 60 = 1020.
            int margin = (int) (getResources().getDisplayMetrics().density * 15);
            params.height = size.y - (2 * margin);
        }
        // Setting the params lays out again, so only a change is set, or layout would never end.
        if (params.height != height) {
            mRecyclerView.setLayoutParams(params);
        }
    }

    private void initColors() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        int color = mPreferenceAccessor.getInt("color_lockscreen_background");
        // Only a fully opaque colour (alpha 255) is also painted behind the list and time
        // container.
        if (Color.alpha(color) == 255) {
            mRecyclerView.setBackgroundColor(mPreferenceAccessor.getInt("color_lockscreen_background"));
            mTimeContainer.setBackgroundColor(mPreferenceAccessor.getInt("color_lockscreen_background"));
        }
        // The colour is layered over the wallpaper, so a translucent preference colour tints the
        // wallpaper instead of hiding it.
        ColorDrawable colorDrawable = new ColorDrawable(color);
        Drawable layer[] = {wallpaperDrawable, colorDrawable};
        LayerDrawable drawable = new LayerDrawable(layer);
        mContentView.setBackground(drawable);

        int clockColor = mPreferenceAccessor.getInt("color_clock_font");
        mClock.setTextColor(clockColor);
        mDateView.setTextColor(clockColor);
        // SRC_IN keeps the menu icon's shape and replaces its colour with the clock colour.
        mFloatingMenu.getDrawable().setColorFilter(clockColor, PorterDuff.Mode.SRC_IN);

        // Full weekday name, day number and full month name in the configuration locale; the text
        // is set once here and not refreshed while the activity stays open.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM", getResources().getConfiguration().locale);
        String date = format.format(new Date());
        mDateView.setText(date);
    }

    /**
     * The upward drag on the content view is the unlock gesture, handled by a
     * VerticalScrollObserver on its own holder, separate from the list's holder.
     */
    private void enableScrolling() {
        VerticalScrollObserver observer = new VerticalScrollObserver(new VerticalScrollObserver.ScrollListener() {
            // Orientation is read once when the listener is built; it decides which way the
            // floating menu slides.
            private boolean mIsLandscapeMode = Utils.isLandscapeMode(LockscreenActivity.this);

            @Override
            public void OnMove(float distance, float percentage) {
                // The content fades 1.5 times faster than the time and list views: at percentage
                // 0.5 it is at alpha 0.25 while they are at 0.5, and it reaches 0 at about 0.67.
                mContentView.setAlpha(1 - percentage * 1.5f);
                mTimeContainer.setAlpha(1 - percentage);
                mRecyclerView.setAlpha(1 - percentage);

                // The time container moves at half the drag distance and the list at the full
                // distance; a distance of 200 gives translations of -100 and -200.
                mTimeContainer.setTranslationY(-distance * 0.5f);
                mRecyclerView.setTranslationY(-distance);

                if(mFloatingMenu.isShowing()) {
                    mFloatingMenu.hide(true);
                }
                // The menu slides sideways by half the distance: positive X in portrait, negative
                // in landscape.
                float dist = (float) (mIsLandscapeMode ? -distance * 0.5 : distance * 0.5);
                mFloatingMenu.setTranslationX(dist);
            }

            @Override
            public void OnRelease(float fullDistance, boolean isPercentageReached) {
                // Past the threshold, all three views animate out and the activity finishes in the
                // removal end action; otherwise each view and the menu spring back.
                if (isPercentageReached) {
                    // The time container and list slide up by the content height, while the
                    // content view only fades in place.
                    animateRemoval(mTimeContainer, -mContentView.getHeight());
                    animateRemoval(mRecyclerView, -mContentView.getHeight());
                    animateRemoval(mContentView, 0);
                } else {
                    animateBack(mTimeContainer);
                    animateBack(mRecyclerView);
                    animateBack(mContentView);
                    mFloatingMenu.animate().translationX(0).setDuration(ANIMATION_BACK_DURATION);
                }
            }
        });
        TouchObserverHolder holder = new TouchObserverHolder(this);
        holder.registerObserver(observer);
        mContentView.setOnTouchListener(holder.getListener());
    }

    /**
     * Fades the view to 0 and moves it to distance on Y, then finishes the activity and clears the
     * lock-screen status in the end action.
     */
    private void animateRemoval(final View view, float distance) {
        view.animate().alpha(0).setDuration(ANIMATION_REMOVAL_DURATION)
                .translationY(distance)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        NotifierApp.setStatus(NotifierApp.LOCK_SCREEN_ACTIVITY, false);
                    }
                });
    }

    /**
     * Animates alpha to 1 and Y translation to 0, and rotation to the negative of its current
     * value.
     */
    private void animateBack(final View view) {
        view.animate()
                .setDuration(ANIMATION_BACK_DURATION)
                .alpha(1f)
                .rotationX(-view.getRotationX())
                .translationY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The end values are also set directly, with rotation forced to 0 and the
                        // view re-enabled; mContentView's alpha is reset whichever view this end
                        // action belongs to.
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                        view.setRotationX(0f);
                        view.setEnabled(true);
                        mContentView.setAlpha(1f);
                    }
                });
    }

    /**
     * Copies the service's active notifications into a new list and hands it, with mHandler, to
     * the adapter; it does nothing with no bound service, during a swipe, or when the service
     * returns null.
     */
    private void fetchNotifications() {
        if (mBoundService != null && !mIsSwiping) {
            StatusBarNotification[] sbns = mBoundService.getActiveNotifications();
            if (sbns != null) {
                ArrayList<StatusBarNotification> statusBarNotifications = new ArrayList<StatusBarNotification>(Arrays.asList(sbns));
                // mHandler is set in onCreate, so it is recreated here only if it is null.
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                mLockscreenAdapter.updateDataSet(statusBarNotifications, mHandler);
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to NotificationService.NotificationBinder to reach the service,
            // which is fetched from once and then given the update listener.
            mBoundService = ((NotificationService.NotificationBinder) service).getService();
            fetchNotifications();
            mBoundService.registerUpdateListener(new OnUpdateListener() {
                @Override
                public void OnUpdate() {
                    // An update that arrives right after a swipe removal is consumed without
                    // refetching, and the flag reset lets later updates fetch again.
                    if (mIsRemoving) {
                        mIsRemoving = false;
                    } else if (mItemAnimator != null && mItemAnimator.isRunning()) {
                        mItemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                            @Override
                            public void onAnimationsFinished() {
                                fetchNotifications();
                            }
                        });
                    } else {
                        fetchNotifications();
                    }
                }
            });
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the reference is cleared; mIsBound stays true, so doUnbindService still
            // unbinds.
            mBoundService = null;
        }
    };

    /**
     * Binds only when no service is held; BIND_AUTO_CREATE creates the service if it is not
     * running. mIsBound is set straight away, before onServiceConnected arrives.
     */
    void doBindService() {
        if (mBoundService == null) {
            Intent intent = new Intent(this, NotificationService.class);
            intent.putExtra(CALLING_SERVICE_ACTION, CALLING_SERVICE_ACTION);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    void doUnbindService() {
        if (mIsBound) {
            if (mBoundService != null) {
                // The listener is removed before unbinding, so no update reaches this activity
                // afterwards.
                mBoundService.unregisterUpdateListener();
            }
            unbindService(mConnection);
            mIsBound = false;
            // Unbound, the service no longer calls back, so onResume has to bind again.
            mBoundService = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The status flag and observers are cleared before unbinding; doUnbindService does nothing
        // if onStop has already unbound.
        NotifierApp.setStatus(NotifierApp.LOCK_SCREEN_ACTIVITY, false);
        mObserverHolder.unregisterAllObservers();
        doUnbindService();
        super.onDestroy();
    }

    @Override
    public void OnStartSwiping() {
        // Blocks fetchNotifications until OnEndSwiping and hides the floating menu if it is
        // showing.
        mIsSwiping = true;
        if (mFloatingMenu.isShowing()) {
            mFloatingMenu.hide(true);
        }
    }

    @Override
    public void OnEndSwiping() {
        mIsSwiping = false;
    }

    @Override
    public boolean OnItemSwiped(StatusBarNotification sbn, boolean isRightSwipe) {
        // Returns true for a right swipe only when the notification has a full-screen or content
        // intent, and for a left swipe only when it is clearable.
        return isRightSwipe ? sbn.getNotification().fullScreenIntent != null || sbn.getNotification().contentIntent != null : sbn.isClearable();
    }

    @Override
    public void OnItemRemoved(StatusBarNotification sbn, boolean isRightSwipe) {
        // The flag makes the next service update skip its fetch.
        mIsRemoving = true;
        if (isRightSwipe) {
            // A right swipe sends the full-screen intent, or the content intent if there is none;
            // the activity finishes whether the send succeeds, is canceled, or no intent exists.
            PendingIntent intent = sbn.getNotification().fullScreenIntent;
            if (intent == null) {
                intent = sbn.getNotification().contentIntent;
            }
            if (intent == null) {
                finish();
            } else {
                try {
                    intent.send();
                    finish();
                } catch (PendingIntent.CanceledException e) {
                    finish();
                }

            }
        } else {
            if (mBoundService != null) {
                try {
                    // From Lollipop a notification is cancelled by its key; older versions use
                    // package, tag and id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBoundService.cancelNotification(sbn.getKey());
                    }else{
                        mBoundService.cancelNotification(sbn.getPackageName(),sbn.getTag(),sbn.getId());
                    }
                } catch (Exception e) {
                    // Ignore...
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // doUnbindService clears mBoundService, so the next onResume takes its bind branch.
        doUnbindService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While still bound it refetches to pick up changes; otherwise it rebinds, and
        // onServiceConnected does the first fetch.
        if (mBoundService != null) {
            fetchNotifications();
        } else {
            doBindService();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tutorial starts on every onStart until its final step stores intro_lockscreen as
        // true.
        if (!mPreferenceAccessor.getBoolean("intro_lockscreen", false)) {
            introduceUser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only the request and result codes to the floating menu; the data intent is not
        // passed on.
        mFloatingMenu.OnActivityResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tutorial steps run in order: unlock gesture, left swipe, right swipe, single tap, double
     * tap. Each button click moves on to the next step. A showcase and gesture left from an earlier
     * start are hidden and stopped before new ones are built.
     */
    private void introduceUser() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mShowcaseView != null) {
            mShowcaseView.hide();
        }
        if (mGestureAnimation != null) {
            mGestureAnimation.stop();
        }
        // The gesture starts at the horizontal centre, 90% down the screen: 1080x1920 gives (540,
        // 1728), and it moves up half the height to 768.
        Point size = Utils.getDisplayDimensions(this);
        int y = (int) (size.y * 0.9);
        int x = size.x / 2;
        PointTarget target = new PointTarget(x, y);
        mShowcaseView = new ShowcaseView.Builder(this)
                .setContentTitle(R.string.intro_lockscreen_unlock_title)
                .setStyle(R.style.CustomShowcaseTheme)
                .setContentText(R.string.intro_lockscreen_unlock)
                .build();
        mShowcaseView.setButtonText(getResources().getString(R.string.next));
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The button is fixed at 200 by 100 pixels at the bottom left, with 12 dp margins.
        lps.height = 100;
        lps.width = 200;

        int margin = Utils.dpToPx(12);
        lps.setMargins(margin, margin, margin, margin);

        mShowcaseView.setButtonPosition(lps);
        mShowcaseView.setShowcase(target, true);
        // Hidden and dimmed while the tutorial runs; the final step restores both.
        mTimeContainer.setVisibility(View.INVISIBLE);
        mRecyclerView.setAlpha(0.5f);
        // Replaces the point target's position with the screen's horizontal centre at the time
        // container's top.
        mShowcaseView.setShowcaseX(size.x / 2);
        mShowcaseView.setShowcaseY(mTimeContainer.getTop());
        // Next stops the looping gesture and moves on to the left-swipe step.
        mShowcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGestureAnimation.stop();
                showItemLeftSwipe();
            }
        });
        // Blocks touches behind the overlay, so the tutorial advances only through its button.
        mShowcaseView.setBlocksTouches(true);
        mShowcaseView.show();

        // Repeats every 3000 ms until the next button click stops it.
        mGestureAnimation = new GestureAnimation.Builder(getApplicationContext())
                .movementX(x, x)
                .movementY(y, y - size.y / 2)
                .setDuration(3000)
                .setTargetLayout(mShowcaseView)
                .setRepeatInfinite(true)
                .build();
        mGestureAnimation.start();
    }

    /**
     * Highlights the list and loops a gesture at the target's y, from half the list's width to its
     * left edge.
     */
    private void showItemLeftSwipe() {
        mShowcaseView.setContentTitle(getResources().getString(R.string.lockscreen_intro_title));
        mShowcaseView.setContentText(getResources().getString(R.string.lockscreen_intro_item_swipe_left));
        mShowcaseView.setShowcase(new ViewTarget(mRecyclerView), true);
        ViewTarget target = new ViewTarget(mRecyclerView);
        float y = target.getPoint().y;
        mGestureAnimation = new GestureAnimation.Builder(getApplicationContext())
                .movementX(mRecyclerView.getWidth() / 2, mRecyclerView.getLeft())
                .movementY(y, y)
                .setDuration(3000)
                .setTargetLayout(mShowcaseView)
                .setRepeatInfinite(true)
                .build();
        mGestureAnimation.start();
        mShowcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGestureAnimation.stop();
                showItemRightSwipe();
            }
        });
    }

    private void showItemRightSwipe() {
        ViewTarget dummyTarget = new ViewTarget(mRecyclerView);
        // Shows a point target one pixel off the list's ViewTarget point, with the gesture moving
        // from half the list's width to its right edge.
        PointTarget target = new PointTarget(dummyTarget.getPoint().x + 1, dummyTarget.getPoint().y + 1);
        mShowcaseView.setContentText(getResources().getString(R.string.lockscreen_intro_item_right_swipe));
        mShowcaseView.setContentTitle(getResources().getString(R.string.lockscreen_intro_title));
        mShowcaseView.setShowcase(target, true);
        float y = target.getPoint().y;
        mGestureAnimation = new GestureAnimation.Builder(getApplicationContext())
                .movementX(mRecyclerView.getWidth() / 2, mRecyclerView.getRight())
                .movementY(y, y)
                .setDuration(3000)
                .setTargetLayout(mShowcaseView)
                .setRepeatInfinite(true)
                .build();
        mGestureAnimation.start();
        mShowcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGestureAnimation.stop();
                showItemClick();
            }
        });
    }

    private void showItemClick() {
        // No gesture runs in this step; the click that led here stopped the last one.
        ViewTarget dummyTarget = new ViewTarget(mRecyclerView);
        mShowcaseView.setContentText(getResources().getString(R.string.lockscreen_intro_click_once));
        mShowcaseView.setContentTitle(getResources().getString(R.string.lockscreen_intro_title));
        mShowcaseView.setShowcase(dummyTarget,true);

        mShowcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemClickTwice();
            }
        });
    }

    private void showItemClickTwice() {
        ViewTarget dummyTarget = new ViewTarget(mRecyclerView);
        PointTarget target = new PointTarget(dummyTarget.getPoint().x + 1, dummyTarget.getPoint().y + 1);
        mShowcaseView.setContentText(getResources().getString(R.string.lockscreen_intro_click_twice));
        // Final step: the button reads got_it, and its click shows the time container again,
        // restores the list's opacity, hides the showcase and stores intro_lockscreen so onStart
        // skips the tutorial.
        mShowcaseView.setButtonText(getResources().getString(R.string.got_it));
        mShowcaseView.setShowcase(target,true);
        mShowcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeContainer.setVisibility(View.VISIBLE);
                mRecyclerView.setAlpha(1);
                mShowcaseView.hide();
                mPreferenceAccessor.putBoolean("intro_lockscreen",true);
            }
        });
    }
}
