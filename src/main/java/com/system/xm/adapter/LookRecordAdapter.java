/*
 * Lists browsing-history groups. Each row shows the group's title in its time text and a nested
 * ListView of that group's entries through LookRecordItemAdapter. The group list is fixed at
 * construction. Each getView builds a new inner adapter and then calls
 * ListViewHelper.setListViewHeight on the inner list, in that order.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xm.model.TagGroup;
import com.system.qmqb.util.ListViewHelper;

import java.util.ArrayList;
import java.util.List;

public class LookRecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TagGroup> items = new ArrayList<>();

    public LookRecordAdapter(Context context, List<TagGroup> items) {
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
            convertView = inflater.inflate(R.layout.item_look, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.listView = (ListView) convertView.findViewById(R.id.lv_data);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TagGroup tagGroup = items.get(position);
        holder.timeText.setText(tagGroup.title);
        // A new inner adapter per bind keeps a recycled row from showing the previous group's
        // entries.
        LookRecordItemAdapter adapter = new LookRecordItemAdapter(context, tagGroup.items);
        holder.listView.setAdapter(adapter);
        // This runs after setAdapter, so the helper receives the inner list already holding this
        // group's entries.
        ListViewHelper.setListViewHeight(holder.listView);
        return convertView;
    }

    public class ViewHolder {
        TextView timeText;
        ListView listView;
    }
}
