/*
 * Lists an organisation's contact details as labelled rows in a RecyclerView, first from the
 * record cached in Realm and again after a network refresh when online. initView reads the cached
 * organisation, fills detailList through initList and hands that list to a new adapter. On a
 * successful refresh the record is read again, a fresh list is built and pushed to the adapter
 * with update. A failure closes the host MainActivity's progress indicator and shows the
 * callback's message in a dialog.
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

public class OrganisationFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private OrganisationDetailAdapter adapter;

    private Context context;
    private Organisation organisation;
    private List<OrganisationDetailItem> detailList;

    public OrganisationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_organisation, container, false);

        // Runs before the connectivity check because it sets context, which isConnected and both
        // callbacks rely on.
        initView();

        if (NetworkManager.isConnected(context)) {
            ((MainActivity) getActivity()).startProgress();

            NetworkManager.getOrganisation(context, new Callback() {
                @Override
                public void onSuccess(String info) {
                    if (OrganisationFragment.this.context != null) {
                        ((MainActivity) OrganisationFragment.this.context).endProgress();
                        organisation = RealmManager.getOrganisation();
                        // A new list replaces the one the adapter was built with, so the update
                        // call below is what makes the adapter see it. Without the reset, initList
                        // would append the refreshed rows after the cached ones.
                        detailList = new ArrayList<>();
                        initList();
                        adapter.update(detailList);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(String info) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).endProgress();
                        // Shows the failure string as the dialog message; the OK button has no
                        // listener and just dismisses the dialog.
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

    public void initView() {

        context = getActivity();
        organisation = RealmManager.getOrganisation();
        detailList = new ArrayList<>();

        // initList dereferences organisation, so it is only called when a cached record exists;
        // otherwise the list starts empty.
        if (organisation != null) {
            initList();
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager

        recyclerView.setLayoutManager(new LinearLayoutManager(context));


        adapter = new OrganisationDetailAdapter(detailList, context);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Appends one row per non-empty field in a fixed order: name, phone, fax, localisation,
     * website. Fields equal to the empty string are skipped, so an organisation with only a name
     * yields a single row.
     */
    public void initList () {

        if (!organisation.getName().equals("")) {
            detailList.add(new OrganisationDetailItem(getString(R.string.name), organisation.getName()));
        }

        if (!organisation.getPhoneNumber().equals("")) {
            detailList.add(new OrganisationDetailItem(getString(R.string.phone), organisation.getPhoneNumber()));
        }

        if (!organisation.getFaxNumber().equals("")) {
            detailList.add(new OrganisationDetailItem(getString(R.string.fax), organisation.getFaxNumber()));
        }

        // The localisation row is added only when at least one address line, the zip code or the
        // city is non-empty.
        if (!organisation.getFirstAddress().equals("")
                || !organisation.getSecondAddress().equals("")
                || !organisation.getThirdAddress().equals("")
                || !organisation.getZipCode().equals("")
                || !organisation.getCity().equals("")) {

            String localisation = "";

            if (!organisation.getFirstAddress().equals("")) {
                localisation += organisation.getFirstAddress();
            }

            // Each later part starts on a new line; if the first address is empty but the second
            // is not, the text begins with a line break.
            if (!organisation.getSecondAddress().equals("")) {
                localisation += "\n" + organisation.getSecondAddress();
            }

            if (!organisation.getThirdAddress().equals("")) {
                localisation += "\n" + organisation.getThirdAddress();
            }

            if (!organisation.getZipCode().equals("")) {
                localisation += "\n" + organisation.getZipCode();
            }

            // The city follows the zip code on the same line, or gets its own line when there is
            // no zip. Example: first address "1 rue A", zip "75001" and city "Paris" give "1 rue
            // A\n75001 Paris"; with no zip the result is "1 rue A\nParis".
            if (!organisation.getCity().equals("")) {
                if (!organisation.getZipCode().equals("")) {
                    localisation += " " + organisation.getCity();
                }
                else {
                    localisation += "\n" + organisation.getCity();
                }
            }

            detailList.add(new OrganisationDetailItem(getString(R.string.localisation), localisation));
        }

        if (!organisation.getWebSite().equals("")) {
            detailList.add(new OrganisationDetailItem(getString(R.string.website), organisation.getWebSite()));
        }
    }
}
