/*
 * Receives broadcasts whose action is the app's package name plus ".alarm.notify" and turns each
 * one into a status-bar notification. onReceive resolves and caches the package name, then hands
 * matching intents to handleAlarmNotify. That method reads the title, content, request code and
 * launch extra from the intent, builds a tap action that opens the app's launch activity, and
 * posts the notification on a channel named by manifest meta-data.
 */
package org.cocos2dx.lib.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.cocos2dx.lib.common.ResProxy;

/**
 * Note:支持自定义的 Notification
 **/
public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = AlarmReceiver.class.getSimpleName();
    /**
     * Filled from the application info on the first broadcast and reused by later ones in the same
     * process.
     */
    static String sPackageName;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, String.format("recv %s", action));

        if (TextUtils.isEmpty(sPackageName)) {
            ApplicationInfo info = context.getApplicationInfo();
            sPackageName = info.packageName;
        }
        
        if (null != action) {
            // Exact match only: for package com.example.game the action must be
            // com.example.game.alarm.notify; any other action is logged and ignored.
            if ((sPackageName + ".alarm.notify").equals(action)) {
                handleAlarmNotify(context, intent);
            }
        }
    }

    private void handleAlarmNotify(Context context, Intent intent) {
        String channelId = TinyCommonTools.getMetaData(context, "ALARM_NOTIFICATION_CHANNEL_ID", "channel id");
        String channelName = TinyCommonTools.getMetaData(context, "ALARM_NOTIFICATION_CHANNEL_NAME", "channel name");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Note:把 _gh_notify_extra 作为 _gh_extra 传给宿主的启动 Intent
        Intent intentLaunch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String launchExtra = intent.getStringExtra("_gh_notify_extra");
        intentLaunch.putExtra("_gh_extra", launchExtra);
        Log.d(TAG, String.format("handleAlarmNotify launchExtra \"%s\"", launchExtra));

        String title = intent.getStringExtra("_gh_notify_title");
        String content = intent.getStringExtra("_gh_notify_content");
        // Defaults to 0 and serves as both the PendingIntent request code and the notification id,
        // so an alarm with the same code replaces the earlier notification and, through
        // FLAG_UPDATE_CURRENT, the extras of its tap intent.
        int requestCode = intent.getIntExtra("_gh_notify_reqcode", 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intentLaunch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int iconNotification = ResProxy.getInt(context, "drawable", "notification");
        int iconApp = ResProxy.getInt(context, "drawable", "icon");
        // The small icon falls back to the drawable named icon when ResProxy.getInt returns -1 for
        // notification; the large icon always uses the icon drawable.
        int iconSmall = iconNotification == -1 ? iconApp : iconNotification;

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconSmall)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconApp))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // From API 26 a notification needs an existing channel, so the channel is created before
        // notify; creating one whose id already exists adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(requestCode, notification);
    }
}
