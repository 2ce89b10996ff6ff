/*
 * Shows the themes stored in Realm in a RecyclerView and, when online, refreshes them from the
 * network. initView loads the cached themes, already sorted by RealmManager, into a new adapter. A
 * successful refresh reads the list again and passes it to the adapter, while a failure shows the
 * callback's message in a dialog. The host activity must be a MainActivity, since progress is
 * started and ended through it.
 */
package com.seltevan.fr.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.adapters.ThemeListAdapter;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Theme;

import java.util.List;

public class ThemeListFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ThemeListAdapter adapter;

    private Context context;
    private List<Theme> themeList;

    public ThemeListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        initView();

        if (NetworkManager.isConnected(context)) {
            ((MainActivity) getActivity()).startProgress();

            NetworkManager.getThemeList(context, new Callback() {
                @Override
                public void onSuccess(String info) {
                    if (ThemeListFragment.this.context != null) {
                        ((MainActivity) ThemeListFragment.this.context).endProgress();
                        // getThemeList builds a new ArrayList on each call, so the adapter keeps
                        // the old list until update hands it this one.
                        themeList = RealmManager.getThemeList();

                        adapter.update(themeList);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(String info) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).endProgress();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.info)
                                .setMessage(info)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Must run after rootView is inflated, since it looks up the RecyclerView there; it also sets
     * context, which the network calls use.
     */
    private void initView() {

        context = getActivity();
        themeList = RealmManager.getThemeList();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager

        recyclerView.setLayoutManager(new LinearLayoutManager(context));


        adapter = new ThemeListAdapter(themeList, context);

        recyclerView.setAdapter(adapter);

    }
}
