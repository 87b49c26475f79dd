/*
 * Supplies a ListView with one image row per InfoItem, reusing recycled rows. A FastListHolder
 * stored as the row's tag caches the ImageView, so findViewById runs once per inflated row.
 * setItems replaces the whole list and triggers a redraw; until it is called the list is empty and
 * getCount returns 0.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xmqb.bean.InfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a ListView of icon rows from InfoItem entries; each row passes only the item's image to the
 * image loader.
 */
public class FastListAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 before setItems; setItems keeps the caller's list object
	 * itself rather than a copy of it.
	 */
	private List<InfoItem> items = new ArrayList<InfoItem>();
	private LayoutInflater inflater;

	private Context context;

	public FastListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Passing null here makes getCount and getView throw, because both call into the list.
	 */
	public void setItems(List<InfoItem> items) {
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
		// The position doubles as the id, so after setItems the same id can refer to a different
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FastListHolder holder = null;
		// A null convertView means there is no row to reuse, so one is inflated and its holder
		// attached as the tag; a reused row hands its holder back through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_fast_list, null);
			holder = new FastListHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_fast);
			convertView.setTag(holder);
		} else {
			holder = (FastListHolder) convertView.getTag();
		}

		InfoItem item = items.get(position);

		// The ImageView is handed to the loader on every call, reused or not, so a recycled row
		// shows this position's image with the app-wide long-load options.
		MyApplication.imageLoader.displayImage(item.img, holder.icon, MyApplication.longLoadOptions);

		return convertView;
	}

	public class FastListHolder {
		ImageView icon;
	}
}
