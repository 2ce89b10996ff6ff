/*
 * Fills the comment row layout with author and date as the title and the text as the subtitle. The
 * edit and delete buttons are shown only on rows whose author id matches the stored user's id.
 * Editing hands off to CommentActivity through the owning fragment, so the result goes back to
 * that fragment. Deleting shows the activity's progress view and reports the outcome to the
 * fragment. The context must be a MainActivity.
 */
package com.seltevan.fr.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.CommentActivity;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.fragments.CommentListFragment;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Article;
import com.seltevan.fr.models.Comment;

import java.util.List;

/**
 * Comments of an article: the current user's own comments can be edited and deleted
 */
public class CommentListAdapter extends RowAdapter<Comment> {

    /**
     * The owning fragment: it receives the edit result through startActivityForResult and the
     * delete outcome through onCommentDeleted.
     */
    private CommentListFragment fragment;

    public CommentListAdapter(List<Comment> commentList, Context context, Article article, CommentListFragment fragment) {
        super(commentList, context);
        this.fragment = fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.row_comment;
    }

    @Override
    protected void bind(RowHolder holder, final Comment comment) {
        holder.title.setText(comment.getUsername() + " - " + comment.getDate());
        holder.subtitle.setText(comment.getContent());

        View edit = holder.itemView.findViewById(R.id.edit);
        View delete = holder.itemView.findViewById(R.id.delete);
        // Checked on every bind because rows are reused: a row recycled from one of the user's own
        // comments must have its buttons hidden again.
        int visibility = comment.getIdUser() == RealmManager.getUser().getId() ? View.VISIBLE : View.GONE;
        edit.setVisibility(visibility);
        delete.setVisibility(visibility);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("CommentID", comment.getId());
                intent.putExtra("Content", comment.getContent());
                // Same request code as the add action, so the fragment shows the result and reloads
                fragment.startActivityForResult(intent, 1);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).startProgress();
                NetworkManager.deleteComment(comment.getId(), context, new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        // Success and failure both go to onCommentDeleted, which gets either the
                        // server's message or the error text.
                        fragment.onCommentDeleted(result);
                    }

                    @Override
                    public void onFailure(String error) {
                        fragment.onCommentDeleted(error);
                    }
                });
            }
        });
    }
}
