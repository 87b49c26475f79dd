/*
 * Feeds a PinnedSectionListView with a flat list of CardBean2 rows whose type field picks the
 * look: 0 is a section title, 1 a card row and 2 a hot row. Only titles are pinned while
 * scrolling. getView reads the type first, inflates and tags the matching holder for a new view or
 * takes it back from a recycled view's tag, then binds that holder. Card and hot rows show a
 * bottom line only when the next row starts a new section. A tap on them goes to login or to a web
 * page, chosen at tap time.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.model.AppState;
import com.system.xm.model.CardBean2;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class PinnedSectionAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<CardBean2> items = new ArrayList<>();

    public PinnedSectionAdapter(Context context, List<CardBean2> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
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
        // Three types means every row's type must be 0, 1 or 2. ListView requires each value from
        // getItemViewType to be below this count, and it recycles views per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the row data, so the list order alone decides where
        // sections start.
        int viewType = items.get(position).type;
        return viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type gets set. The other two stay null and are never
        // touched below, because each switch uses the same type.
        HotViewHolder hotHolder = null;
        TitleViewHolder titleHolder = null;
        CardViewHolder cardHolder = null;
        // The type is read through getItemViewType so that creation, reuse and binding below all
        // switch on the same value.
        int type = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView + " type = " + type);

        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_title, null);
                    titleHolder = new TitleViewHolder();
                    titleHolder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(titleHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_card_title, null);
                    cardHolder = new CardViewHolder();
                    cardHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_all);
                    cardHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
                    cardHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    cardHolder.countText = (TextView) convertView.findViewById(R.id.tv_count);
                    cardHolder.tabText = (TextView) convertView.findViewById(R.id.tv_tab);
                    cardHolder.monthRateText = (TextView) convertView.findViewById(R.id.tv_yue);
                    cardHolder.divider = convertView.findViewById(R.id.line);
                    cardHolder.linearContainer = (LinearLayout) convertView.findViewById(R.id.ll_all);
                    cardHolder.bottomLine = convertView.findViewById(R.id.view_bottom);
                    convertView.setTag(cardHolder);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.item_hot, null);
                    hotHolder = new HotViewHolder();
                    hotHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
                    hotHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    hotHolder.tabText = (TextView) convertView.findViewById(R.id.tv_tab);
                    hotHolder.countText = (TextView) convertView.findViewById(R.id.tv_count);
                    hotHolder.container = (LinearLayout) convertView.findViewById(R.id.rl_all);
                    hotHolder.bottomLine = convertView.findViewById(R.id.view_bottom);
                    convertView.setTag(hotHolder);
                    break;
            }
        } else {
            // ListView hands back only a view of the same type as this row, so the tag cast
            // matches the holder made for that type.
            switch (type) {
                case 0:
                    titleHolder = (TitleViewHolder) convertView.getTag();
                    break;
                case 1:
                    cardHolder = (CardViewHolder) convertView.getTag();
                    break;
                case 2:
                    hotHolder = (HotViewHolder) convertView.getTag();
                    break;

            }
        }

        switch (type) {
            case 0:
                titleHolder.titleText.setText(items.get(position).name);
                break;
            case 1:
                // The bottom line shows when a card is the last row of its section. For types
                // 0,1,1,0,2, the card at position 2 shows it because position 3 is a title,
                // position 1 hides it, and the final row always hides it. Checking the last
                // position first keeps get(position + 1) in range.
                if (position != items.size() - 1 && items.get(position + 1) != null && items.get(position + 1).type == 0) {
                    cardHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.bottomLine.setVisibility(View.GONE);
                }
                // Every card field is reset on each bind, so a recycled card shows nothing of its
                // earlier row.
                MyApplication.imageLoader.displayImage(items.get(position).img, cardHolder.image);
                cardHolder.nameText.setText(items.get(position).name);
                cardHolder.tabText.setText(items.get(position).tag);
                cardHolder.countText.setText(items.get(position).applyCount);
                cardHolder.monthRateText.setText(items.get(position).monthRate);
                // The listener captures the position and reads items.get(position) when tapped, so
                // it uses whatever row sits at that index at tap time.
                cardHolder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppState.getCustomer() == null) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(loginIntent);
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("name", items.get(position).name);
                            intent.putExtra("url", items.get(position).url);
                            intent.putExtra("id", items.get(position).id);
                            // flag is filled from the row's state field, turned into a string.
                            // fromPageName is a fixed label for this screen.
                            intent.putExtra("flag", "" + items.get(position).state);
                            intent.putExtra("fromCategoryId", items.get(position).currentCategoryId);
                            intent.putExtra("fromTagId", items.get(position).currentTagId);
                            intent.putExtra("fromPageName", "信用卡");
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case 2:
                // Hot rows bind like card rows minus the monthly rate, with the same tap handling
                // and the same section-end bottom-line rule.
                MyApplication.imageLoader.displayImage(items.get(position).img, hotHolder.image);
                hotHolder.nameText.setText(items.get(position).name);
                hotHolder.tabText.setText(items.get(position).tag);
                hotHolder.countText.setText(items.get(position).applyCount);
                hotHolder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppState.getCustomer() == null) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(loginIntent);
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("name", items.get(position).name);
                            intent.putExtra("url", items.get(position).url);
                            intent.putExtra("id", items.get(position).id);
                            intent.putExtra("flag", "" + items.get(position).state);
                            intent.putExtra("fromCategoryId", items.get(position).currentCategoryId);
                            intent.putExtra("fromTagId", items.get(position).currentTagId);
                            intent.putExtra("fromPageName", "信用卡");
                            context.startActivity(intent);
                        }

                    }
                });
                if (position != items.size() - 1 && items.get(position + 1) != null && items.get(position + 1).type == 0) {
                    hotHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    hotHolder.bottomLine.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    // 标题
    class TitleViewHolder {
        TextView titleText;
    }

    //信用卡标题
    class CardViewHolder {
        View bottomLine;
        ImageView image;
        TextView nameText, countText, tabText, monthRateText;
        View divider;
        RelativeLayout container;
        LinearLayout linearContainer;
    }

    //热门
    public class HotViewHolder {
        ImageView image;
        TextView nameText, tabText, countText;
        LinearLayout container;
        View bottomLine;
    }
}
