/*
 * Binds TuiJian items into a RecyclerView grid cell. onCreateViewHolder delegates to
 * inflateHolder, which inflates item_loan and collects its child views. onBindViewHolder casts to
 * ItemViewHolder and delegates to bindHolder, which sets the name and image, wraps long tags, and
 * picks a background from the special field. bindHolder also sets a click that opens login when
 * GloData holds no customer, and otherwise opens the web view with the item's fields and a fixed
 * page name.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.TuiJian;

import java.util.ArrayList;
import java.util.List;

public class LoanItemAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor with the caller's list, which is kept and not copied.
     */
    private List<TuiJian> items = new ArrayList<TuiJian>();
    private LayoutInflater inflater;
    Context context;

    public LoanItemAdapter(Context context, List<TuiJian> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Child views are assigned by inflateHolder, not by this constructor, so holders must come
     * from inflateHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView tag;
        LinearLayout contentLayout;
        RelativeLayout background;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the view proper layout params
        // while leaving RecyclerView to attach it.
        View view = inflater.inflate(R.layout.item_loan, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.iv_img_left);
        holder.tag = (TextView) view.findViewById(R.id.tv_tag_left);
        holder.name = (TextView) view.findViewById(R.id.tv_name_left);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_all);
        holder.background = (RelativeLayout)view.findViewById(R.id.ll_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder realHolder = (ItemViewHolder) holder;
        bindHolder(realHolder, position);
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        final TuiJian item = items.get(position);
        holder.name.setText(item.name);
        MyApplication.imageLoader.displayImage(item.img, holder.image);
        // Tags longer than 8 characters are wrapped onto a second line
        if(item.tag != null && item.tag.length() >8){
            // For a 10-character tag the first 8 characters stay on line one and the remaining 2
            // go after the newline.
            String wrapped = item.tag.substring(0, 8) + "\n";
            wrapped += item.tag.substring(8,item.tag.length());
            holder.tag.setText(wrapped);
        }else{
            holder.tag.setText(item.tag);
        }
        // Values 0, 1 and 2 pick plain, hot and new backgrounds; any other value leaves whatever
        // background the view already had.
        switch(item.special){
            case 0:
                holder.background.setBackgroundResource(R.drawable.bai);
                break;
            case 1:
                holder.background.setBackgroundResource(R.drawable.hot);
                break;
            case 2:
                holder.background.setBackgroundResource(R.drawable.new1);
                break;
        }

        // The item is captured as final, so the click always uses the item bound here.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GloData.getCustomerDTO() == null){
                    Intent intent = new Intent(context,LoginActivity.class);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context,WebViewActivity.class);
                    intent.putExtra("name",item.name);
                    intent.putExtra("url",item.url);
                    intent.putExtra("id",item.id);
                    // flag is sent as a string by appending "".
                    intent.putExtra("flag",item.flag + "");
                    intent.putExtra("fromCategoryId",item.currentCategoryId);
                    intent.putExtra("fromTagId",item.currentTagId);
                    // The fixed source page name marks these opens as coming from the loan
                    // recommendation grid.
                    intent.putExtra("fromPageName", "贷款推荐");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
