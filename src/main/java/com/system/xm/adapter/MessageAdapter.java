/*
 * Binds Action records to recycled rows of the item_msg layout, caching child views in a holder
 * stored as each row's tag. Each bind loads the item's image through the shared application image
 * loader, fills time or status according to mode, and colors the title's first space-separated
 * word red.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.qmqb.bean.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Action rows. Mode 0 shows each row's time; any other mode shows its status and its time span.
 */
public class MessageAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	private int mode = 0;
	private Handler handler = new Handler();
	List<Action> items = new ArrayList<Action>();

	/**
	 * Keeps the caller's list itself, not a copy, so edits to it show once notifyDataSetChanged is
	 * called on this adapter.
	 */
	public MessageAdapter(Context context, List<Action> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not redraw anything; rows already on screen keep the old mode until they are rebound.
	 */
	public void setMode(int mode) {
		this.mode = mode;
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
		// The position doubles as the id, so ids follow list order and shift when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageViewHolder holder;

		// With no recycled row, the layout is inflated and its four child views are looked up
		// once; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg, null);
			holder = new MessageViewHolder();

			holder.status = (TextView) convertView.findViewById(R.id.tv_state);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_img);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		Action item = items.get(position);

		MyApplication.imageLoader.displayImage(item.img, holder.image,MyApplication.longLoadOptions);

		// Both visibilities are set on every bind because a recycled row may still carry state
		// from the other mode.
		if(mode == 0){
			holder.status.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(item.createTime);
		}else{
			holder.time.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.VISIBLE);
			if(item.statusText!=null)
			{
				// The two known status strings each get their own color, and any other non-null
				// status gets the grey one.
				if (item.statusText.equals("未开始")) {
					holder.status.setTextColor(context.getResources().getColor(R.color.status));
				}else if(item.statusText.equals("进行中")){
					holder.status.setTextColor(context.getResources().getColor(R.color.red));
				}else{
					holder.status.setTextColor(context.getResources().getColor(R.color.grey_status));
				}
				holder.status.setText(item.statusText);
			}else{
				holder.status.setVisibility(View.GONE);
			}

			holder.time.setText("活动时间:"+item.startTime+"——"+item.endTime);
		}

		// Highlight the first word of the name in red
		if (item.title.contains(" ")) {
			// For title "Hot Deal", words[0] is "Hot", so characters 0 to 3 turn red; title is
			// read without a null check, so every Action shown here needs a non-null title.
			String[] words = item.title.split(" ");

			SpannableStringBuilder style = new SpannableStringBuilder(item.title);
			style.setSpan(new ForegroundColorSpan(Color.RED), 0, words[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.name.setText(style);
		}else{
			holder.name.setText(item.title);
		}

		return convertView;
	}

	public class MessageViewHolder {

		ImageView image;
		TextView name;
		TextView time;
		TextView status;
	}

}
