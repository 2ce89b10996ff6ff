/*
 * Builds a User from the four text fields and sends it with the password as typed. On success, the
 * user returned by the request, not the one built here, is stored and logged in through
 * LoginActivity.logIn, which also clears the task and opens the main screen. On failure a dialog
 * shows the error, and the form stays filled for another try.
 */
package com.seltevan.fr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seltevan.fr.R;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.SharedPreferencesManager;
import com.seltevan.fr.models.User;

/**
 * Account creation screen; a created account is logged in at once
 */
public class SubscribeActivity extends Activity {

    private EditText idCe;
    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText password;
    private Button subscribeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        initView();

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new User is built on each tap from the current field values.
                User user = new User();
                user.setIdCe(idCe.getText().toString());
                user.setFirstName(firstName.getText().toString());
                user.setLastName(lastName.getText().toString());
                user.setEmail(email.getText().toString());
                // Declared final so the success callback can hash it later. The request sends the
                // plain text, while only its md5 hash is saved.
                final String plainPassword = password.getText().toString();

                NetworkManager.subscribe(user, plainPassword, SubscribeActivity.this, new Callback() {
                    @Override
                    public void onSuccess(User user) {
                        // Hashing with the same md5 as the login form keeps the saved hash equal
                        // to what a later login would send.
                        LoginActivity.logIn(SubscribeActivity.this, user, SharedPreferencesManager.md5(plainPassword));
                    }

                    @Override
                    public void onFailure(String error) {
                        new AlertDialog.Builder(SubscribeActivity.this).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
                    }
                });
            }
        });
    }

    public void initView() {
        idCe = (EditText) findViewById(R.id.id_ce);
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        subscribeButton = (Button) findViewById(R.id.subscribe_button);
    }
}
