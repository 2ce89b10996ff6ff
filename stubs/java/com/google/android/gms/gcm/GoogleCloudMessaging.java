// Stand-in for Google Play services GCM's GoogleCloudMessaging (not served by any registry here).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_standin";
    private static final Object LOCK = new Object();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Returns this installation's registration id for the senders, made once and then kept. */
    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String senders = senderIds == null ? "" : String.join(",", senderIds);
        String key = "registration_id:" + senders;
        synchronized (LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(key, null);
            if (id == null) {
                // In this stub the id is a local random UUID kept in shared preferences; the
                // library obtains it from the GCM servers over the network.
                id = UUID.randomUUID() + ":" + senders;
                prefs.edit().putString(key, id).commit();
            }
            return id;
        }
    }
}
