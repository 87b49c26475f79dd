/*
 * Renders browsing-history entries as rows with a rounded image, name, tag, amount and monthly
 * rate. A tap on the row's action area opens the login screen or the entry's web page. The list is
 * taken once in the constructor. getView builds a holder the first time a row view is inflated,
 * takes it back from the view tag afterwards, then refills every field and replaces the click
 * listener. The customer check runs at tap time, so logging in between bind and tap changes what
 * the tap does.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.model.AppState;
import com.system.xm.model.RecommendItem;
import com.system.qmqb.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class LookRecordItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<RecommendItem> items = new ArrayList<>();

    public LookRecordItemAdapter(Context context, List<RecommendItem> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_look_list, null);
            holder.image = (XCRoundRectImageView) convertView.findViewById(R.id.iv_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tabText = (TextView) convertView.findViewById(R.id.tv_tab);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.monthRateText = (TextView) convertView.findViewById(R.id.tv_monthRate);
            holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, so no text or image from the recycled row's
        // earlier entry survives.
        final RecommendItem item = items.get(position);
        MyApplication.imageLoader.displayImage(item.img, holder.image);
        holder.nameText.setText(item.name);
        holder.tabText.setText(item.tag);
        holder.amountText.setText(item.amount);
        holder.monthRateText.setText(item.monthRate);
        // The listener holds this bind's final item, and setting it again on each call replaces
        // the one left by the row's earlier entry.
        holder.actionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppState.getCustomer() == null) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("name", item.name);
                    intent.putExtra("url", item.url);
                    intent.putExtra("id", item.id);
                    // This int extra of 1 is sent here but not by LoanListAdapter's taps, which
                    // otherwise pass the same extras. fromPageName carries a fixed label for this
                    // screen.
                    intent.putExtra("type", 1);
                    intent.putExtra("flag", "" + item.flag);
                    intent.putExtra("fromCategoryId", item.currentCategoryId);
                    intent.putExtra("fromTagId", item.currentTagId);
                    intent.putExtra("fromPageName", "浏览记录");
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        XCRoundRectImageView image;
        TextView nameText, tabText, amountText, monthRateText;
        LinearLayout actionLayout;
    }
}
