/*
 * Binds a caller-supplied list of Action entries to item_msg rows for a list view. getView
 * inflates a row only when no recycled view is offered, keeps its four child views in an
 * ActionViewHolder stored as the row's tag, and then fills every child from the Action at that
 * position. The mode field, set through setMode, chooses between rows that show only the creation
 * time and rows that show a colored status plus a start-to-end range. The adapter holds the
 * caller's list itself, so later edits to that list appear once the host refreshes.
 */
package com.system.qmqb.adapter;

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

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.bean.Action;

import java.util.ArrayList;
import java.util.List;

public class ActionAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * The constructor always replaces this empty default with the caller's list, keeping that same
     * reference rather than a copy.
     */
    List<Action> actions = new ArrayList<>();
    /**
     * 0 shows only createTime; any other value shows the status and the activity time range.
     * setMode does not refresh, so set it before the list is drawn or refresh afterwards.
     */
    private int mode = 0;
    private Handler handler = new Handler();

    public ActionAdapter(Context context, List<Action> actions) {
        this.context = context;
        this.actions = actions;
        inflater = LayoutInflater.from(this.context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when entries are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ActionViewHolder holder;
        // Views are inflated and looked up only for new rows; recycled rows reuse the holder saved
        // in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msg, null);
            holder = new ActionViewHolder();
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            holder = (ActionViewHolder) convertView.getTag();
        }

        Action action = actions.get(position);

        MyApplication.imageLoader.displayImage(action.img, holder.imageView, MyApplication.displayOptions);

        // Both branches set the visibility of both views, because a recycled row may still carry
        // the other mode's state.
        if (mode == 0) {
            holder.statusView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(action.createTime);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            // A null statusText hides the status view, so a recycled row shows no old status.
            if (action.statusText != null) {
                // The status text picks the color: the first literal gets R.color.status, the
                // second gets R.color.red, and any other text gets R.color.grey_status.
                if (action.statusText.equals("未开始")) {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.status));
                } else if (action.statusText.equals("进行中")) {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.grey_status));
                }
                holder.statusView.setText(action.statusText);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            // For example, startTime "10-01" and endTime "10-07" give the fixed prefix followed by
            // 10-01——10-07.
            holder.timeView.setText("活动时间:" + action.startTime + "——" + action.endTime);
        }
        if (action.title.contains(" ")) {
            // Highlight the first word of the title in red
            String[] split = action.title.split(" ");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(action.title);
            // For the title "Gold Card", split[0] is "Gold", so the span covers 0 to 4. A title
            // that starts with a space gives an empty first piece and a zero-length span, so
            // nothing turns red.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleView.setText(spannableStringBuilder);
        } else {
            holder.titleView.setText(action.title);
        }
        return convertView;
    }

    /**
     * Holds one row's child views, so findViewById runs only once per inflated row.
     */
    public class ActionViewHolder {
        TextView statusView;
        TextView titleView;
        TextView timeView;
        ImageView imageView;
    }
}
