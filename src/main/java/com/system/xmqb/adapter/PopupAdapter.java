/*
 * Shows each OptionItem's text in a single-TextView row and reuses rows through a ViewHolder kept
 * in the view's tag. The list starts empty, so the adapter shows nothing until setItems supplies
 * one and triggers a redraw.
 */
package com.system.xmqb.adapter;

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

public class PopupAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    List<OptionItem> items = new ArrayList<OptionItem>();


    public PopupAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Stores the list by reference and calls notifyDataSetChanged so the attached view redraws at
     * once. Passing null would make getCount throw.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the TextView only when there is no recycled row to reuse.
        if (null == convertView) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.layout_popupwindow_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OptionItem item = items.get(position);
        // Rebinds the text on every call, because a recycled row still shows its old option.
        holder.text.setText(item.getText());

        return convertView;
    }

    class ViewHolder {
        TextView text;
    }

}
