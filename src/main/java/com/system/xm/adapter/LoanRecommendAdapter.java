/*
 * Shows a list of category groups. Each row is the group's title above a two-column grid of that
 * group's loans, rendered by LoanListAdapter. Groups arrive through setItems. Every getView call
 * builds a new grid layout manager and a new LoanListAdapter for the row, so a recycled row never
 * keeps the previous group's grid.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xm.model.CategoryGroup;

import java.util.ArrayList;
import java.util.List;

public class LoanRecommendAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    private List<CategoryGroup> items = new ArrayList<>();

    public LoanRecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list reference and redraws. A null list would fail in getCount.
     */
    public void setItems(List<CategoryGroup> items) {
        this.items = items;
        this.notifyDataSetChanged();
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
            convertView = inflater.inflate(R.layout.item_loan_tuijian, null);
            holder = new ViewHolder();
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.lv_data);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryGroup categoryGroup = items.get(position);
        // The column count is fixed at 2, so a group of 5 loans fills three grid rows, with the
        // last one half empty.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        holder.recyclerView.setLayoutManager(layoutManager);
        LoanListAdapter adapter = new LoanListAdapter(context, categoryGroup.items);
        holder.recyclerView.setAdapter(adapter);
        // The title colour is reapplied on every bind from the select_color resource.
        holder.nameText.setTextColor(context.getResources().getColor(R.color.select_color));
        holder.nameText.setText(categoryGroup.title);
        return convertView;
    }

    public class ViewHolder {
        RecyclerView recyclerView;
        TextView nameText;
    }
}
