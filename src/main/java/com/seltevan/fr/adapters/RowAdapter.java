/*
 * RecyclerView creates holders through onCreateViewHolder, which inflates getLayout; subclasses
 * may override getLayout. Holders are filled through onBindViewHolder, which passes the item at
 * that position to the subclass's bind. The list and context are shared with subclasses, which use
 * the context to start activities or reach MainActivity.
 */
package com.seltevan.fr.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevan.fr.R;

import java.util.List;

/**
 * Base of the list adapters: one row a item, with a title and a subtitle
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.RowHolder> {

    protected List<T> list;
    protected Context context;

    public RowAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Only swaps the reference. Nothing here notifies the RecyclerView, so callers must call
     * notifyDataSetChanged or a similar method for the rows to change.
     */
    public void update(List<T> list) {
        this.list = list;
    }

    /**
     * Fills the row of the item and sets what a tap on it does
     */
    protected abstract void bind(RowHolder holder, T item);

    protected int getLayout() {
        return R.layout.row_item;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        bind(holder, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;

        public RowHolder(View view) {
            super(view);
            // Every row layout must contain views with the title and subtitle ids.
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
        }
    }
}
