/*
 * Application subclass that, when the process starts, runs a notification-service check through
 * Utils, starts ScreenService and stores the screen density in Utils. It also holds a two-slot
 * static flag array that other code reads and writes by index.
 */
package com.lorlevex.widget;

import android.app.Application;
import android.content.Intent;

import com.lorlevex.widget.helpers.Utils;
import com.lorlevex.widget.services.ScreenService;

public class NotifierApp extends Application {

	//used to store active status to check if notification access and lockscreen are enabled
	private static boolean[] mActive = new boolean[2];
	
	/**
	 * These two constants are the only valid indexes into mActive, and both flags start false. Any
	 * other value passed to isActive or setStatus throws ArrayIndexOutOfBoundsException.
	 */
	public static final int LOCK_SCREEN_ACTIVITY = 0;
	public static final int NOTIFICATION_LISTENER_SERVICE = 1;

	@Override
	public void onCreate() {
		super.onCreate();

		Utils.checkIfNotificationServiceIsNotRunning(this);
		startService(new Intent(getApplicationContext(), ScreenService.class));
		Utils.density = getResources().getDisplayMetrics().density;
	}

	public static boolean isActive(int activity) {
		return mActive[activity];
	}

	public static void setStatus(int activity, boolean active) {
		mActive[activity] = active;
	}

}
