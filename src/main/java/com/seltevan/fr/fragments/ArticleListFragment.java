/*
 * Lists the articles of one theme. setIdTheme must be called before the view is created. initView
 * shows the cached articles for that theme at once. If the device is online, a fetch follows, and
 * on success the list is re-read from the cache for the same theme and passed to the adapter. On
 * failure it only ends the progress indicator and shows the returned message.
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
import com.seltevan.fr.adapters.ArticleListAdapter;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Article;

import java.util.List;

public class ArticleListFragment extends Fragment {

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private ArticleListAdapter adapter;
    private List<Article> articleList;
    /**
     * idTheme stays 0 if setIdTheme is never called, and it selects both the cached list and the
     * fetch.
     */
    private int idTheme;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_articles, container, false);
        initView();
        if (NetworkManager.isConnected(context)) {
            ((MainActivity)getActivity()).startProgress();
            NetworkManager.getArticleList(idTheme, context, new Callback() {
                @Override
                public void onSuccess(String info) {
                    if (context != null) {
                        ((MainActivity) context).endProgress();
                        // The info string is not used; the refreshed articles are read back
                        // through RealmManager for idTheme.
                        articleList = RealmManager.getArticleList(idTheme);
                        adapter.update(articleList);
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

    public void setIdTheme(int idTheme) {
        this.idTheme = idTheme;
    }

    public void initView() {
        // context is set here because onCreateView passes it to NetworkManager.isConnected right
        // after initView returns.
        context = getActivity();
        articleList = RealmManager.getArticleList(idTheme);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_two);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created once; later refreshes hand it a new list through update instead
        // of making a new adapter.
        adapter = new ArticleListAdapter(articleList);
        recyclerView.setAdapter(adapter);
    }
}
