/*
 * Lists recommended TuiJian items in the item_hot layout, showing each item's image, name, tag and
 * apply count. Views are recycled through a holder on each view's tag. setItems replaces the whole
 * list and redraws. The rows have no click handling here, so any row tap must be handled by the
 * owning list view.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.bean.TuiJian;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends BaseAdapter{

    /**
     * Starts empty so the list shows no rows before setItems is called.
     */
    private List<TuiJian> items = new ArrayList<TuiJian>();
    public Context context;
    public LayoutInflater inflater;

    public HotAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list itself, not a copy, and asks the list view to rebind all rows.
     */
    public void setItems(List<TuiJian> items) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Only item_hot's image, name, tag and count views are looked up; its other children are
        // left as the layout defines them.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_hot,null);
            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.iv_img);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tag = (TextView)convertView.findViewById(R.id.tv_tab);
            holder.count = (TextView)convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Every text field is set on every bind, so a recycled view never shows the previous
        // item's text.
        final TuiJian item = items.get(position);
        MyApplication.imageLoader.displayImage(item.img,holder.image);
        holder.name.setText(item.name);
        holder.tag.setText(item.tag);
        // applyCount is passed to setText as it is.
        holder.count.setText(item.applyCount);

        return convertView;
    }

    public class ViewHolder{
        ImageView image;
        TextView name;
        TextView tag;
        TextView count;
    }
}
