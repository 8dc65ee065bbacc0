/*
 * Handles Google Cloud Messaging intents and turns each ordinary message into a system
 * notification that opens MainActivity. onHandleIntent runs on the IntentService worker thread,
 * one intent at a time. Send-error and deleted notices are dropped, and the wake lock is released
 * afterwards. startNotify picks the builder by API level: the platform Notification.Builder with
 * expandable big text from Jelly Bean on, NotificationCompat before it. Both paths post under
 * NOTIFICATION_ID, so a new message replaces the one still showing.
 */
package com.prilavio;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    /**
     * One fixed id for every message, so at most one of these notifications is shown at a time.
     */
    public static final int NOTIFICATION_ID = 1212;
    String msg;
    String cid;
    Intent runClass;
    Context mCon;
    String byId;
    public GcmIntentService() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super(GcmIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        mCon=this;
        String messageType = gcm.getMessageType(intent);
        // An intent without extras skips all handling but still reaches the wake lock release
        // below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted-message notices are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                startNotify(extras);

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void startNotify(Bundle bundle){
        // Build.VERSION_CODES.JELLY_BEAN is API level 16.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            jelly(bundle);
        }else{
            base(bundle);
        }
    }

    /**
     * Reads "message", "ticker" and "title" from the extras; a missing key gives null for that
     * field.
     */
    private void base(Bundle bundle) {


        try {
            /** Receiving data **/
           msg = bundle.getString("message");
            runClass = new Intent(this, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent,
            // updated in place rather than created anew.
            PendingIntent pIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, runClass, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            Notification notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            }
            builder.setSmallIcon(R.mipmap.ic_launcher);

            builder.setTicker(bundle.getString("ticker"));
            builder.setContentTitle(bundle.getString("title"));
            builder.setContentText(msg);

            // Tapping the notification opens MainActivity and removes the notification; sound and
            // vibration follow the device defaults.
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pIntent);

            notification = builder.build();
            // FLAG_SHOW_LIGHTS is OR-ed into the built Notification's flags, after build() has
            // produced it.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notificationManager.notify(NOTIFICATION_ID, notification);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void jelly(Bundle bundle) {

        msg = bundle.getString("message");
        runClass = new Intent(this, MainActivity.class);

        PendingIntent pIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, runClass, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        }
        builder.setTicker(bundle.getString("ticker"));

        builder.setContentTitle(bundle.getString("title"));
        builder.setContentText(msg);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);

        builder.setContentIntent(pIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // BigTextStyle lets the expanded notification show the whole message instead of one
        // truncated line.
        builder.setStyle(new Notification.BigTextStyle().bigText(msg));
        notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

}
