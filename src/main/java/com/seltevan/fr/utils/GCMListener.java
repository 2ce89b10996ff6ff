/*
 * Turns each incoming GCM push message into a system notification that opens MainActivity when
 * tapped. The text comes from the payload's "message" key and the target article from
 * "id_article". Both are null if the key is absent.
 */
package com.seltevan.fr.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.MainActivity;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Class utilisée lorsque l'utilisateur reçoit une notif
 * dans le but de définir les paramètres de bases de cette notif
 */
public class GCMListener extends GcmListenerService {

    private String TAG = "GCMListener";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Get push notification message from received GCM
        String message = data.getString("message");

        // Log sender and message
        Log.i(TAG, "From: " + from);
        Log.i(TAG, "Message: " + message);

        Intent intent = new Intent(GCMListener.this, MainActivity.class);
        intent.putExtra("articleID", data.getString("id_article"));
        // CLEAR_TOP closes any activities above an existing MainActivity instead of stacking a new
        // one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent,
        // whose extras are replaced by the latest article id.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Lights blink 750 ms on and 1000 ms off. The vibration starts at once with three 200 ms
        // pulses separated by 100 ms pauses.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.getString("message"))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(getResources().getColor(R.color.colorPrimaryDark), 750, 1000)
                .setVibrate(new long[]{0, 200, 100, 200, 100, 200});

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification.
        notificationManager.notify(0, builder.build());

    }

}
