/*
 * Supplies a list of Choice entries, each row showing only an image that the shared image loader
 * fetches from the entry's img address with the long-load display options. The list is empty until
 * setItems hands in a new one. getView inflates a row only when no recycled view is given, and
 * keeps its ImageView in a holder tag so later binds skip the lookup.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.model.Choice;

import java.util.ArrayList;
import java.util.List;

public class FastListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Choice> items = new ArrayList<>();
    private Context context;

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it show only after another
     * notifyDataSetChanged. It must not be null, because getCount calls size on it.
     */
    public void setItems(List<Choice> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public FastListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // Ids are just positions, so an entry's id changes when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fast_list, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_fast);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Choice item = items.get(position);
        MyApplication.imageLoader.displayImage(item.img, holder.icon, MyApplication.longLoadOptions);
        return convertView;
    }

    public class ViewHolder {
        ImageView icon;
    }
}
