/*
 * Shows each document's title and type. A tap asks the system to view the document's link with an
 * ACTION_VIEW intent, so another app opens it.
 */
package com.seltevan.fr.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.seltevan.fr.models.Document;

import java.util.List;

/**
 * Documents of a folder: a tap opens the document's file
 */
public class DocumentListAdapter extends RowAdapter<Document> {

    public DocumentListAdapter(List<Document> documentList, Context context) {
        super(documentList, context);
    }

    @Override
    protected void bind(RowHolder holder, final Document document) {
        holder.title.setText(document.getTitle());
        holder.subtitle.setText(document.getType());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is parsed as it is. If no installed app handles the resulting URI,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(document.getLink())));
            }
        });
    }
}
