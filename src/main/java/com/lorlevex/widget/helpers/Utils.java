package com.lorlevex.widget.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.lorlevex.widget.NotifierApp;
import com.lorlevex.widget.services.NotificationService;
import com.lorlevex.widget.ui.CrashedDialogActivity;

/**
 * Static helpers for display, screen and notification access state.
 */
public class Utils {

    /**
     * Display density, set by NotifierApp at start.
     */
    public static float density = 1f;

    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    public static Point getDisplayDimensions(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static boolean isLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Whether the user enabled this app's NotificationService as a notification listener. The
     * secure setting holds the enabled listeners as flattened component names separated by ':'.
     */
    public static boolean checkNotificationSetting(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (listeners == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, NotificationService.class);
        for (String listener : listeners.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(listener))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts CrashedDialogActivity when the listener service is not active; the activity decides
     * itself whether its dialog shows.
     */
    public static void checkIfNotificationServiceIsNotRunning(Context context) {
        if (!NotifierApp.isActive(NotifierApp.NOTIFICATION_LISTENER_SERVICE)) {
            Intent intent = new Intent(context, CrashedDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
