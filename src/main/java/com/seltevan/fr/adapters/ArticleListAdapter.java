/*
 * Shows each article's title with its date as the subtitle. A tap pushes a detail fragment for
 * that article onto MainActivity's back stack.
 */
package com.seltevan.fr.adapters;

import android.view.View;

import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.fragments.ArticleDetailFragment;
import com.seltevan.fr.models.Article;

import java.util.List;

/**
 * Articles of a theme: a tap opens the article
 */
public class ArticleListAdapter extends RowAdapter<Article> {

    public ArticleListAdapter(List<Article> articleList) {
        // No context is kept; the click handler takes the activity from the tapped view instead,
        // and that activity must be a MainActivity.
        super(articleList, null);
    }

    @Override
    protected void bind(RowHolder holder, final Article article) {
        holder.title.setText(article.getTitle());
        holder.subtitle.setText(article.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetailFragment fragment = new ArticleDetailFragment();
                fragment.setArticle(article);
                ((MainActivity) v.getContext()).showFragment(fragment);
            }
        });
    }
}
