package com.seltevan.fr;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.managers.SharedPreferencesManager;

import java.io.IOException;

/**
 * Opens the store for every start of the process, and registers the device for pushes
 */
public class CeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RealmManager.init(this);

        // The registration id is asked off the main thread; every request then sends it as token
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String regId = GoogleCloudMessaging.getInstance(CeApplication.this).register(getString(R.string.gcm_sender_id));
                    SharedPreferencesManager.saveRegistrationId(regId, CeApplication.this);
                } catch (IOException e) {
                    Log.d("CeApplication", String.valueOf(e.getMessage()));
                }
                return null;
            }
        }.execute();
    }
}
