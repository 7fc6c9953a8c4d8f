/*
 * When the screen turns off, re-runs the notification setting check, then opens LockscreenActivity
 * if the notification listener has ever run and the lockscreen preference is on.
 */
package com.lorlevex.widget.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlevex.widget.helpers.Utils;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.ui.LockscreenActivity;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Utils.checkNotificationSetting(context);

			PreferenceAccessor prefs = new PreferenceAccessor(context);

			// Written true by NotificationService when it starts, so the lockscreen never opens
			// before the listener has run once.
			boolean serviceEnabledOnce = prefs.getBoolean(
					"was ns service enabled once", false);
			boolean lockScreenEnabled = prefs.getBoolean("lockscreen_enabled",
					true);
			if (serviceEnabledOnce) {
				if (lockScreenEnabled) {
					Intent activity = new Intent(context.getApplicationContext(),
							LockscreenActivity.class);
					// NEW_TASK is needed because a receiver's context is not an activity;
					// CLEAR_TASK replaces any existing lockscreen task.
					activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

					context.startActivity(activity);
				}
			}
		}
	}

}
