/*
 * Shows one contact: a name header, a thumbnail downloaded in the background, and a list with one
 * row per filled-in contact field. setContact must be called before the view is created, since
 * initView and initRecyclerView read the contact directly. The portrait or landscape layout is
 * chosen at creation and again in onConfigurationChanged. Both times, initView and then
 * initRecyclerView bind every view against the newly inflated tree.
 */
package com.seltevan.fr.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevan.fr.R;
import com.seltevan.fr.adapters.ContactDetailAdapter;
import com.seltevan.fr.models.Contact;
import com.seltevan.fr.utils.ContactDetailItem;
import com.seltevan.fr.utils.DownloadImageTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact detail screen fragment
 */
public class ContactDetailFragment extends Fragment {

    /**
     * Root of the inflated layout. Every findViewById call searches below it.
     */
    private View rootView;
    private Context context;

    private RecyclerView recyclerView;
    private ContactDetailAdapter adapter;
    private List<ContactDetailItem> detailList;

    private Contact contact;
    private ImageView thumb;
    private TextView name;
    private TextView nameOverlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depending on orientation, layout is not the same
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(R.layout.fragment_contact_detail_portrait, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_contact_detail_landscape, container, false);
        }

        // initView must come first, because it sets context, which initRecyclerView passes to the
        // layout manager and the adapter.
        initView();
        initRecyclerView();

        return rootView;
    }

    /**
     * Binds the name views and the thumbnail of the contact
     */
    public void initView() {

        this.context = getActivity();
        this.name = (TextView) rootView.findViewById(R.id.name);
        this.nameOverlay = (TextView) rootView.findViewById(R.id.name2);
        this.thumb = (ImageView) rootView.findViewById(R.id.thumb);

        // Adjusting the contact name depending on the name length and the orientation
        String info = contact.getFirstName() + " " + contact.getLastName();
        // Truncation happens before the font-size check, so that check sees the shortened length.
        // A 30-character name in landscape becomes its first 25 characters plus "...", 28 in all.
        // In portrait the same name stays whole, because the limit there is 50.
        if (info.length() > 25 &&
                getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            info = info.substring(0, 25);
            info = info + "...";
        }
        // At most one of the two truncations applies, since each requires a different orientation.
        if (info.length() > 50 &&
                getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            info = info.substring(0, 50);
            info = info + "...";
        }
        this.name.setText(info);
        this.nameOverlay.setText(info);

        // Adjusting the text font size depending on the orientation
        if ((info.length() > 9 &&
                getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                (info.length() > 19 &&
                        getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            this.nameOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            this.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Downloading the thumbnail
        DownloadImageTask downloadImage = new DownloadImageTask(this.thumb);
        downloadImage.execute(contact.getIcon());
    }

    /**
     * Method used to initialize recycler view
     */
    public void initRecyclerView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);

        // A fresh list is built on every call, so rebinding after a rotation does not duplicate
        // rows.
        this.detailList = new ArrayList<ContactDetailItem>();
        // Rows follow a fixed order: fixed phone, cell phone, mail, then location. A field equal
        // to the empty string adds no row. Each getter must return non-null, since equals is
        // called on its result.
        if (!contact.getFixedPhone().equals("")) {
            detailList.add(new ContactDetailItem(this.context, R.string.fixed_phone_icon, contact.getFixedPhone()));
        }
        if (!contact.getCellPhone().equals("")) {
            detailList.add(new ContactDetailItem(this.context, R.string.cell_phone_icon, contact.getCellPhone()));
        }
        if (!contact.getMail().equals("")) {
            detailList.add(new ContactDetailItem(this.context, R.string.mail_icon, contact.getMail()));
        }
        if (!contact.getLocalisation().equals("")) {
            detailList.add(new ContactDetailItem(this.context, R.string.map, contact.getLocalisation()));
        }

        // Specify an adapter
        adapter = new ContactDetailAdapter(this.context, detailList);
        recyclerView.setAdapter(adapter);
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Upon configuration change layout is updated
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called when the host activity handles orientation changes itself instead of being
        // recreated. The fragment's root view is emptied, and the matching layout is inflated into
        // it.
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Orientation values other than landscape or portrait leave the current views untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((ViewGroup)getView()).removeAllViewsInLayout();
            inflater.inflate(R.layout.fragment_contact_detail_landscape, ((ViewGroup)getView()));
            // rootView is the view that getView() returns, so initView and initRecyclerView find
            // the freshly inflated children and rebuild the name, thumbnail and detail rows.
            this.initView();
            this.initRecyclerView();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ViewGroup)getView()).removeAllViewsInLayout();
            inflater.inflate(R.layout.fragment_contact_detail_portrait, ((ViewGroup)getView()));
            this.initView();
            this.initRecyclerView();
        }
    }
}
