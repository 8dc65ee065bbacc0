/*
 * Robolectric tests of the push path. A broadcast with the GCM receive action reaches
 * GcmBroadcastReceiver, which starts GcmIntentService. The helper then runs that service by hand,
 * and each test checks whether a notification was posted under GcmIntentService.NOTIFICATION_ID.
 */
package com.prilavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sends the broadcast, then runs the service that the receiver starts. */
    private void push(Intent message) {
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // Idling the main looper delivers the broadcast to the receiver before the test looks for
        // the service it started.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them. The test takes the
        // recorded intent, checks its target and builds the service from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Idling every looper lets any work the service queued finish before the assertions run.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    @Test
    public void messagePostsNotificationThatOpensMainActivity() {
        push(new Intent().putExtra("message", "Table 10: 456")
                .putExtra("title", "New result").putExtra("ticker", "Result"));

        Notification n = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("New result", shadowOf(n).getContentTitle().toString());
        assertEquals("Table 10: 456", shadowOf(n).getContentText().toString());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void deletedMessagesPostNothing() {
        // The "message_type" extra marks the message as deleted messages, so no notification is
        // posted even though a message text is present.
        push(new Intent().putExtra("message_type", "deleted_messages").putExtra("message", "x"));

        assertNull(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID));
    }
}
