/*
 * Shows TagItem entries as text rows whose selected state follows each item's flag. getTags
 * returns the same list the adapter reads, so a caller can flip an item's flag and then call
 * notifyDataSetChanged to redraw. setTags replaces the list and refreshes in one step.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.bean.TagItem;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends BaseAdapter {

    List<TagItem> tags = new ArrayList<TagItem>();
    public Context context;
    public LayoutInflater inflater;

    public TagAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, not a copy, and edits to it show only after notifyDataSetChanged.
     */
    public List<TagItem> getTags() {
        return tags;
    }

    /**
     * Stores the reference and redraws; a null list would make getCount throw.
     */
    public void setTags(List<TagItem> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null ) {
            convertView = inflater.inflate(R.layout.item_tag, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TagItem item = tags.get(position);
        // Set on every bind because a recycled view would otherwise keep the previous tag's
        // selected state.
        viewHolder.text.setSelected(item.getSelected());
        viewHolder.text.setText(item.getText());

        return convertView;
    }

    public class ViewHolder {
        TextView text;
    }


}
