/*
 * Shows each folder's title and date. A tap pushes a document fragment for that folder through
 * MainActivity's showFragment, so Back returns to the folder list.
 */
package com.seltevan.fr.adapters;

import android.content.Context;
import android.view.View;

import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.fragments.DocumentFragment;
import com.seltevan.fr.models.Folder;

import java.util.List;

/**
 * Document folders: a tap opens the folder's documents
 */
public class FolderListAdapter extends RowAdapter<Folder> {

    public FolderListAdapter(List<Folder> folderList, Context context) {
        super(folderList, context);
    }

    @Override
    protected void bind(RowHolder holder, final Folder folder) {
        holder.title.setText(folder.getTitle());
        holder.subtitle.setText(folder.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentFragment fragment = new DocumentFragment();
                // The whole folder object is handed to the fragment, not just an id; the context
                // must be the MainActivity for the cast below.
                fragment.setFolder(folder);
                ((MainActivity) context).showFragment(fragment);
            }
        });
    }
}
