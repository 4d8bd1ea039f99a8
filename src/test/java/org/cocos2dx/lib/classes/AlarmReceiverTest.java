/*
 * Sends the alarm broadcast with a title, content, extra and request code. It then reads the
 * posted notification from the shadow NotificationManager to check its text, and checks that
 * tapping it would open AppActivity with the extra passed on.
 */
package org.cocos2dx.lib.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void alarmBroadcastPostsNotificationWhoseLaunchIntentCarriesExtra() {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the broadcast to this package delivers it to the app's own receiver for the
        // alarm action.
        app.sendBroadcast(new Intent("org.cocos2dx.lua.alarm.notify").setPackage(app.getPackageName())
                .putExtra("_gh_notify_title", "Energy").putExtra("_gh_notify_content", "Full again")
                .putExtra("_gh_notify_extra", "{\"k\":1}").putExtra("_gh_notify_reqcode", 7));
        // Lets the receiver run on the main looper before the notification is read.
        TestHost.idle();
        // Request code 7 also serves as the notification id.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Energy", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Full again", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // The extra arrives under _gh_notify_extra and is passed on to the activity under
        // _gh_extra.
        assertEquals("{\"k\":1}", launch.getStringExtra("_gh_extra"));
    }
}
