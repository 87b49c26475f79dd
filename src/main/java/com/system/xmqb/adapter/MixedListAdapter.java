/*
 * Drives a PinnedSectionListView with three row kinds, chosen by each CardBean2's type. Type 0 is
 * a section title and the only kind that gets pinned, type 1 is a card row that also shows
 * monthRate, and type 2 is a hot row. getView inflates a row and tags it with a holder of the
 * matching kind on first use, gets that holder back on reuse, then fills it. Card and hot rows
 * show a bottom divider only when the next item is a title. Tapping either kind opens
 * LoginActivity when no customer is logged in, and WebViewActivity otherwise. Items come in
 * through the constructor and are kept by reference.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.CardBean2;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class MixedListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private LayoutInflater inflater;

	private List<CardBean2> items = new ArrayList<CardBean2>();

	private Context context;

	public MixedListAdapter(Context context, List<CardBean2> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only title rows (type 0) stay pinned at the top while scrolling.
		return viewType == 0;
	}

	@Override
	public int getCount() {
		System.out.println("mList.size()" + items.size());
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
	public int getViewTypeCount() {
		// Every item's type must be 0, 1 or 2, because ListView requires getItemViewType to return
		// a value below this count.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Since the type comes from the item, ListView hands getView only a recycled view of the
		// same type, so the holder casts below match.
		return items.get(position).type;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		System.out.println("getView " + position + " " + view + " type = " + type);

		TitleHolder titleHolder = null;
		CardHolder cardHolder = null;
		HotHolder hotHolder = null;

		// On first use each type inflates its own layout and stores its holder as the tag; only
		// the holder for the current type is non-null afterwards.
		if (view == null) {
			switch (type) {
			case 0:
				view = inflater.inflate(R.layout.item_title, null);
				titleHolder = new TitleHolder();
				titleHolder.title = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(titleHolder);
				break;

			case 1:
				view = inflater.inflate(R.layout.item_card_title, null);
				cardHolder = new CardHolder();
				cardHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
				cardHolder.image = (ImageView) view.findViewById(R.id.iv_img);
				cardHolder.name = (TextView) view.findViewById(R.id.tv_name);
				cardHolder.count = (TextView) view.findViewById(R.id.tv_count);
				cardHolder.tab = (TextView) view.findViewById(R.id.tv_tab);
				cardHolder.yue = (TextView) view.findViewById(R.id.tv_yue);

				cardHolder.line = view.findViewById(R.id.line);
				cardHolder.titleRow = (LinearLayout) view.findViewById(R.id.ll_all);
				cardHolder.bottomView = view.findViewById(R.id.view_bottom);
				view.setTag(cardHolder);
				break;

			case 2:
				view = inflater.inflate(R.layout.item_hot, null);
				hotHolder = new HotHolder();
				hotHolder.image = (ImageView) view.findViewById(R.id.iv_img);
				hotHolder.name = (TextView) view.findViewById(R.id.tv_name);
				hotHolder.tab = (TextView) view.findViewById(R.id.tv_tab);
				hotHolder.count = (TextView) view.findViewById(R.id.tv_count);
				hotHolder.rootLayout = (LinearLayout) view.findViewById(R.id.rl_all);
				hotHolder.bottomView = view.findViewById(R.id.view_bottom);
				view.setTag(hotHolder);
				break;
			}
		} else {
			// These casts hold because ListView recycles views per type, as given by
			// getItemViewType.
			switch (type) {
			case 0:
				titleHolder = (TitleHolder) view.getTag();
				break;
			case 1:
				cardHolder = (CardHolder) view.getTag();
				break;
			case 2:
				hotHolder = (HotHolder) view.getTag();
				break;
			}
		}

		switch (type) {
		case 0:
			titleHolder.title.setText(items.get(position).name);
			break;
		case 1:
			// the bottom divider shows only when the next row starts a new section
			if(position != items.size() - 1){
				// Example: for types 0,1,1,0,2 the card at index 2 shows its divider because index
				// 3 is a title, the card at index 1 hides it, and the hot row at index 4 is last,
				// so its divider is hidden.
				if(items.get(position + 1) != null){
					if(items.get(position + 1).type == 0){
						cardHolder.bottomView.setVisibility(View.VISIBLE);			
					}else{
						cardHolder.bottomView.setVisibility(View.GONE);
					}
				}else{
					// A null next item also hides the divider.
					cardHolder.bottomView.setVisibility(View.GONE);
				}
			}else{
				cardHolder.bottomView.setVisibility(View.GONE);
			}
			// The holder's views are reset on each bind, so a reused card row drops the previous
			// item's image and texts.
			MyApplication.imageLoader.displayImage(items.get(position).img, cardHolder.image);
			cardHolder.name.setText(items.get(position).name);
			cardHolder.tab.setText(items.get(position).tag);
			cardHolder.count.setText(items.get(position).applyCount);
			cardHolder.yue.setText(items.get(position).monthRate);
			// The listener reads items.get(position) at tap time instead of capturing the item, so
			// it acts on whatever sits at that index when tapped.
			cardHolder.rootLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The login state is read at tap time, so a login made after binding takes
					// effect without a redraw.
					if (AppData.getCustomer() == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("name", items.get(position).name);
						intent.putExtra("url", items.get(position).url);
						intent.putExtra("id", items.get(position).id);
						// The level is sent under the key flag, as a String made by concatenating
						// with an empty string.
						intent.putExtra("flag", "" + items.get(position).level);
						intent.putExtra("fromCategoryId", items.get(position).currentCategoryId);
						intent.putExtra("fromTagId", items.get(position).currentTagId);
						// A fixed page label, the same one the hot rows send.
						intent.putExtra("fromPageName", "信用卡");
						context.startActivity(intent);
					}
				}
			});
			break;
		case 2:
			MyApplication.imageLoader.displayImage(items.get(position).img, hotHolder.image);
			hotHolder.name.setText(items.get(position).name);
			hotHolder.tab.setText(items.get(position).tag);
			hotHolder.count.setText(items.get(position).applyCount);
			hotHolder.rootLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (AppData.getCustomer() == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("name", items.get(position).name);
						intent.putExtra("url", items.get(position).url);
						intent.putExtra("id", items.get(position).id);
						intent.putExtra("flag", "" + items.get(position).level);
						intent.putExtra("fromCategoryId", items.get(position).currentCategoryId);
						intent.putExtra("fromTagId", items.get(position).currentTagId);
						intent.putExtra("fromPageName", "信用卡");
						context.startActivity(intent);
					}
				}
			});
			
			
			// The same divider rule as card rows: visible only when a non-null next item is a
			// title.
			if(position != items.size() - 1){
				if(items.get(position + 1) != null){
					if(items.get(position + 1).type == 0){
						hotHolder.bottomView.setVisibility(View.VISIBLE);			
					}else{
						hotHolder.bottomView.setVisibility(View.GONE);
					}
				}else{
					hotHolder.bottomView.setVisibility(View.GONE);
				}
			}else{
				hotHolder.bottomView.setVisibility(View.GONE);
			}
			
			break;

		}

		return view;
	}

	/**
	 * Holder for type-1 rows; it is created and filled only in getView's type-1 branches.
	 */
	class CardHolder {
		RelativeLayout rootLayout;
		ImageView image;
		TextView name;
		TextView count;
		TextView tab;
		TextView yue;
		View line;
		View bottomView;
		LinearLayout titleRow;
	}

	/**
	 * Holder for type-0 section titles, the rows that get pinned.
	 */
	class TitleHolder {
		TextView title;
	}

	/**
	 * Holder for type-2 rows; its bottomView follows the same next-is-title rule as CardHolder's.
	 */
	public class HotHolder {
		ImageView image;
		TextView name;
		TextView count;
		TextView tab;
		LinearLayout rootLayout;
		View bottomView;
	}

}
