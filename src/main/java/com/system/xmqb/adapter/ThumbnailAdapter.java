/*
 * Shows CheckItem thumbnails in a RecyclerView as a single-choice picker. Once an item's image
 * finishes loading, the checked item is drawn selected and every other item unselected. Tapping
 * one clears every item's checked flag, checks the tapped item and rebinds all rows. It then calls
 * loadLoans with the item's id on whichever of SearchActivity.instance and
 * SearchFragment2.instance is non-null. The list is shared by reference with the caller of
 * setItems, so the checked flags written here change the caller's items too.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.system.xmqb.fragment.SearchFragment2;
import com.system.qmqb.widget.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

	/**
	 * Starts empty, so getItemCount is 0 until setItems is called.
	 */
	private List<CheckItem> items = new ArrayList<CheckItem>();
	private LayoutInflater inflater;

	public ThumbnailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
		// The row is inflated with parent for its layout params but not attached; RecyclerView
		// adds it later.
		View row = inflater.inflate(R.layout.item_recycler, parent, false);
		ThumbnailHolder holder = new ThumbnailHolder(row);
		holder.thumbnail = (ThumbnailView) row.findViewById(R.id.rl_bg);
		return holder;

	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindHolder((ThumbnailHolder) holder, position);

	}

	public void bindHolder(final ThumbnailHolder holder, int position) {
		// The cast requires rl_bg to sit in a LinearLayout. Margins are set on every bind because
		// holders are reused: position 0 gets 50 on the left and the rest get 0, all with 16 on
		// the right.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
		if (position == 0) {
			lp.setMargins(50, 0, 16, 0);
		} else {
			lp.setMargins(0, 0, 16, 0);
		}
		holder.thumbnail.setLayoutParams(lp);

		final CheckItem item = items.get(position);

		// The selected or unselected look is applied only in onLoadingComplete, so while loading,
		// or after a failed or cancelled load, the view keeps whatever look it had before.
		if (item.checked) {
			MyApplication.imageLoader.displayImage(item.img, holder.thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					holder.thumbnail.showSelected();
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {

				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
		} else {
			MyApplication.imageLoader.displayImage(item.img, holder.thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					holder.thumbnail.showUnselected();
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {

				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
		}

		holder.thumbnail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// only the clicked item stays checked
				for (CheckItem data : items) {
					// Clearing every flag first leaves exactly one item checked, even if the list
					// came in with several flags set.
					data.checked = false;
				}
				item.checked = true;
				// Rebinding every row redraws the old choice as unselected and this one as
				// selected once their images load.
				notifyDataSetChanged();
				// Each static instance is checked separately; if both are set, both load loans for
				// the same id.
				if (SearchActivity.instance != null) {
					SearchActivity.instance.loadLoans(item.id);
				}
				
				if(SearchFragment2.instance != null){
					SearchFragment2.instance.loadLoans(item.id);
				}
				
			}
		});
	}

	public class ThumbnailHolder extends RecyclerView.ViewHolder {
		ThumbnailView thumbnail;

		public ThumbnailHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Replacing the list discards the old selection; the new items' own checked flags decide which
	 * one is drawn selected.
	 */
	public void setItems(List<CheckItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
