/*
 * Fills layout_popupwindow_item rows with the text of each OptionItem. Each row has one TextView,
 * reached through a UserDataViewHolder kept in the row's tag. The list starts empty, and setItems
 * swaps in a new list and refreshes the host.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.bean.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one line of text per OptionItem entry, using layout_popupwindow_item.
 */
public class UserDataAdapter extends BaseAdapter {

    List<OptionItem> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public UserDataAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Holds the caller's list itself, so later edits to it appear only after another refresh.
     */
    public void setItems(List<OptionItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserDataViewHolder holder;
        // A row is inflated only when nothing is recycled; reused rows keep their holder in the
        // tag.
        if (convertView == null) {
            holder = new UserDataViewHolder();
            convertView = inflater.inflate(R.layout.layout_popupwindow_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (UserDataViewHolder) convertView.getTag();
        }

        OptionItem userData = items.get(position);
        // The text is set on every bind, overwriting whatever the recycled row showed before.
        holder.textView.setText(userData.getText());

        return convertView;
    }

    class UserDataViewHolder {
        TextView textView;
    }
}
