/*
 * Shows a list of FastBean images, one ImageView per row. Each image is loaded through the shared
 * application image loader with the application's display options. setBeans swaps in a whole new
 * list and redraws.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.bean.FastBean;

import java.util.ArrayList;
import java.util.List;

public class FastAdapter extends BaseAdapter{

    /**
     * Starts empty, so getCount returns 0 until setBeans is called.
     */
    private List<FastBean> beans = new ArrayList<FastBean>();
    private Context context;
    private LayoutInflater inflater;

    public FastAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself and tells the list view to rebind every row from it.
     */
    public void setBeans(List<FastBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null){
            // The row's single ImageView is looked up once and kept in the holder on the view's
            // tag.
            convertView = inflater.inflate(R.layout.item_fast_list,null);
            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.iv_fast);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        FastBean bean = beans.get(position);
        // Uses the shared display options, unlike the other adapters here, so placeholder and
        // caching behaviour come from MyApplication.
        MyApplication.imageLoader.displayImage(bean.img,holder.image,MyApplication.displayOptions);

        return convertView;
    }

    public class ViewHolder{
        ImageView image;
    }
}
