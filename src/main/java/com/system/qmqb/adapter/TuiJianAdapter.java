/*
 * Lists TuiJian entries in item_tuijian rows and stays empty until setItems supplies a list and
 * refreshes the view. Each bind reuses a recycled row's TuiJianViewHolder when one is offered. It
 * then sets the line view's visibility from mode and position, loads the image, and fills the
 * name, tag, apply count and monthly rate. The mode field, set through setMode, affects only that
 * line view.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.bean.TuiJian;

import java.util.ArrayList;
import java.util.List;

public class TuiJianAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    int mode = 0;
    private List<TuiJian> items = new ArrayList<>();

    public TuiJianAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setMode(int mode) {
        // This does not refresh the list. Call it before setItems, or follow it with
        // notifyDataSetChanged, for the change to show.
        this.mode = mode;
    }

    public void setItems(List<TuiJian> items) {
        // Keeps the given list by reference and redraws. A null list makes getCount throw at the
        // next layout.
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

        TuiJianViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tuijian, null);
            holder = new TuiJianViewHolder();
            holder.lineView = convertView.findViewById(R.id.line);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tabView = (TextView) convertView.findViewById(R.id.tv_tab);
            holder.rateView = (TextView) convertView.findViewById(R.id.tv_yue);
            convertView.setTag(holder);
        } else {
            holder = (TuiJianViewHolder) convertView.getTag();
        }

        // Mode 0 shows the line on every row. Any other mode hides it only at position 0, so
        // positions 0, 1 and 2 give GONE, VISIBLE and VISIBLE. Each branch sets visibility
        // explicitly so a recycled row does not keep a stale state.
        if (mode == 0) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            if (position == 0) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }


        TuiJian tuiJian = items.get(position);

        MyApplication.imageLoader.displayImage(tuiJian.img, holder.imageView);


        holder.nameView.setText(tuiJian.name);
        holder.tabView.setText(tuiJian.tag);
        // countView shows applyCount and rateView shows monthRate; both are Strings and are shown
        // exactly as stored.
        holder.countView.setText(tuiJian.applyCount);
        holder.rateView.setText(tuiJian.monthRate);


        return convertView;
    }

    public class TuiJianViewHolder {

        View lineView;
        RelativeLayout rootLayout;
        ImageView imageView;
        TextView nameView;
        TextView tabView;
        TextView countView;
        TextView rateView;
    }
}
