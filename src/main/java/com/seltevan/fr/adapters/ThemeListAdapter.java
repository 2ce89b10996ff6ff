/*
 * Shows each theme's title with its article count as the subtitle. A tap pushes an article list
 * fragment for that theme through MainActivity.
 */
package com.seltevan.fr.adapters;

import android.content.Context;
import android.view.View;

import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.fragments.ArticleListFragment;
import com.seltevan.fr.models.Theme;

import java.util.List;

/**
 * Themes: a tap opens the theme's articles
 */
public class ThemeListAdapter extends RowAdapter<Theme> {

    public ThemeListAdapter(List<Theme> themeList, Context context) {
        super(themeList, context);
    }

    @Override
    protected void bind(RowHolder holder, final Theme theme) {
        holder.title.setText(theme.getTitle());
        holder.subtitle.setText(theme.getNbArticle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleListFragment fragment = new ArticleListFragment();
                // Only the theme's id is handed on, not the theme object.
                fragment.setIdTheme(theme.getId());
                ((MainActivity) context).showFragment(fragment);
            }
        });
    }
}
