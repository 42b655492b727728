/*
 * Shows a List in a ListView through one row layout and an ItemViewBinder. The constructor
 * attaches the adapter to the list view itself, so creating the adapter is all a page needs to do.
 * getView inflates or reuses a row and lets the binder fill it. The list is kept as given, so a
 * page that changes it must call notifyDataSetChanged.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Adapter of a list of items shown with one row layout; it sets itself on the given ListView.
 */
public class ListItemAdapter extends BaseAdapter {
    private Context context;
    private List<?> items;
    private int itemLayout;
    private ItemViewBinder binder;

    public ListItemAdapter(Context context, ListView listView, List<?> items, int itemLayout, ItemViewBinder binder) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
        this.binder = binder;
        listView.setAdapter(this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the binder set for an earlier item, so the binder must set
        // every part of the row each time.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        binder.bind(view, items.get(position));
        return view;
    }
}
