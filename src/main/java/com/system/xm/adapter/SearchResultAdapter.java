/*
 * Shows search filters as thumbnail images and opens SearchActivity with the tapped Filter
 * attached under the key tag. Filters arrive through setItems. onCreateViewHolder finds the
 * ThumbnailView once, and onBindViewHolder sets its margins, loads its image and replaces its
 * click listener.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.activity.SearchActivity;
import com.system.xm.model.Filter;
import com.system.qmqb.widget.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ThumbnailViewHolder> {
    private LayoutInflater inflater;
    private List<Filter> items = new ArrayList<>();
    private Context context;

    public SearchResultAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Filter> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_recycler, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(itemView);
        holder.thumbnail = (ThumbnailView) itemView.findViewById(R.id.rl_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        // The cast needs the thumbnail's parent in item_recycler to be a LinearLayout, otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        // Margins are in pixels and are set on both branches. The first item gets 50 on the left
        // and 16 on the right; the others get 0 and 16. A recycled holder that once held position
        // 0 therefore loses its extra left margin.
        if (position == 0) {
            layoutParams.setMargins(50, 0, 16, 0);
        } else {
            layoutParams.setMargins(0, 0, 16, 0);
        }
        holder.thumbnail.setLayoutParams(layoutParams);
        final Filter filter = items.get(position);
        MyApplication.imageLoader.displayImage(filter.img, holder.thumbnail);
        // The listener captures this bind's Filter, so a recycled thumbnail opens the filter it
        // shows now.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("tag", filter);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ThumbnailView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
