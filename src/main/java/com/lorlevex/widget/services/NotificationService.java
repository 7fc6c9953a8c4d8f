package com.lorlevex.widget.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lorlevex.widget.NotifierApp;
import com.lorlevex.widget.helpers.Utils;
import com.lorlevex.widget.helpers.WindowDrawer;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.ui.LockscreenActivity;

public class NotificationService extends NotificationListenerService {

	private WindowDrawer mWindowDrawer;
	private IBinder mBinder = new NotificationBinder();
	private LockscreenActivity.OnUpdateListener mUpdateListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Marks this service active; CrashedDialogActivity reads it through isActive.
		NotifierApp.setStatus(NotifierApp.NOTIFICATION_LISTENER_SERVICE, true);

		// register a flag preference that this service was once enabled
		PreferenceAccessor prefs = new PreferenceAccessor(this);
		prefs.putBoolean("was ns service enabled once", true);

		// makes the system start the service again if it is killed
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The status is cleared before the check below, so the check runs with this service
		// already marked inactive.
		NotifierApp.setStatus(NotifierApp.NOTIFICATION_LISTENER_SERVICE, false);

		Utils.checkIfNotificationServiceIsNotRunning(getApplicationContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NotifierApp.setStatus(NotifierApp.NOTIFICATION_LISTENER_SERVICE, true);

		PreferenceAccessor prefs = new PreferenceAccessor(this);

		prefs.putBoolean("was ns service enabled once", true);
		// if service is enabled at least once, we set the crashed dialog flag in prefs to false, so
		// that the dialog is shown next time the service stops
		prefs.putBoolean("crashed_dialog_shown", false);

	}

	@Override
	public IBinder onBind(Intent intent) {
		NotifierApp.setStatus(NotifierApp.NOTIFICATION_LISTENER_SERVICE, true);
		// Only binds carrying a "calling_service_action" extra get the local binder; a null intent
		// and the system's own bind fall through to the listener binder.
		if (intent != null
				&& intent.getExtras() != null
				&& intent.getExtras().getString("calling_service_action") != null) {
			return mBinder;
		} else {
			// default system bind
			return super.onBind(intent);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onNotificationPosted(final StatusBarNotification sbn) {

		PreferenceAccessor prefs = new PreferenceAccessor(getApplicationContext());
		PreferenceAccessor blacklist = new PreferenceAccessor(getApplicationContext(),
				"blacklist_preferences");

		boolean screenRequirement = false;
		boolean screenOn = Utils.isScreenOn(getApplicationContext());
		boolean turnScreenOn = prefs.getBoolean("turn_screen_on", false);

		if (!screenOn && turnScreenOn) {
			// if we want to show the head when screen is off, we also need to turn on the screen
			turnScreenOn = true;
			screenRequirement = true;
		} else if (screenOn) {
			// screen is on, so we should show head
			screenRequirement = true;
		} else {
			// we dont show head
			screenRequirement = false;
		}

		// Ongoing notifications never get a head, and "headsenabled" defaults to true.
		boolean shouldShowHead = screenRequirement && !sbn.isOngoing()
				&& prefs.getBoolean("headsenabled", true);

		// Keys are "checkbox_key" plus the package name; a missing key means not blacklisted.
		final boolean blackListedApp = blacklist.getBoolean(
				"checkbox_key" + sbn.getPackageName(), false);

		if (!blackListedApp && shouldShowHead) {
			// The screen is woken through the lockscreen activity, and only when it was off.
			if (turnScreenOn && !screenOn) {
				Intent activity = new Intent(getApplicationContext(), LockscreenActivity.class);
				activity.putExtra("wake_up_screen", true);
				activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(activity);
			}

			// Window work runs on the main looper; the drawer is created there on first use and
			// reused afterwards.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (mWindowDrawer == null) {
						mWindowDrawer = new WindowDrawer(getBaseContext());
					}

					mWindowDrawer.add(sbn);
				}

			});
		}

		// The listener is notified of every post at once, possibly before the posted add has run.
		if (mUpdateListener != null) {
			mUpdateListener.OnUpdate();
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

		if (mUpdateListener != null) {
			mUpdateListener.OnUpdate();
		}
	}

	public void registerUpdateListener(LockscreenActivity.OnUpdateListener onUpdateListener) {
		// Only one listener is held; registering replaces the previous one.
		mUpdateListener = onUpdateListener;
	}

	public void unregisterUpdateListener() {
		mUpdateListener = null;
	}

	/**
	 * Inner class for binding service to this context.
	 */
	public class NotificationBinder extends Binder {
		/**
		 * @return the service object.
		 */
		public NotificationService getService() {
			return NotificationService.this;
		}
	}
}
