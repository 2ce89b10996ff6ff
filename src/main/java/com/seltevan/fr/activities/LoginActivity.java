/*
 * Either skips the form, when the store holds a user and a password hash is saved, or shows id,
 * email and password fields. The password is hashed with md5 before it is sent, and that same hash
 * is what logIn saves, so the skip test depends on the value saved here. logIn and openMain are
 * static, so the account creation screen can end its flow the same way.
 */
package com.seltevan.fr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seltevan.fr.R;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.managers.SharedPreferencesManager;
import com.seltevan.fr.models.User;

/**
 * Login screen, the launcher. A stored user with a saved password goes straight to the main screen.
 */
public class LoginActivity extends Activity {

    private EditText idCe;
    private EditText email;
    private EditText password;
    private Button loginButton;
    private Button subscribeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both must be present: a stored user with no saved hash, for example after the
        // preferences were cleared, still gets the form.
        if (RealmManager.getUser() != null && SharedPreferencesManager.getHashedPassword(this) != null) {
            openMain(this);
            // Returns before setContentView, so initView never runs and the view fields stay null
            // on this path.
            return;
        }

        setContentView(R.layout.activity_login);
        initView();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String hashedPassword = SharedPreferencesManager.md5(password.getText().toString());
                NetworkManager.checkUser(idCe.getText().toString(), email.getText().toString(), hashedPassword,
                        LoginActivity.this, new Callback() {
                            @Override
                            public void onSuccess(User user) {
                                logIn(LoginActivity.this, user, hashedPassword);
                            }

                            @Override
                            public void onFailure(String error) {
                                new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
                            }
                        });
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SubscribeActivity.class));
            }
        });
    }

    public void initView() {
        idCe = (EditText) findViewById(R.id.id_ce);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_button);
        subscribeButton = (Button) findViewById(R.id.subscribe_button);
    }

    /**
     * Stores the user and the hash of the password, then opens the main screen
     */
    public static void logIn(Activity activity, User user, String hashedPassword) {
        // The user and the hash are written before the screen switch, so the main screen and the
        // skip test in onCreate find them.
        RealmManager.writeObjectToRealm(user);
        SharedPreferencesManager.saveHashedPassword(hashedPassword, activity);
        openMain(activity);
    }

    private static void openMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the login and account screens from the task,
        // so Back from the main screen does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
