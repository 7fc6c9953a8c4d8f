package com.lorlevex.widget.helpers;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

/**
 * Orders notifications newest first by post time. Equal post times compare as 0, so their relative
 * order depends on the sort being stable.
 */
public class NotificationComparator implements Comparator<StatusBarNotification>{

    /**
     * Retorna true se ambas as notificações são do mesmo pacote, e possuem
     * o mesmo id.
     *
     * @param sbn1
     * @param sbn2
     * @return true se ambas as notificações são do mesmo pacote, e possuem o mesmo id.
     */
    public static boolean isSameNotificationSpace(StatusBarNotification sbn1, StatusBarNotification sbn2) {
        // The id alone can repeat across apps, so a notification slot is identified by package and
        // id together.
        return isSameId(sbn1, sbn2) && isSamePackage(sbn1, sbn2);
    }

    /**
     * Retorna true se ambas as notificações possuem o mesmo id
     *
     * @param sbn1
     * @param sbn2
     * @return true se ambas as notificações possuem o mesmo id
     */
    public static boolean isSameId(StatusBarNotification sbn1, StatusBarNotification sbn2) {
        return sbn1.getId() == sbn2.getId();
    }

    /**
     * Retorna true se ambas as notificações são do mesmo pacote
     *
     * @param sbn1
     * @param sbn2
     * @return true se ambas as notificações são do mesmo pacote
     */
    public static boolean isSamePackage(StatusBarNotification sbn1, StatusBarNotification sbn2) {
        return sbn1.getPackageName().equals(sbn2.getPackageName());
    }

    /**
     * Retorna true se a primeira notificação aconteceu depois da segunda
     *
     * @param sbn1
     * @param sbn2
     * @return true se a primeira notificação aconteceu depois da segunda
     */
    public static boolean isFirstLatest(StatusBarNotification sbn1, StatusBarNotification sbn2) {
        return sbn1.getPostTime() > sbn2.getPostTime();
    }

    /**
     * Retorna true se a primeira notificação aconteceu no mesmo tempo da segunda
     *
     * @param sbn1
     * @param sbn2
     * @return true se a primeira notificação aconteceu no mesmo tempo da segunda
     */
    public static boolean isSameTime(StatusBarNotification sbn1, StatusBarNotification sbn2) {
        return sbn1.getPostTime() == sbn2.getPostTime();
    }

    @Override
    public int compare(StatusBarNotification sbn1, StatusBarNotification sbn2) {
        // Example: post times 200 and 100 give -1, putting the later one first; 100 and 200 give
        // 1; 150 and 150 give 0.
        return isSameTime(sbn1, sbn2)? 0 : isFirstLatest(sbn1, sbn2)? -1 : 1;
    }
}
