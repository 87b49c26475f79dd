/*
 * Binds loan recommendations into RecyclerView cells that show a name, an image, a tag and a badge
 * background, and turns a tap into either the login screen or a web page for that loan. The list
 * is given once in the constructor and kept as the same reference. onCreateViewHolder looks up the
 * cell's views once, and onBindViewHolder fills them and replaces the click listener on every
 * bind. AppState.getCustomer() decides between login and the page at tap time, not at bind time.
 */
package com.system.xm.adapter;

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

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.activity.LoginActivity;
import com.system.xm.activity.WebViewActivity;
import com.system.xm.model.AppState;
import com.system.xm.model.RecommendItem;

import java.util.ArrayList;
import java.util.List;

public class LoanListAdapter extends RecyclerView.Adapter<LoanListAdapter.LoanViewHolder> {
    Context context;
    private LayoutInflater inflater;
    private List<RecommendItem> items = new ArrayList<>();

    public LoanListAdapter(Context context, List<RecommendItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the cell layout params from the
        // RecyclerView and leaves attaching it to the RecyclerView.
        View itemView = inflater.inflate(R.layout.item_loan, parent, false);
        LoanViewHolder holder = new LoanViewHolder(itemView);
        holder.image = (ImageView) itemView.findViewById(R.id.iv_img_left);
        holder.tagText = (TextView) itemView.findViewById(R.id.tv_tag_left);
        holder.nameText = (TextView) itemView.findViewById(R.id.tv_name_left);
        holder.container = (LinearLayout) itemView.findViewById(R.id.ll_all);
        holder.background = (RelativeLayout) itemView.findViewById(R.id.ll_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(LoanViewHolder holder, int position) {
        final RecommendItem item = items.get(position);
        holder.nameText.setText(item.name);
        MyApplication.imageLoader.displayImage(item.img, holder.image);
        // Tags over eight characters are broken after the eighth one. A 12-character tag becomes
        // its first 8 characters, a newline, then the last 4. A tag of exactly 8 stays on one
        // line, and a null tag goes to the else branch unsplit.
        if (item.tag != null && item.tag.length() > 8) {
            String text = item.tag.substring(0, 8) + "\n";
            text = text + item.tag.substring(8, item.tag.length());
            holder.tagText.setText(text);
        } else {
            holder.tagText.setText(item.tag);
        }
        // Special values 1 and 2 get their badge; 0 and any other value get the plain background,
        // so a recycled holder keeps no earlier badge.
        switch (item.special) {
            case 0:
            default:
                holder.background.setBackgroundResource(R.drawable.bai);
                break;
            case 1:
                holder.background.setBackgroundResource(R.drawable.hot);
                break;
            case 2:
                holder.background.setBackgroundResource(R.drawable.new1);
                break;
        }
        // A fresh listener on each bind captures this position's item, so a recycled cell never
        // opens the loan it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppState.getCustomer() == null) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("name", item.name);
                    intent.putExtra("url", item.url);
                    intent.putExtra("id", item.id);
                    // The flag is sent as a string by concatenating it with an empty string. The
                    // last extra is a fixed label naming the page the tap came from.
                    intent.putExtra("flag", "" + item.flag);
                    intent.putExtra("fromCategoryId", item.currentCategoryId);
                    intent.putExtra("fromTagId", item.currentTagId);
                    intent.putExtra("fromPageName", "贷款推荐");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LoanViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText, tagText;
        LinearLayout container;
        RelativeLayout background;

        public LoanViewHolder(View itemView) {
            super(itemView);
        }
    }
}
