/*
 * Shows TuiJian entries in item_look_list rows and reuses recycled rows through the LookViewHolder
 * kept in each row's tag. Each bind fills the image, name, tag, amount and monthly rate, and
 * attaches a click listener to the action area. On a click, a null customer in GloData opens
 * LoginActivity. Otherwise WebViewActivity opens with the entry's name, url, id, flag, category id
 * and tag id, plus a fixed page name and type 1. The constructor's list is held by reference, so
 * changes to it show after the host refreshes.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class LookAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TuiJian> items = new ArrayList<>();

    public LookAdapter2(Context context, List<TuiJian> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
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
        LookViewHolder holder;

        if (convertView == null) {
            holder = new LookViewHolder();
            convertView = inflater.inflate(R.layout.item_look_list, null);
            holder.imageView = (XCRoundRectImageView) convertView.findViewById(R.id.iv_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tabView = (TextView) convertView.findViewById(R.id.tv_tab);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.monthRateView = (TextView) convertView.findViewById(R.id.tv_monthRate);
            holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);
            convertView.setTag(holder);
        } else {
            holder = (LookViewHolder) convertView.getTag();
        }


        final TuiJian item = items.get(position);

        // Unlike ActionAdapter, this call passes no display options.
        MyApplication.imageLoader.displayImage(item.img, holder.imageView);

        holder.nameView.setText(item.name);
        holder.tabView.setText(item.tag);
        holder.amountView.setText(item.amount);
        holder.monthRateView.setText(item.monthRate);

        // Each bind replaces the previous listener. The new one captures the final item, so a
        // recycled row opens the entry it now shows and not the one it first held.
        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is checked when the row is tapped, not when it is bound, so signing in
                // after the list is drawn takes effect without a rebind.
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("name", item.name);
                    intent.putExtra("url", item.url);
                    intent.putExtra("id", item.id);
                    intent.putExtra("type", 1);
                    // flag is an int on TuiJian but is sent as a String, so 1 becomes "1"; the
                    // receiving side must read this extra as a String.
                    intent.putExtra("flag", item.flag + "");
                    intent.putExtra("fromCategoryId", item.currentCategoryId);
                    intent.putExtra("fromTagId", item.currentTagId);
                    // fromPageName is one fixed literal, the same for every row in this adapter.
                    intent.putExtra("fromPageName", "浏览记录");
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one row's six child views, including the clickable action layout.
     */
    public class LookViewHolder {
        XCRoundRectImageView imageView;
        TextView nameView;
        TextView tabView;
        TextView amountView;
        TextView monthRateView;
        LinearLayout actionLayout;
    }
}
