/*
 * Shows SelectableItem tags as text rows, copying each item's selected flag onto its label view's
 * selected state along with its text.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xm.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	List<SelectableItem> tags = new ArrayList<SelectableItem>();

	public TagAdapter(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live list, not a copy, so callers can flip selection flags on it and then call
	 * notifyDataSetChanged to redraw.
	 */
	public List<SelectableItem> getTags() {
		return tags;
	}

	public void setTags(List<SelectableItem> tags) {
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
			holder.label = (TextView) convertView.findViewById(R.id.tv_tag);

			convertView.setTag(holder);
		} else {
			holder = (TagViewHolder) convertView.getTag();
		}
		SelectableItem tag = tags.get(position);
		// Selected state is set on every bind, so a recycled label never keeps the previous tag's
		// selection.
		holder.label.setSelected(tag.isSelected());
		holder.label.setText(tag.getText());

		return convertView;
	}

	public class TagViewHolder {
		TextView label;
	}

}
