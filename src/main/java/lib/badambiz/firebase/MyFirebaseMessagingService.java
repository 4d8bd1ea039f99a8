/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming notification messages into local
 * Android notifications that reopen the app's launcher activity. onMessageReceived drops messages
 * that are null, carry the af-uinstall-tracking data key, or lack a notification title or body,
 * and passes the rest to sendNotification. onNewToken passes each refreshed token both to
 * AppsFlyerHelper on a background thread and to FirebaseUtils.onFcmToken for the Lua side.
 */
package lib.badambiz.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lib.badambiz.appsflyer.AppsFlyerHelper;

import org.cocos2dx.lib.common.CommonInterfaces;
import org.cocos2dx.lib.common.ResProxy;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BADAM_GAME_FCM";

    /**
     * 当应用在前台时，如果推动推荐，则会进入到这个方法来
     * 当应用在后台时，由系统处理，不进入这个函数
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (null == remoteMessage) {
            return;
        }
        Log.d(TAG, "MESSAGE_FROM" + remoteMessage.getFrom());
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            //appsflyer push
            return;
        }
        // Both title and body must be present, so a data-only message or a partial notification
        // produces nothing. Any failure while building the notification is printed rather than
        // rethrown.
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null && remoteMessage.getNotification().getBody() != null) {
            try {
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "NEW_TOKEN" + token);
        // The AppsFlyer call runs on a new thread so it does not block the service callback, and
        // it may finish after the Lua delivery on the next line.
        new Thread(() -> AppsFlyerHelper.getInstance().messagingOnToken(getApplicationContext(), token)).start();
        FirebaseUtils.onFcmToken(token);
    }

    private void sendNotification(String title, String messageBody) throws Exception {
        // Channel id and name come from manifest metadata, with the quoted defaults used when the
        // keys are absent. The same id is used for both the builder and the channel created below.
        String channelId = CommonInterfaces.getMetaData("BADAM_GAME_FCM_CHANNEL_ID", "BADAM_GAME_DEFAULT_CHANNEL_ID");
        String channelName = CommonInterfaces.getMetaData("BADAM_GAME_FCM_CHANNEL_NAME", "BADAM GAME NOTIFICATION CHANNEL");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }
        Intent launcherIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications
        // and refreshes its contents. FLAG_IMMUTABLE is required for PendingIntents on recent
        // Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launcherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(ResProxy.getInt(getApplicationContext(), "drawable", "icon"))
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), ResProxy.getInt(getApplicationContext(), "drawable", "icon")))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent);

        // Notification channels exist only from Android O onward. Calling
        // createNotificationChannel again with an existing id does not duplicate the channel, so
        // it is created on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Using the current time as the id gives each notification its own slot, so earlier ones
        // are not replaced. The cast keeps only the low 32 bits, and two notifications in the same
        // millisecond would share an id.
        int notificationId = (int) (System.currentTimeMillis());
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
