/*
 * Lists folders fetched by NetworkManager, narrowed by an array of strings chosen in
 * FilterActivity. onCreateView binds the list through initView and starts the first fetch. The
 * filter menu action opens FilterActivity, and a successful result replaces filterArray and calls
 * reloadView, which repeats the fetch with the new array. Each fetch updates the adapter and the
 * empty-list label, and shows progress through the host MainActivity.
 */
package com.seltevan.fr.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.FilterActivity;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.adapters.FolderListAdapter;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.models.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder list fragment
 */
public class FolderFragment extends Fragment {

    private Context context;
    private View rootView;

    private RecyclerView recyclerView;
    private FolderListAdapter adapter;
    private List<Folder> folderList;
    private TextView noResults;
    /**
     * Filter values sent with every fetch. The array is empty until FilterActivity returns, and
     * each result replaces it whole.
     */
    private String[] filterArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_folder, container, false);

        initView();
        // With no connection no request is made, and the list keeps what initView bound.
        if (NetworkManager.isConnected(this.context)) {
            ((MainActivity) getActivity()).startProgress();
            NetworkManager.getFolderList(filterArray, this.context, new Callback() {
                public <T> void onSuccess(List<T> result) {
                    if (context != null) {
                        ((MainActivity) context).endProgress();
                        // Unchecked cast: the callback is generic, so the elements are assumed to
                        // be Folder objects.
                        folderList = (List<Folder>) result;
                        adapter.update(folderList);
                        adapter.notifyDataSetChanged();
                        // Zero folders shows the label, and any other count hides it.
                        if (result.size() != 0) {
                            noResults.setVisibility(View.GONE);
                        } else {
                            noResults.setVisibility(View.VISIBLE);
                        }
                    }
                }

                public void onFailure(String error) {
                    // Once the fragment is detached, getActivity() is null, so nothing is shown.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).endProgress();
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            });
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Same fetch as onCreateView, using the current filterArray. initView must have run first,
     * since this updates its adapter and noResults.
     */
    public void reloadView() {
        if (NetworkManager.isConnected(this.context)) {
            ((MainActivity) getActivity()).startProgress();
            NetworkManager.getFolderList(filterArray, this.context, new Callback() {
                public <T> void onSuccess(List<T> result) {
                    if (context != null) {
                        ((MainActivity) context).endProgress();
                        folderList = (List<Folder>) result;
                        adapter.update(folderList);
                        adapter.notifyDataSetChanged();
                        if (result.size() != 0) {
                            noResults.setVisibility(View.GONE);
                        } else {
                            noResults.setVisibility(View.VISIBLE);
                        }
                    }
                }

                public void onFailure(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).endProgress();
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            });
        }
    }

    public void initView() {

        this.context = getActivity();
        // The empty array is what the first fetch sends. A filter already set is kept when the
        // view is rebuilt.
        if (this.filterArray == null) {
            this.filterArray = new String[0];
        }
        // An existing list is kept, so a rebuilt view shows the last fetched folders at once.
        if (this.folderList == null) {
            this.folderList = new ArrayList<Folder>();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderListAdapter(folderList, this.context);
        recyclerView.setAdapter(adapter);
        noResults = (TextView) rootView.findViewById(R.id.no_result);
        // Only hides the label. With an empty list, the label keeps the visibility set by the
        // layout.
        if (this.folderList.size() != 0) {
            noResults.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_folder, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.action_filter:
                Intent intent = new Intent(context, FilterActivity.class);
                // Request code 1 is the value onActivityResult checks.
                startActivityForResult(intent, 1);
                break;

            default:
                // Any other item goes to the framework default, and its return value is passed
                // through.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Takes the whole array returned under "result". The log line records its length,
                // for example 2 after two values were chosen.
                filterArray = data.getStringArrayExtra("result");
                Log.d("FolderFragment", String.valueOf(filterArray.length));
                // Fetches again so the list reflects the new filter values.
                reloadView();
            }
        }
    }
}
