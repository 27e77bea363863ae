/*
 * Shows an unread count, taken from the badgeCount extra, as a launcher badge tied to one
 * notification. It runs on the IntentService worker thread, once per intent. The previous
 * notification is always cancelled first, and a count of zero or less stops there. Otherwise it
 * builds a notification showing the count, hands it to ShortcutBadger with the count, and posts it
 * under the fixed id.
 */
package com.alrenor.live.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alrenor.live.R;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 小米桌面角标: 角标数跟随一条通知
 */
public class BadgeIntentService extends IntentService {

    private static final String CHANNEL_ID = "badge";
    private static final int NOTIFICATION_ID = 217;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        int count = intent.getIntExtra("badgeCount", 0);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The cancel comes before the early return, so a zero count still removes the earlier
        // notification.
        manager.cancel(NOTIFICATION_ID);
        if (count <= 0) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. Creating a channel whose id already
            // exists is allowed, so this can run on every intent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("您有" + count + "条未读消息")
                .setNumber(count)
                .setAutoCancel(true)
                .build();
        ShortcutBadger.applyNotification(getApplicationContext(), notification, count);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
