/*
 * Adapter for TagItem rows drawn with item_tag, where each row's selected state comes from its
 * item. Callers read or replace the backing list through getTags and setTags. setTags triggers a
 * redraw, but changes made through the list returned by getTags need the caller to refresh.
 */
package com.system.qmqb.adapter;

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

/**
 * Lists TagItem names. It stays empty until setTags is called.
 */
public class TagAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    List<TagItem> tags = new ArrayList<>();

    public TagAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns the live list, not a copy, so toggling an item's selection through it shows only
     * after notifyDataSetChanged.
     */
    public List<TagItem> getTags() {
        return tags;
    }

    public void setTags(List<TagItem> tags) {
        // The list must not be null, because getCount calls size on it at the next layout.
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
        TagViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tag, null);
            holder = new TagViewHolder();
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        TagItem tag = tags.get(position);
        // Selection is set on every bind, so a recycled row drops the previous tag's selected
        // state.
        holder.tagView.setSelected(tag.getSelected());
        holder.tagView.setText(tag.getText());
        return convertView;
    }

    public class TagViewHolder {
        TextView tagView;
    }
}
