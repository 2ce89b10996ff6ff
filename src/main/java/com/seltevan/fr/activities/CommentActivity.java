/*
 * Whether the launching intent carries "CommentID" is checked on two paths: when the screen opens,
 * to decide whether the text box is prefilled, and on every tap of send, to decide which request
 * to make. A successful request ends the screen with RESULT_OK. A failure only shows a dialog, so
 * the typed text is still there for another try.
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

/**
 * Writes a comment on the article "ArticleID", or edits the comment "CommentID". The server's
 * message is returned as the "result" extra.
 */
public class CommentActivity extends Activity {

    private EditText content;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();

        final Intent intent = getIntent();

        // The edit path prefills the box from the "Content" extra; on the create path the box
        // starts empty.
        if (intent.hasExtra("CommentID"))
            content.setText(intent.getStringExtra("Content"));

        sendButton.setOnClickListener(new View.OnClickListener() {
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
                        // The activity stays open on failure, so the text in the box is kept and
                        // send can be tapped again.
                        new AlertDialog.Builder(CommentActivity.this).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
                    }
                };

                // The text is read when send is tapped, not when the screen opens, so any change
                // made in the box is sent. An absent "ArticleID" or "CommentID" extra reaches the
                // request as 0.
                if (intent.hasExtra("CommentID"))
                    NetworkManager.updateComment(intent.getIntExtra("CommentID", 0), content.getText().toString(), CommentActivity.this, callback);
                else
                    NetworkManager.createComment(intent.getIntExtra("ArticleID", 0), content.getText().toString(), CommentActivity.this, callback);
            }
        });
    }

    public void initView() {
        content = (EditText) findViewById(R.id.content);
        sendButton = (Button) findViewById(R.id.send_button);
    }
}
