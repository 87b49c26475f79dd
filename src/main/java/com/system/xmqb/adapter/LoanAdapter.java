/*
 * Binds RecommendCard entries to loan tiles in a RecyclerView, showing each card's name, image and
 * tag, with a background chosen by card.special. Tapping a tile sends the user to LoginActivity
 * when no customer is logged in. Otherwise it opens WebViewActivity and passes the card's fields
 * as extras. The list comes in through the constructor and is kept by reference; there is no
 * setter, so a caller that changes the list must call a notify method itself.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.RecommendCard;

import java.util.ArrayList;
import java.util.List;

public class LoanAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;
	private List<RecommendCard> items = new ArrayList<RecommendCard>();

	/**
	 * Package-private; the click listeners use it to start activities.
	 */
	Context context;

	public LoanAdapter(Context context, List<RecommendCard> items) {
		this.context = context;
		// Kept by reference; a null list makes getItemCount throw.
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public LoanHolder createHolder(ViewGroup parent, int viewType) {
		// The row is inflated with parent for its layout params but not attached; RecyclerView
		// adds it later.
		View row = inflater.inflate(R.layout.item_loan, parent, false);
		LoanHolder holder = new LoanHolder(row);
		holder.image = (ImageView) row.findViewById(R.id.iv_img_left);
		holder.tag = (TextView) row.findViewById(R.id.tv_tag_left);
		holder.name = (TextView) row.findViewById(R.id.tv_name_left);
		holder.llAll = (LinearLayout) row.findViewById(R.id.ll_all);
		holder.background = (RelativeLayout) row.findViewById(R.id.ll_bg);
		return holder;

	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindHolder((LoanHolder) holder, position);

	}

	public void bindHolder(final LoanHolder holder, int position) {

		final RecommendCard card = items.get(position);

		holder.name.setText(card.name);
		MyApplication.imageLoader.displayImage(card.img, holder.image);

		// tags longer than 8 characters wrap onto a second line
		if (card.tag != null) {
			// Example: a 12-character tag becomes its first 8 characters, a newline, then the last
			// 4. A tag of exactly 8 characters stays on one line.
			if (card.tag.length() > 8) {
				String wrappedTag = card.tag.substring(0, 8) + "\n";
				wrappedTag += card.tag.substring(8, card.tag.length());
				holder.tag.setText(wrappedTag);
			} else {
				holder.tag.setText(card.tag);
			}
		} else {
			// This branch is reached only when tag is null, and the null goes straight to setText.
			holder.tag.setText(card.tag);
		}

		// Any special value other than 0, 1 or 2 leaves the background untouched, so a reused
		// holder keeps the previous card's background.
		switch (card.special) {
		case 0:
			holder.background.setBackgroundResource(R.drawable.bai);
			break;
		case 1:
			holder.background.setBackgroundResource(R.drawable.hot);

			break;
		case 2:
			holder.background.setBackgroundResource(R.drawable.new1);
			break;
		}
		// A new listener per bind captures this card, so a reused tile opens the card it now
		// shows.
		holder.llAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The login check runs at tap time, not at bind time, so a login made after the
				// list is shown takes effect without rebinding.
				if (AppData.getCustomer() == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("name", card.name);
					intent.putExtra("url", card.url);
					intent.putExtra("id", card.id);
					// Concatenating with an empty string sends flag as a String, whatever type
					// card.flag has.
					intent.putExtra("flag", "" + card.flag);
					intent.putExtra("fromCategoryId", card.currentCategoryId);
					intent.putExtra("fromTagId", card.currentTagId);
					// The page name is a fixed label for this list.
					intent.putExtra("fromPageName", "贷款推荐");
					context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	/**
	 * All fields are filled once in createHolder and read in bindHolder.
	 */
	public class LoanHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView name;
		TextView tag;
		LinearLayout llAll;
		RelativeLayout background;

		public LoanHolder(View itemView) {
			super(itemView);
		}

	}
}
