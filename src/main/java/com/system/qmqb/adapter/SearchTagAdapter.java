/*
 * Shows SearchTag thumbnails in a RecyclerView and keeps exactly one tag marked selected through
 * each tag's isSelect flag. Binding sets a larger left margin on the first item, loads the image,
 * and once loading completes draws the thumbnail in its selected or unselected state. A click
 * clears isSelect on every tag, sets it on the clicked one and rebinds all items. It then asks the
 * static SearchActivity.searchActivity and SearchFragment.searchFragment, whichever are non-null,
 * to load data for that tag's id.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.activity.SearchActivity;
import com.system.qmqb.bean.SearchTag;
import com.system.qmqb.fragment.SearchFragment;
import com.system.qmqb.widget.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter {

    /**
     * Empty until setTags is called; the tag objects' isSelect flags are changed in place by
     * clicks.
     */
    private List<SearchTag> tags = new ArrayList<SearchTag>();
    private LayoutInflater inflater;

    public SearchTagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        ThumbnailView thumbnail;
        public TagViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * The thumbnail's layout params are later cast to LinearLayout.LayoutParams, so its parent in
     * item_recycler must be a LinearLayout.
     */
    public TagViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recycler, parent, false);
        TagViewHolder holder = new TagViewHolder(view);
        holder.thumbnail = (ThumbnailView) view.findViewById(R.id.rl_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder realHolder = (TagViewHolder) holder;
        bindHolder(realHolder, position);
    }

    public void bindHolder(final TagViewHolder holder, int position) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        // Values are pixels. The first item gets margins (50, 0, 16, 0) and every other item (0,
        // 0, 16, 0), so the row starts 50 px in and items sit 16 px apart.
        if (position == 0) {
            layoutParams.setMargins(50, 0, 16, 0);
        } else {
            layoutParams.setMargins(0, 0, 16, 0);
        }
        // Margins are reassigned on every bind because a view that held position 0 can be recycled
        // to a later position.
        holder.thumbnail.setLayoutParams(layoutParams);

        final SearchTag tag = tags.get(position);
        // Once the image has loaded, the thumbnail is drawn in its selected or unselected state
        if (tag.isSelect){
            MyApplication.imageLoader.displayImage(tag.img, holder.thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The selected look is applied only after the bitmap arrives. If loading fails
                    // or is cancelled, neither state method is called.
                    holder.thumbnail.showSelected();
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            MyApplication.imageLoader.displayImage(tag.img, holder.thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The unselected look is also applied only on successful load, so a recycled
                    // view keeps its old state until then.
                    holder.thumbnail.showUnselected();
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting the clicked one leaves exactly one tag
                // selected, even if several were selected before.
                for (SearchTag bean: tags){
                    bean.isSelect = false;
                }
                tag.isSelect = true;
                // Rebinds every item so each thumbnail redraws in its new state.
                notifyDataSetChanged();
                // Both static references are checked on their own, so when both exist each one
                // loads the tag's id.
                if (SearchActivity.searchActivity != null) {
                    SearchActivity.searchActivity.loadData(tag.id);
                }
                if (SearchFragment.searchFragment != null) {
                    SearchFragment.searchFragment.loadData(tag.id);
                }
            }
        });
    }

    /**
     * Stores the given list itself and rebinds everything.
     */
    public void setTags(List<SearchTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
