/*
 * Draws each detail's icon text in a font loaded once from the app assets, so every row shares one
 * Typeface.
 */
package com.seltevan.fr.adapters;

import android.content.Context;
import android.graphics.Typeface;

import com.seltevan.fr.utils.ContactDetailItem;

import java.util.List;

/**
 * A contact's details: the icon text in the asset font, then the value
 */
public class ContactDetailAdapter extends RowAdapter<ContactDetailItem> {

    private Typeface font;

    public ContactDetailAdapter(Context context, List<ContactDetailItem> detailList) {
        super(detailList, context);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
    }

    @Override
    protected void bind(RowHolder holder, ContactDetailItem item) {
        // The asset font replaces the layout's default only for the title; the value keeps the
        // layout's font.
        holder.title.setTypeface(font);
        holder.title.setText(item.getIcon());
        holder.subtitle.setText(item.getValue());
    }
}
