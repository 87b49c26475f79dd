/*
 * Lists LookBean groups. Each row shows a group's time above a nested ListView of that group's
 * dataList. Every bind gives the inner list a new LookAdapter2 and then calls
 * ListViewHelper.setListViewHeight on it. A recycled row's inner list is therefore rebuilt for the
 * group now at its position.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.qmqb.bean.LookBean;
import com.system.qmqb.util.ListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class LookAdapter extends BaseAdapter{

    /**
     * Replaced by the constructor with the caller's own list.
     */
    private List<LookBean> looks = new ArrayList<LookBean>();
    private LayoutInflater inflater;
    private Context context;

    public LookAdapter(Context context,List<LookBean> beans) {
        this.context = context;
        this.looks = beans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return looks.size();
    }

    @Override
    public Object getItem(int position) {
        return looks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // The time text and the inner list are looked up once per inflated row and kept on the
            // tag.
            convertView = inflater.inflate(R.layout.item_look,null);
            holder.time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.list = (ListView)convertView.findViewById(R.id.lv_data);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        LookBean bean = looks.get(position);
        holder.time.setText(bean.time);
        // A new inner adapter is set on every bind, because a recycled row still holds the
        // previous group's list.
        LookAdapter2 adapter = new LookAdapter2(context,bean.dataList);
        holder.list.setAdapter(adapter);
        // This is called only after the new adapter is set, so it works with the current group's
        // rows.
        ListViewHelper.setListViewHeight(holder.list);
        return convertView;
    }

    public class ViewHolder{
        TextView time;
        ListView list;
    }
}
