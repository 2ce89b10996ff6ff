package com.seltevan.fr.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        final EditText idCe = (EditText) findViewById(R.id.id_ce);
        final EditText firstName = (EditText) findViewById(R.id.first_name);
        final EditText lastName = (EditText) findViewById(R.id.last_name);
        final EditText email = (EditText) findViewById(R.id.email);
        final EditText password = (EditText) findViewById(R.id.password);

        findViewById(R.id.subscribe_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                user.setIdCe(idCe.getText().toString());
                user.setFirstName(firstName.getText().toString());
                user.setLastName(lastName.getText().toString());
                user.setEmail(email.getText().toString());
                final String plainPassword = password.getText().toString();

                NetworkManager.subscribe(user, plainPassword, SubscribeActivity.this, new Callback() {
                    @Override
                    public void onSuccess(User user) {
                        LoginActivity.logIn(SubscribeActivity.this, user, SharedPreferencesManager.md5(plainPassword));
                    }

                    @Override
                    public void onFailure(String error) {
                        LoginActivity.showMessage(SubscribeActivity.this, error);
                    }
                });
            }
        });
    }
}
