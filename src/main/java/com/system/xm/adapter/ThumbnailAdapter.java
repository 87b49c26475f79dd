/*
 * Shows search filters as selectable thumbnails. A tap makes one filter the only selected one and
 * asks the search screens to load loans for it. Selection lives in each Filter's selected flag, so
 * it stays with the Filter objects the caller passed to setItems. A click clears every flag, sets
 * the tapped one, and calls notifyDataSetChanged so all cells rebind. It then calls loadLoans with
 * the filter id on SearchActivity.current and SearchFragment2.instance, each only when it is not
 * null.
 */
package com.system.xm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.xm.activity.SearchActivity;
import com.system.xm.fragment.SearchFragment2;
import com.system.xm.model.Filter;
import com.system.qmqb.widget.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    private LayoutInflater inflater;
    private List<Filter> items = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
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
    public void onBindViewHolder(final ThumbnailViewHolder holder, int position) {
        // Margins are set in pixels on both branches. Position 0 gets 50 on the left and 16 on the
        // right, and every other position gets 0 and 16, so a recycled holder drops an earlier
        // extra left margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        if (position == 0) {
            layoutParams.setMargins(50, 0, 16, 0);
        } else {
            layoutParams.setMargins(0, 0, 16, 0);
        }
        holder.thumbnail.setLayoutParams(layoutParams);
        final Filter filter = items.get(position);
        // The selected or unselected look is applied only in onLoadingComplete, so it appears
        // after the image has loaded. A failed or cancelled load leaves the thumbnail's look as it
        // was.
        if (filter.selected) {
            MyApplication.imageLoader.displayImage(filter.img, holder.thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // This refers to the holder captured from this bind rather than the view
                    // argument, which is why the holder parameter is final.
                    holder.thumbnail.showSelected();
                }
            });
        } else {
            MyApplication.imageLoader.displayImage(filter.img, holder.thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.thumbnail.showUnselected();
                }
            });
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag before setting the tapped one leaves exactly one filter
                // selected after a tap, even if the list arrived with several set.
                for (Filter other : items) {
                    other.selected = false;
                }
                filter.selected = true;
                // Rebinding everything makes each cell reload its image and reapply the look that
                // matches its new flag.
                notifyDataSetChanged();
                // Either screen may be absent. Each non-null one is asked to load loans for the
                // tapped filter's id, so both reload when both exist.
                if (SearchActivity.current != null) {
                    SearchActivity.current.loadLoans(filter.id);
                }
                if (SearchFragment2.instance != null) {
                    SearchFragment2.instance.loadLoans(filter.id);
                }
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
