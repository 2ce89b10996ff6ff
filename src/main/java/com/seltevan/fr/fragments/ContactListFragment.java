/*
 * Lists contacts from the local store read through RealmManager and, when connected, asks
 * NetworkManager to refresh them. initView binds the stored contacts right away, so the list is
 * filled before a network response arrives, or without one. The success callback ignores its
 * string argument and reads the store again, so the rows shown come from RealmManager either way.
 * Progress is shown through the host MainActivity.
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
import com.seltevan.fr.adapters.ContactListAdapter;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Contact;

import java.util.List;

/**
 * Contact list screen fragment
 */
public class ContactListFragment extends Fragment {

    private View rootView;
    private Context context;

    private RecyclerView recyclerView;
    private ContactListAdapter adapter;
    private List<Contact> contactList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

        // initView must run before the fetch, since the callback updates the adapter it creates.
        initView();
        if (NetworkManager.isConnected(this.context)) {
            ((MainActivity) getActivity()).startProgress();
            NetworkManager.getContactList(this.context, new Callback() {
                public void onSuccess(String result) {
                    if (context != null) {
                        ((MainActivity) context).endProgress();
                        // The new list is read back from RealmManager, not taken from the callback
                        // argument.
                        contactList = RealmManager.getContactList();
                        adapter.update(contactList);
                        adapter.notifyDataSetChanged();
                    }
                }

                public void onFailure(String error) {
                    // Once the fragment is detached, getActivity() is null, so no progress call or
                    // dialog happens.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).endProgress();
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.info).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Loads the stored contacts and sets up the recycler view
     */
    private void initView() {

        this.context = getActivity();
        // Starting from the store lets an offline start still show whatever contacts it already
        // holds.
        this.contactList = RealmManager.getContactList();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        adapter = new ContactListAdapter(contactList, this.context);
        recyclerView.setAdapter(adapter);
    }
}
