/*
 * Renders RecommendItem entries as rows of the item_tuijian layout, filling image, name, tag,
 * apply count and month rate from each item. The list arrives through setItems, which refreshes
 * the view, while mode decides separator-line visibility per position; row views are recycled
 * through a holder kept in each view's tag.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.model.RecommendItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	private List<RecommendItem> items = new ArrayList<RecommendItem>();
	int mode = 0;

	public RecommendAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The mode is read during binding, but setting it alone does not redraw rows that are already
	 * shown.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setItems(List<RecommendItem> items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {

		RecommendViewHolder holder;

		// A new row looks up its seven child views once; recycled rows get them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tuijian, null);
			holder = new RecommendViewHolder();

			holder.line = convertView.findViewById(R.id.line);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_all);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tab = (TextView) convertView.findViewById(R.id.tv_tab);
			holder.monthRate = (TextView) convertView.findViewById(R.id.tv_yue);

			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}
		// In non-zero mode the first row hides its separator line
		if(mode == 0){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			// Visibility is set in both branches since recycled rows keep their last value; with
			// mode 1, position 0 hides its line while positions 1, 2 and onward show it.
			if(position == 0){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
		}

		RecommendItem item = items.get(position);

		MyApplication.imageLoader.displayImage(item.img, holder.image);
		holder.name.setText(item.name);
		holder.tab.setText(item.tag);
		// applyCount and monthRate are already strings, so they are shown exactly as given, with
		// no formatting here.
		holder.count.setText(item.applyCount);
		holder.monthRate.setText(item.monthRate);

		return convertView;
	}

	public class RecommendViewHolder {
		View line;
		RelativeLayout container;
		ImageView image;
		TextView name;
		TextView tab;
		TextView count;
		TextView monthRate;
	}

}
