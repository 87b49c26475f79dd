/*
 * Turns RecommendCard objects into rows showing image, name, tag, apply count and monthly rate.
 * setItems swaps in a list and refreshes the view. lineMode controls the divider above each row:
 * with 0 every row shows it, and with any other value the first row hides it. setLineMode does not
 * refresh the view by itself.
 */
package com.system.xmqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xmqb.bean.RecommendCard;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {


    /**
     * Starts empty so getCount returns 0 until setItems is called.
     */
    private List<RecommendCard> items = new ArrayList<RecommendCard>();
    public Context context;
    public LayoutInflater inflater;
    /**
     * 0 is the default; every nonzero value behaves the same.
     */
    int lineMode = 0;

    public RecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged, so set the mode before setItems, or refresh the view
     * afterwards, for visible rows to change.
     */
    public void setLineMode(int mode) {
        this.lineMode = mode;
    }

    public void setItems(List<RecommendCard> items) {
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
        ViewHolder viewHolder = null;
        // A null convertView means a new row: inflate item_tuijian and cache its child views in a
        // holder stored as the view's tag.
        if(convertView == null ) {
            convertView = inflater.inflate(R.layout.item_tuijian, null);
            viewHolder = new ViewHolder();
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tab = (TextView) convertView.findViewById(R.id.tv_tab);
            viewHolder.monthRate = (TextView) convertView.findViewById(R.id.tv_yue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // In line mode other than 0, the first item has no divider line
        if(lineMode == 0) {
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            // Both branches set the visibility because rows are recycled. A view that held
            // position 0 with its line GONE may be reused for position 5 and must show the line
            // again.
            if(position == 0)
                viewHolder.line.setVisibility(View.GONE);
            else
                viewHolder.line.setVisibility(View.VISIBLE);
        }


        // The position indexes the list set by setItems, so it stays valid only while getCount
        // reflects that same list.
        RecommendCard item = items.get(position);

        MyApplication.imageLoader.displayImage(item.img, viewHolder.image);
        viewHolder.name.setText(item.name);
        viewHolder.tab.setText(item.tag);
        // applyCount goes into the count view as text.
        viewHolder.count.setText(item.applyCount);
        viewHolder.monthRate.setText(item.monthRate);

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    public class ViewHolder {
        View line;
        RelativeLayout container;
        ImageView image;
        TextView name;
        TextView count;
        TextView tab;
        TextView monthRate;
    }

}
