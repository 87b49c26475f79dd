package com.system.xmqb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.qmqb.bean.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for message rows with two display modes chosen by setMode.
 */
public class MessageAdapter extends BaseAdapter {


    List<Action> items = new ArrayList<Action>();
    public Context context;
    public LayoutInflater inflater;
    private int mode = 0;

    private Handler handler = new Handler();

    public MessageAdapter(Context context, List<Action> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }


    /**
     * 0 shows the time; any other value shows the state and the time span. The view is not
     * refreshed here, so call notifyDataSetChanged after changing the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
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
        if(convertView == null ) {
            convertView = inflater.inflate(R.layout.item_msg, null);
            viewHolder = new ViewHolder();
            viewHolder.state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Action item = items.get(position);

        MyApplication.imageLoader.displayImage(item.img, viewHolder.image,MyApplication.longLoadOptions);

        if(mode == 0) {
            viewHolder.state.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(item.createTime);
        } else {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.state.setVisibility(View.VISIBLE);
            // With a null state, the state is hidden: a recycled row keeps no earlier text or color.
            if(item.statusText != null) {

                // The match is exact: "未开始" uses the status color, "进行中" uses red, and any other
                // state uses grey.
                if(item.statusText.equals("未开始")) {
                    viewHolder.state.setTextColor(context.getResources().getColor(R.color.status));
                } else if(item.statusText.equals("进行中")) {
                    viewHolder.state.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    viewHolder.state.setTextColor(context.getResources().getColor(R.color.grey_status));
                }

                viewHolder.state.setText(item.statusText);
            } else {
                viewHolder.state.setVisibility(View.GONE);
            }
            viewHolder.time.setText("活动时间:" + item.startTime + "——" + item.endTime);
        }

        // Highlight the first word of the name in red
        if(item.title.contains(" ")) {
            // The text before the first space turns red. For "Spring sale", the span is 0..6 and
            // covers "Spring". With a leading space, words[0] is empty and nothing turns red.
            String[] words=item.title.split(" ");
            SpannableStringBuilder style=new SpannableStringBuilder(item.title);
            style.setSpan(new ForegroundColorSpan(Color.RED),0,words[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.name.setText(style);
        } else {
            // Plain setText here clears any span left on a recycled row.
            viewHolder.name.setText(item.title);
        }


        return convertView;
    }

    public class ViewHolder {
        TextView state;
        TextView name;
        TextView time;
        ImageView image;
    }

}
