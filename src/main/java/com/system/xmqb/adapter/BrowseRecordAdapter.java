/*
 * Turns a list of RecommendCard objects into list rows. Each inflated row is reused through a
 * ViewHolder stored in the view's tag. getView fills in the image, name, tag, amount and monthly
 * rate, then sets a click listener on the action area that checks the shared login state in
 * AppData. With no customer the listener opens LoginActivity; otherwise it opens WebViewActivity
 * with the card's fields as extras. The constructor stores the caller's list by reference, so
 * later changes to it show only after notifyDataSetChanged.
 */
package com.system.xmqb.adapter;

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
import com.system.xmqb.activity.LoginActivity;
import com.system.xmqb.activity.WebViewActivity;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.RecommendCard;
import com.system.qmqb.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class BrowseRecordAdapter extends BaseAdapter {


    /**
     * The constructor replaces this empty list with its argument, so a null argument makes
     * getCount throw.
     */
    private List<RecommendCard> items = new ArrayList<RecommendCard>();
    /**
     * Used to inflate rows and also by the click listener to start LoginActivity or
     * WebViewActivity.
     */
    private Context context;
    private LayoutInflater inflater;

    public BrowseRecordAdapter(Context context , List<RecommendCard> items ) {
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
        // The id is just the position, so it does not follow a card when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once. Otherwise the cached holder skips the findViewById
        // calls.
        if(convertView == null ) {
            viewHolder = new ViewHolder();

            // With a null parent, the layout_ attributes on the root of item_look_list are not
            // applied.
            convertView = inflater.inflate(R.layout.item_look_list, null);

            viewHolder.image = (XCRoundRectImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tab = (TextView) convertView.findViewById(R.id.tv_tab);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            viewHolder.monthRate = (TextView) convertView.findViewById(R.id.tv_monthRate);
            viewHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the anonymous listener can read it. Each bind installs a new listener, so a
        // recycled row opens the card now at its position, not the card it showed before.
        final RecommendCard item = items.get(position);

        MyApplication.imageLoader.displayImage(item.img, viewHolder.image);
        viewHolder.name.setText(item.name);
        viewHolder.tab.setText(item.tag);
        viewHolder.amount.setText(item.amount);
        viewHolder.monthRate.setText(item.monthRate);
        viewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in: go to the login screen first
                if (AppData.getCustomer() == null){
                    Intent intent = new Intent(context,LoginActivity.class);
                    context.startActivity(intent);
                }else {
                    // The extras carry the card's data, a fixed type of 1 and the constant page
                    // name, so the web page can tell it was opened from this list.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("name",item.name);
                    intent.putExtra("url",item.url);
                    intent.putExtra("id",item.id);
                    intent.putExtra("type", 1);
                    // Concatenating with an empty string sends flag as a String, so a flag of 1
                    // arrives as "1" and must be read with getStringExtra.
                    intent.putExtra("flag",""+item.flag);
                    intent.putExtra("fromCategoryId",item.currentCategoryId);
                    intent.putExtra("fromTagId",item.currentTagId);
                    intent.putExtra("fromPageName","浏览记录");
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without looking them up again.
     */
    public class ViewHolder {
        XCRoundRectImageView image;
        TextView name;
        TextView tab;
        TextView amount;
        TextView monthRate;
        LinearLayout actionLayout;
    }

}
