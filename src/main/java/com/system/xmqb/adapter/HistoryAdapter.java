/*
 * Shows CheckItem images as thumbnail rows in a RecyclerView and opens SearchActivity with the
 * tapped item. onCreateViewHolder and onBindViewHolder only delegate to createHolder and
 * bindHolder, which inflate the row, set its margins, load its image and attach the click handler.
 * setItems replaces the whole list and redraws it.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xmqb.activity.SearchActivity;
import com.system.xmqb.bean.CheckItem;
import com.system.qmqb.widget.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty, so getItemCount is 0 until setItems is called.
	 */
	private List<CheckItem> items = new ArrayList<CheckItem>();
	
	private Context context;

	public HistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public HistoryHolder createHolder(ViewGroup parent, int viewType) {
		// Inflating against parent without attaching gives the row layout params from the parent,
		// and RecyclerView attaches the row itself.
		View row = inflater.inflate(R.layout.item_recycler, parent, false);
		HistoryHolder holder = new HistoryHolder(row);
		holder.thumbnail = (ThumbnailView) row.findViewById(R.id.rl_bg);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((HistoryHolder) holder, position);
	}

	public void bindHolder(final HistoryHolder holder, int position) {
		// The cast requires rl_bg to be laid out inside a LinearLayout in item_recycler; otherwise
		// it throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
		// Margins are set on every bind because holders are reused: position 0 gets a left margin
		// of 50, every other row 0, and all rows get 16 on the right, in pixels as setMargins
		// takes them.
		if (position == 0) {
			lp.setMargins(50, 0, 16, 0);
		} else {
			lp.setMargins(0, 0, 16, 0);
		}
		holder.thumbnail.setLayoutParams(lp);
		
		final CheckItem item = items.get(position);

		MyApplication.imageLoader.displayImage(item.img, holder.thumbnail);

		// Each bind sets a new listener that replaces the old one, so a reused holder opens the
		// item it now shows; item is final so the listener can capture it.
		holder.thumbnail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SearchActivity.class);
				// This putExtra overload compiles only if CheckItem is Serializable or Parcelable.
				intent.putExtra("tag", item);
				context.startActivity(intent);
			}
		});

	}

	public class HistoryHolder extends RecyclerView.ViewHolder {
		ThumbnailView thumbnail;

		public HistoryHolder(View itemView) {
			super(itemView);
		}
	}

	public void setItems(List<CheckItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
