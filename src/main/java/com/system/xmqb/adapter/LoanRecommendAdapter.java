/*
 * Lists CardGroup sections in a ListView. Each row holds a title and a nested two-column
 * RecyclerView grid that shows the group's cards through LoanAdapter. The layout manager and the
 * LoanAdapter are built again on every getView call, so a recycled row never keeps another group's
 * cards.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.bean.CardGroup;

import java.util.ArrayList;
import java.util.List;

public class LoanRecommendAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	/**
	 * Starts empty so getCount is 0 until setItems; setItems keeps the caller's list itself.
	 */
	private List<CardGroup> items = new ArrayList<CardGroup>();
	public Context context;

	public LoanRecommendAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<CardGroup> items) {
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
	public View getView(int position, View view, ViewGroup parent) {
		RecommendHolder holder = null;
		// On first use the row is inflated and its holder is stored as the tag. Reused rows get
		// the holder back from the tag, but the grid is still bound again below.
		if (view == null) {
			view = inflater.inflate(R.layout.item_loan_tuijian, null);
			holder = new RecommendHolder();
			holder.list = (RecyclerView) view.findViewById(R.id.lv_data);
			holder.title = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (RecommendHolder) view.getTag();
		}

		CardGroup group = items.get(position);

		// With a span count of 2, cards fill left to right, so 5 cards make 3 rows and the last
		// row holds one card.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
		holder.list.setLayoutManager(layoutManager);

		// LoanAdapter keeps group.cards by reference. It must be non-null because its getItemCount
		// calls size().
		LoanAdapter adapter = new LoanAdapter(context, group.cards);
		holder.list.setAdapter(adapter);

		// The color is set on every bind along with the title text.
		holder.title.setTextColor(context.getResources().getColor(R.color.select_color));
		holder.title.setText(group.title);

		return view;
	}

	public class RecommendHolder {
		RecyclerView list;
		TextView title;

	}
}
