/*
 * Binds each item's label as the row title and its value as the subtitle in the default row
 * layout; these rows have no tap action.
 */
package com.seltevan.fr.adapters;

import android.content.Context;

import com.seltevan.fr.utils.OrganisationDetailItem;

import java.util.List;

/**
 * Label/value rows of the CE's or the vendor's details
 */
public class OrganisationDetailAdapter extends RowAdapter<OrganisationDetailItem> {

    public OrganisationDetailAdapter(List<OrganisationDetailItem> detailList, Context context) {
        super(detailList, context);
    }

    @Override
    protected void bind(RowHolder holder, OrganisationDetailItem item) {
        holder.title.setText(item.getLabel());
        holder.subtitle.setText(item.getValue());
    }
}
