/*
 * Hosts the preferences fragment and walks the user through first-run dialogs. On every start it
 * offers to open the notification listener settings. On resume, when
 * Utils.checkNotificationSetting returns true, it offers a test notification and a widget chooser.
 * Each dialog keeps appearing until either of its buttons is pressed, which stores a flag under
 * intro_dialogkey plus its key so showDialog skips it afterwards.
 */
package com.lorlevex.widget.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.lorlevex.widget.R;
import com.lorlevex.widget.helpers.Utils;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.preference.PrefsFragment;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        // Shows the launcher icon as the logo, together with home and title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setLogo(R.mipmap.ic_launcher);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Puts PrefsFragment into frame_container on each create.
        fragmentTransaction.replace(R.id.frame_container, new PrefsFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the system notification access screen by action string; the dialog is skipped once
        // intro_settings is stored.
        Intent settingIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        showDialog(R.string.settings, R.string.need_to_change_settings, settingIntent, "intro_settings", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both dialogs may be built in the same resume, so they can appear stacked.
        if (Utils.checkNotificationSetting(this)) {
            showDialog(R.string.advise, R.string.heads_up_explain, null, "intro_heads_up", true);
            showDialog(R.string.advise, R.string.want_to_choose_widget, new Intent(this, WidgetChooserActivity.class), "intro_widget", false);

        }
    }

    /**
     * The key is appended to intro_dialogkey, so intro_settings is stored as
     * intro_dialogkeyintro_settings. When postNotification is true, the positive button reads test
     * and posts a notification through PrefsFragment.
     */
    public void showDialog(int titleId, int messageId, final Intent intent, final String key, final boolean postNotification) {
        final PreferenceAccessor accessor = new PreferenceAccessor(this);
        if (!accessor.getBoolean("intro_dialogkey" + key, false)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            String positiveButton;
            if (postNotification) {
                positiveButton = getResources().getString(R.string.test);
            } else {
                positiveButton = getResources().getString(R.string.ok);
            }
            dialogBuilder.setTitle(titleId);
            dialogBuilder.setMessage(messageId);
            dialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (intent != null) {
                        startActivity(intent);
                    }
                    if (postNotification) {
                        PrefsFragment.postNotification(getApplicationContext());
                    }
                    // The flag is stored only on a button click; closing the dialog any other way
                    // leaves it unset, so the dialog returns the next time.
                    accessor.putBoolean("intro_dialogkey" + key, true);
                    dialog.dismiss();
                }
            });
            // The negative button only stores the flag, so it neither starts the intent nor posts
            // a notification.
            dialogBuilder.setNegativeButton(getResources().getString(R.string.not_show_again), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    accessor.putBoolean("intro_dialogkey" + key, true);
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        }
    }
}
