/*
 * Adapts a replaceable list of OptionItem entries to single-text rows of the popup item layout,
 * showing each entry's getText value.
 */
package com.system.xm.adapter;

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
     * Swaps in the given list reference and calls notifyDataSetChanged, so the attached view
     * re-queries the count and rebinds its rows at once.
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
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder holder = null;
        // Only a fresh inflation looks up the text view; a recycled row reuses the holder stored
        // in its tag, which assumes every convertView came from this adapter.
        if (convertView == null) {
            holder = new PopupViewHolder();
            convertView = inflater.inflate(R.layout.layout_popupwindow_item,
                    null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder) convertView.getTag();
        }

        OptionItem info = items.get(position);
        holder.label.setText(info.getText());
        return convertView;
    }

    class PopupViewHolder {
        TextView label;
    }

}
