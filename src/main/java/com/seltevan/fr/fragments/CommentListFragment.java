/*
 * Shows the comments of one article in a list, fetched through NetworkManager and fetched again
 * after a comment is added or deleted. setArticle must be called before the view is created,
 * because onCreateView, the adapter and the add action all read the article's id. onCreateView
 * builds the list through initView and then starts a fetch whose callback swaps the adapter data
 * and sets the empty-list label. reloadView repeats that same fetch. The fetches and
 * onCommentDeleted drive the progress indicator of the host MainActivity, so the fragment expects
 * to be hosted there.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.CommentActivity;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.adapters.CommentListAdapter;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.models.Article;
import com.seltevan.fr.models.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends Fragment {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView noResults;
    private List<Comment> commentList;
    private CommentListAdapter adapter;
    private Article article;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the folder list layout, which supplies the recycler_view and no_result views that
        // initView looks up.
        rootView = inflater.inflate(R.layout.fragment_folder, container, false);

        // initView must run first, because it sets context, adapter and noResults, and the
        // connectivity check and the callback below use them.
        initView();
        // With no connection no request is made, and the list keeps what initView bound, which is
        // an empty list on first creation.
        if (NetworkManager.isConnected(this.context)) {
            ((MainActivity) getActivity()).startProgress();
            NetworkManager.getCommentList(article.getId(), this.context, new Callback() {
                public <T> void onSuccess(List<T> result) {
                    if (context != null) {
                        ((MainActivity) context).endProgress();
                        // Unchecked cast: the callback is generic, so the elements are assumed to
                        // be Comment objects.
                        commentList = (List<Comment>) result;
                        adapter.update(commentList);
                        adapter.notifyDataSetChanged();
                        // The label follows the fetched size. An article with zero comments shows
                        // it, and any other count hides it.
                        if (result.size() != 0) {
                            noResults.setVisibility(View.GONE);
                        } else {
                            noResults.setVisibility(View.VISIBLE);
                        }
                    }
                }

                public void onFailure(String error) {
                    // Once the fragment is detached, getActivity() is null, so neither the
                    // progress call nor the dialog runs.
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

    public void initView() {

        // Caches the host activity as the context for the network calls, the adapter and the
        // dialogs.
        this.context = getActivity();
        // An existing list is kept, so a rebuilt view shows the last fetched comments at once
        // instead of an empty list.
        if (this.commentList == null) {
            this.commentList = new ArrayList<Comment>();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter also receives this fragment, which gives it a path back to members such as
        // onCommentDeleted.
        adapter = new CommentListAdapter(commentList, this.context, article, this);
        recyclerView.setAdapter(adapter);
        noResults = (TextView) rootView.findViewById(R.id.no_result);
        // Only hides the label. With an empty list, the label's visibility stays as the layout
        // declares it.
        if (this.commentList.size() != 0) {
            noResults.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same fetch and result handling as onCreateView. initView must have run first, since
     * this updates the adapter and noResults that it sets.
     */
    public void reloadView() {
        if (NetworkManager.isConnected(this.context)) {
            ((MainActivity) getActivity()).startProgress();
            NetworkManager.getCommentList(article.getId(), this.context, new Callback() {
                public <T> void onSuccess(List<T> result) {
                    if (context != null) {
                        ((MainActivity) context).endProgress();
                        commentList = (List<Comment>) result;
                        adapter.update(commentList);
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

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_comment, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.action_add:
                Intent intent = new Intent(context, CommentActivity.class);
                // The article id goes to CommentActivity under the "ArticleID" extra. Request code
                // 1 is the value onActivityResult checks.
                intent.putExtra("ArticleID", article.getId());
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
                // On success, shows the "result" string returned by CommentActivity, then fetches
                // the list again so the new comment appears.
                new AlertDialog.Builder(context).setTitle(R.string.info).setMessage(data.getStringExtra("result")).setPositiveButton(android.R.string.ok, null).show();
                reloadView();
            }
        }
    }

    /**
     * Ends the progress indicator, shows the given message in a dialog and fetches the list again.
     * It expects the fragment to be attached to MainActivity.
     */
    public void onCommentDeleted(String result) {
        ((MainActivity) getActivity()).endProgress();
        new AlertDialog.Builder(context).setTitle(R.string.info).setMessage(result).setPositiveButton(android.R.string.ok, null).show();
        reloadView();
    }

    public void setArticle(Article article) {
        this.article = article;
    }
}
