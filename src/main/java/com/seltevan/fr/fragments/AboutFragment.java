/*
 * Shows the organisation's contact details as a list of label/value rows. initView first builds
 * the rows from the locally cached organisation, so stored data appears at once. Then, if the
 * device is online, onCreateView asks the server for fresh data. On success it re-reads the cache,
 * rebuilds the rows in a new list and hands that list to the same adapter. On failure it only ends
 * the progress indicator and shows the returned message. initList expects organisation to be set
 * and detailList to be a fresh list before it runs.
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
import com.seltevan.fr.adapters.OrganisationDetailAdapter;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Organisation;
import com.seltevan.fr.utils.OrganisationDetailItem;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private OrganisationDetailAdapter adapter;
    private Organisation organisation;
    private Context context;
    private List<OrganisationDetailItem> detailList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initView();
        // With no connection no request is made, and only the cached rows are shown; there may be
        // none.
        if (NetworkManager.isConnected(context)) {
            ((MainActivity)getActivity()).startProgress();
            NetworkManager.getSelteVan(context, new Callback() {
                @Override
                public void onSuccess(String info) {
                    // The callback can arrive after the fragment has left its activity;
                    // getActivity() is then null and all UI work is skipped.
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).endProgress();
                        // The info string is not used here; the refreshed values are read back
                        // through RealmManager.
                        organisation = RealmManager.getSelteVan();
                        // A new list replaces the old one so that initList, which only appends,
                        // does not duplicate the rows already shown.
                        detailList = new ArrayList<OrganisationDetailItem>();
                        initList();
                        adapter.update(detailList);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(String info) {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).endProgress();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.info)
                                .setMessage(info)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            });
        }
        return rootView;
    }

    public void initView() {
        // context is set here because onCreateView passes it to NetworkManager.isConnected right
        // after initView returns.
        context = getActivity();
        organisation = RealmManager.getSelteVan();
        detailList = new ArrayList<OrganisationDetailItem>();
        // The organisation is null when nothing has been cached yet; the list then stays empty
        // until a fetch succeeds.
        if (organisation != null)
            initList();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created once; later refreshes pass it a new list through update instead
        // of making a new adapter.
        adapter = new OrganisationDetailAdapter(detailList, context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends rows in a fixed order (name, phone, fax, localisation, website) and skips any field
     * equal to the empty string. Every getter must return a non-null string, because equals is
     * called on each result.
     */
    public void initList() {
        if (!organisation.getName().equals("")) {
            OrganisationDetailItem name = new OrganisationDetailItem(getString(R.string.name), organisation.getName());
            detailList.add(name);
        }
        if (!organisation.getPhoneNumber().equals("")) {
            OrganisationDetailItem phone = new OrganisationDetailItem(getString(R.string.phone), organisation.getPhoneNumber());
            detailList.add(phone);
        }
        if (!organisation.getFaxNumber().equals("")) {
            OrganisationDetailItem fax = new OrganisationDetailItem(getString(R.string.fax), organisation.getFaxNumber());
            detailList.add(fax);
        }
        // The address parts become a single localisation row, and only when at least one of them
        // is non-empty.
        if (!organisation.getFirstAddress().equals("")
            || !organisation.getSecondAddress().equals("")
            || !organisation.getThirdAddress().equals("")
            || !organisation.getZipCode().equals("")
            || !organisation.getCity().equals("")) {
            String localisation = "";
            // Each later part starts on a new line. The city shares the zip code's line when there
            // is a zip code. For example, first address "1 rue A", zip "75000" and city "Paris"
            // give "1 rue A\n75000 Paris". Without the zip the result is "1 rue A\nParis".
            if (!organisation.getFirstAddress().equals(""))
                localisation += organisation.getFirstAddress();
            if (!organisation.getSecondAddress().equals(""))
                localisation += "\n" + organisation.getSecondAddress();
            if (!organisation.getThirdAddress().equals(""))
                localisation += "\n" + organisation.getThirdAddress();
            if (!organisation.getZipCode().equals(""))
                localisation += "\n" + organisation.getZipCode();
            if (!organisation.getCity().equals("")) {
                 if (!organisation.getZipCode().equals(""))
                     localisation += " " + organisation.getCity();
                 else
                    localisation += "\n" + organisation.getCity();
            }
            OrganisationDetailItem loc = new OrganisationDetailItem(getString(R.string.localisation), localisation);
            detailList.add(loc);
        }
        if (!organisation.getWebSite().equals("")) {
            OrganisationDetailItem website = new OrganisationDetailItem(getString(R.string.website), organisation.getWebSite());
            detailList.add(website);
        }
    }

}
