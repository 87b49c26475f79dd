/*
 * Shows CardSection entries in a ListView. Each row has a section title above an inner ListView
 * that shows that section's cards through BrowseRecordAdapter. The inner adapter is built again on
 * every getView call, and only after it is set does ListViewHelper.setListViewHeight run on the
 * inner list.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.bean.CardSection;
import com.system.qmqb.util.ListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class LookAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CardSection> items = new ArrayList<CardSection>();
	private Context context;

	/**
	 * The list is kept by reference and there is no setter; a null list makes getCount throw.
	 */
	public LookAdapter(Context context, List<CardSection> items) {
		this.context = context;
		this.items = items;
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LookHolder holder = null;

		// On first use the row is inflated and its holder is stored as the tag; reused rows get
		// the holder back and are bound again below.
		if (view == null) {
			holder = new LookHolder();
			view = inflater.inflate(R.layout.item_look, null);
			holder.time = (TextView) view.findViewById(R.id.tv_time);
			holder.list = (ListView) view.findViewById(R.id.lv_data);
			view.setTag(holder);
		} else {
			holder = (LookHolder) view.getTag();
		}

		CardSection section = items.get(position);

		holder.time.setText(section.title);

		// A new adapter for each bind keeps a recycled row from showing the previous section's
		// cards.
		BrowseRecordAdapter adapter = new BrowseRecordAdapter(context, section.cards);
		holder.list.setAdapter(adapter);

		// This runs after setAdapter so it acts on the inner list with this section's adapter, not
		// the one from the row's previous use.
		ListViewHelper.setListViewHeight(holder.list);

		return view;
	}

	public class LookHolder {
		TextView time;
		ListView list;
	}
}
