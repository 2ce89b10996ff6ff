/*
 * Fetches the tag list once when the screen opens and adds one check box per tag to the layout, in
 * the order the tags arrive. The validate button later walks those same boxes to collect the
 * checked titles. The layout's children are the only state the two steps share, and the result
 * carries titles, not ids.
 */
package com.seltevan.fr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.seltevan.fr.R;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.models.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tags with check boxes; the checked titles are returned as the String[] extra "result"
 */
public class FilterActivity extends Activity {

    private LinearLayout filterList;
    private Button validateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initView();

        NetworkManager.getFilterList(this, new Callback() {
            @Override
            public <T> void onSuccess(List<T> result) {
                // Each item is cast to Filter, so the callback must deliver a list of Filter
                // objects.
                for (T filter : result) {
                    CheckBox box = new CheckBox(FilterActivity.this);
                    box.setText(((Filter) filter).getTitle());
                    filterList.addView(box);
                }
            }

            @Override
            public void onFailure(String error) {
                new AlertDialog.Builder(FilterActivity.this).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> checked = new ArrayList<String>();
                // Every child is cast to CheckBox, so nothing else may be added to filterList. If
                // the request failed or has not answered yet, there are no children and an empty
                // array is returned.
                for (int i = 0; i < filterList.getChildCount(); i++) {
                    CheckBox box = (CheckBox) filterList.getChildAt(i);
                    if (box.isChecked())
                        checked.add(box.getText().toString());
                }
                Intent data = new Intent();
                // An array is returned even when nothing is checked: three boxes with none ticked
                // give a String[0], not null.
                data.putExtra("result", checked.toArray(new String[0]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public void initView() {
        filterList = (LinearLayout) findViewById(R.id.filter_list);
        validateButton = (Button) findViewById(R.id.validate_button);
    }
}
