package com.seltevan.fr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seltevan.fr.R;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;

/**
 * Writes a comment on the article "ArticleID", or edits the comment "CommentID". The server's
 * message is returned as the "result" extra.
 */
public class CommentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        final EditText content = (EditText) findViewById(R.id.content);
        final Intent intent = getIntent();

        if (intent.hasExtra("CommentID"))
            content.setText(intent.getStringExtra("Content"));

        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback callback = new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        Intent data = new Intent();
                        data.putExtra("result", result);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        LoginActivity.showMessage(CommentActivity.this, error);
                    }
                };

                if (intent.hasExtra("CommentID"))
                    NetworkManager.updateComment(intent.getIntExtra("CommentID", 0), content.getText().toString(), CommentActivity.this, callback);
                else
                    NetworkManager.createComment(intent.getIntExtra("ArticleID", 0), content.getText().toString(), CommentActivity.this, callback);
            }
        });
    }
}
