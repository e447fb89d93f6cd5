/*
 * Turns a load-shedding alert into a notification. showAlert picks a large icon and colour by
 * alert level and passes everything to the base class's showNotification. setOffset adds 10 to any
 * offset before the base class receives it.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;

public class AlertNotification extends NotificationBase {
    AlertNotification(Context context) {
        super(context);
    }

    @Override
    public void setOffset(int offset) {
        super.setOffset(offset+10);
    }

    public void showAlert(CheckAlertsJob.AlertLevel level, int id, String zoneName, String alertText, boolean heavyVibrate, String sound, boolean excludeHistory) {
        int notificationId;
        String title;
        String text;
        int largeIcon;
        int colour;
        // ALARM, WARNING and EARLY_WARNING share the id + 10 notification id, the title and the
        // zone-prefixed text, and differ only in large icon and colour. Any other level, including
        // null, returns without notifying.
        if (level == CheckAlertsJob.AlertLevel.ALARM) {
            notificationId = id + 10;
            title = zoneName + " load shedding alert";
            text = zoneName + ": " + alertText;
            largeIcon = R.drawable.ic_stat_notify_large_alarm;
            // Colours are ARGB ints with an FF alpha byte, so they are fully opaque.
            colour = 0xFFA01010;
        }
        else if (level == CheckAlertsJob.AlertLevel.WARNING) {
            notificationId = id + 10;
            title = zoneName + " load shedding alert";
            text = zoneName + ": " + alertText;
            largeIcon = R.drawable.ic_stat_notify_large_alert;
            colour = 0xFFEDA02F;
        }
        else if (level == CheckAlertsJob.AlertLevel.EARLY_WARNING) {
            notificationId = id + 10;
            title = zoneName + " load shedding alert";
            text = zoneName + ": " + alertText;
            largeIcon = R.drawable.ic_stat_notify_large_warning;
            colour = 0xFFEED044;
        }
        else
            return;

        // The bare alertText and the zone-prefixed text go as separate arguments, and the caller's
        // raw id is passed again after the sound.
        super.showNotification(notificationId, title, alertText, text, R.drawable.ic_stat_notify_alert, largeIcon, colour, heavyVibrate, sound, id, excludeHistory);
    }
}
