/*
 * Lists LoanList groups. Each row shows a group name above a two-column grid of that group's
 * dataList items. On every bind, getView gives the row's RecyclerView a new GridLayoutManager and
 * a new LoanItemAdapter for the current group, so recycled rows always show the group now at their
 * position. setLoans replaces the groups and redraws.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.bean.LoanList;

import java.util.ArrayList;
import java.util.List;

public class LoanAdapter extends BaseAdapter{

    /**
     * Starts empty and is replaced as a whole by setLoans.
     */
    private List<com.system.qmqb.bean.LoanList> loans = new ArrayList<LoanList>();
    public Context context;
    public LayoutInflater inflater;

    public LoanAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setLoans(List<LoanList> loans) {
        this.loans = loans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return loans.size();
    }

    @Override
    public Object getItem(int position) {
        return loans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // The nested grid and the name text are looked up once per inflated row and kept on the
        // tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_loan_tuijian,null);
            holder = new ViewHolder();
            holder.list = (RecyclerView)convertView.findViewById(R.id.lv_data);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final LoanList loan = loans.get(position);

        // A new two-column manager and adapter are set on each bind, because a recycled row's grid
        // still holds the previous group's items.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        holder.list.setLayoutManager(layoutManager);
        // The group's dataList goes to LoanItemAdapter, which handles item clicks and backgrounds.
        LoanItemAdapter adapter = new LoanItemAdapter(context, loan.dataList);
        holder.list.setAdapter(adapter);
        // The name colour is set on every bind from the select_color resource.
        holder.name.setTextColor(context.getResources().getColor(R.color.select_color));
        holder.name.setText(loan.name);

        return convertView;
    }

    public class ViewHolder{
        RecyclerView list;
        TextView name;
    }
}
