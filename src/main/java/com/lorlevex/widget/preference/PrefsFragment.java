/*
 * Builds the settings screen from its XML resource and wires the test-notification entry to post a
 * sample notification through the system notification manager. postNotification is static and
 * takes any Context, so it can be called from outside this fragment too.
 */
package com.lorlevex.widget.preference;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.lorlevex.widget.R;
import com.lorlevex.widget.ui.MainActivity;

/**
 * The settings screen, built from res/xml/preferences.xml. Entries that open a screen carry their
 * intent in the XML.
 */
public class PrefsFragment extends PreferenceFragment {

    /**
     * A fixed id, so posting again replaces the earlier test notification instead of adding a
     * second one.
     */
    private static final int TEST_NOTIFICATION_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference, because the entry looked up below comes from this
        // resource.
        addPreferencesFromResource(R.xml.preferences);

        findPreference(PreferenceAccessor.TEST_NOTIFICATION).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                postNotification(getActivity());
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Posts a sample notification, so the user sees a heads-up card and a lock screen entry.
     */
    @SuppressWarnings("deprecation")
    public static void postNotification(Context context) {
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses the one
        // PendingIntent for request code 0 and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification from the shade once the user taps it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.test_notification_title))
                .setContentText(context.getString(R.string.test_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(TEST_NOTIFICATION_ID, notification);
    }
}
