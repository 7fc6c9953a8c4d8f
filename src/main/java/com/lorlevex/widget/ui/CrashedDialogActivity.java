package com.lorlevex.widget.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.lorlevex.widget.NotifierApp;
import com.lorlevex.widget.R;
import com.lorlevex.widget.helpers.Utils;
import com.lorlevex.widget.preference.PreferenceAccessor;

public class CrashedDialogActivity extends Activity {

	/**
	 * Shows a dialog asking the user to re-enable the notification listener
	 * once the notification service is no longer active.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the dialog appear over the lock screen.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		PreferenceAccessor prefs = new PreferenceAccessor(this);
		// The dialog shows only if the service ran once, is now inactive, and no dialog was shown
		// since it last started.
		if (!prefs.getBoolean("was ns service enabled once", false)
				|| prefs.getBoolean("crashed_dialog_shown", false)
				|| NotifierApp.isActive(NotifierApp.NOTIFICATION_LISTENER_SERVICE)) {
			// prevents getting the dialog shown if service was never enabled
			// also if the service is actually active
			finish();
		} else {
			// Set before showing, so a stop triggers at most one dialog until the service's
			// onCreate resets the flag.
			prefs.putBoolean("crashed_dialog_shown", true);
			showDialog();
		}

	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The message depends on the notification setting check.
		if (Utils.checkNotificationSetting(this)) {
			builder.setMessage(R.string.crashed_dialog_message);
		} else {
			builder.setMessage(R.string.need_to_change_settings);
		}
		builder.setTitle(R.string.crashed_dialog_title);
		// Back or a touch outside closes the host activity with the dialog, as OK does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// opens settings page

				Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
				// Closes the host activity together with the dialog.
				finish();
			}
		});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();

		dialog.show();
	}
}
