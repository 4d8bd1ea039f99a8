/*
 * Stand-in for Firebase Cloud Messaging's service base: FCM does not run here, so a message
 * arrives by calling onMessageReceived; the Firebase SDK is not in the registry used here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
