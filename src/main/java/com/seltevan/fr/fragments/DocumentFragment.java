/*
 * Shows one folder: its title, date and description above a list of its documents, fetched by
 * folder id. setFolder must be called before the view is created, since initView and the fetch
 * both read the folder. The layout depends on orientation. initView must run before
 * initRecyclerView, because it sets the context and finds the recycler view that initRecyclerView
 * configures. The fetched documents stay in documentList, so a rebuild after rotation shows them
 * again without a new request.
 */
package com.seltevan.fr.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.adapters.DocumentListAdapter;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.models.Document;
import com.seltevan.fr.models.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Document folder fragment
 */
public class DocumentFragment extends Fragment {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView noResults;
    private List<Document> documentList;
    private DocumentListAdapter adapter;
    private Folder folder;

    private TextView title;
    private TextView date;
    private TextView description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Picks the layout for the current orientation. onConfigurationChanged swaps layouts
        // later.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(R.layout.fragment_document_portrait, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_document_landscape, container, false);
        }

        initView();
        initRecyclerView();
        // With no connection, only the folder header and any list already kept are shown.
        if (NetworkManager.isConnected(this.context)) {
            ((MainActivity) getActivity()).startProgress();
            NetworkManager.getDocumentList(folder.getId(), this.context, new Callback() {
                public <T> void onSuccess(List<T> result) {
                    if (context != null) {
                        ((MainActivity) context).endProgress();
                        // Unchecked cast of the generic callback result to Document objects.
                        documentList = (List<Document>) result;
                        adapter.update(documentList);
                        adapter.notifyDataSetChanged();
                        // A folder with zero documents shows the label, and one or more documents
                        // hide it.
                        if (result.size() != 0) {
                            noResults.setVisibility(View.GONE);
                        } else {
                            noResults.setVisibility(View.VISIBLE);
                        }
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

    public void initView() {

        this.context = getActivity();
        this.noResults = (TextView) rootView.findViewById(R.id.no_result);
        this.title = (TextView) rootView.findViewById(R.id.title);
        this.date = (TextView) rootView.findViewById(R.id.date);
        this.description = (TextView) rootView.findViewById(R.id.description);
        // An existing list is kept, so a rebind after rotation reuses the fetched documents.
        if (this.documentList == null) {
            this.documentList = new ArrayList<Document>();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        title.setText(folder.getTitle());
        date.setText(folder.getDate());
        description.setText(folder.getDescription());

        // Only hides the label. With an empty list, the label keeps the visibility set by the
        // layout.
        if (this.documentList.size() != 0) {
            noResults.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to initialize the recycler view
     */
    public void initRecyclerView() {

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is built over the kept documentList each time the views are rebound.
        adapter = new DocumentListAdapter(documentList, this.context);
        recyclerView.setAdapter(adapter);
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    /**
     * Runs when the host activity handles orientation changes itself. The root view is emptied,
     * the other layout is inflated into it, and the header and list are rebound from kept data
     * with no new fetch. Other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((ViewGroup) getView()).removeAllViewsInLayout();
            inflater.inflate(R.layout.fragment_document_landscape, ((ViewGroup) getView()));
            this.initView();
            this.initRecyclerView();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ViewGroup) getView()).removeAllViewsInLayout();
            inflater.inflate(R.layout.fragment_document_portrait, ((ViewGroup) getView()));
            this.initView();
            this.initRecyclerView();
        }
    }
}
