/*
 * Shows SearchTag thumbnails in a RecyclerView, with the same first-item margin as the search tag
 * row. A click on any thumbnail opens SearchActivity with the tapped SearchTag as the "tag" extra.
 * There is no selection state here, and images load without a completion listener. setTags
 * replaces the list and redraws.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.activity.SearchActivity;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.widget.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class TagThumbnailAdapter extends RecyclerView.Adapter {

    /**
     * Empty until setTags supplies the tags.
     */
    private List<SearchTag> tags = new ArrayList<SearchTag>();
    private LayoutInflater inflater;
    private Context context;

    public TagThumbnailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        ThumbnailView thumbnail;
        public ThumbnailHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public ThumbnailHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recycler, parent, false);
        ThumbnailHolder holder = new ThumbnailHolder(view);
        // The thumbnail's layout params are later cast to LinearLayout.LayoutParams, so its parent
        // in item_recycler must be a LinearLayout.
        holder.thumbnail = (ThumbnailView) view.findViewById(R.id.rl_bg);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbnailHolder realHolder = (ThumbnailHolder) holder;
        bindHolder(realHolder, position);
    }

    public void bindHolder(final ThumbnailHolder holder, int position) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        // Values are pixels. Position 0 gets a 50 px left margin and every other item none, and
        // all items keep 16 px on the right.
        if (position == 0) {
            layoutParams.setMargins(50, 0, 16, 0);
        } else {
            layoutParams.setMargins(0, 0, 16, 0);
        }
        // Reapplied on every bind because recycled views can move between the first and later
        // positions.
        holder.thumbnail.setLayoutParams(layoutParams);

        final SearchTag tag = tags.get(position);
        MyApplication.imageLoader.displayImage(tag.img, holder.thumbnail);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                // The whole tag object travels as the extra, which putExtra allows only when
                // SearchTag is Serializable or Parcelable.
                intent.putExtra("tag",tag);
                context.startActivity(intent);
            }
        });
    }

    public void setTags(List<SearchTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
