/*
 * Feeds a pinned-section list from one flat list of CardBean rows, where each row's type field
 * picks one of three layouts: 0 for a section title, 1 for a card row and 2 for a hot row. getView
 * inflates a layout and saves its child views in a holder on the view's tag the first time, and
 * takes that holder back from recycled views. It then binds the row's text and image. It shows a
 * bottom spacer only when the next row is a title. It also sets a click listener. The listener
 * opens the login screen when GloData holds no customer, and otherwise opens the web view with the
 * row's fields as extras.
 */
package com.system.qmqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.system.xmqb.MyApplication;
import com.system.qmqb.R;
import com.system.qmqb.activity.LoginActivity;
import com.system.qmqb.activity.WebViewActivity;
import com.system.qmqb.bean.CardBean;
import com.system.qmqb.bean.GloData;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

    /**
     * Replaced by the constructor with the caller's own list, not a copy, so the caller and this
     * adapter share one list.
     */
    private List<CardBean> cards = new ArrayList<CardBean>();
    private LayoutInflater inflater;
    private Context context;

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Type 0 rows, the section titles, are the ones the pinned-section list keeps stuck to the
        // top while the rows under them scroll.
        if(viewType == 0){
            return true;
        }
        return false;
    }

    public CardAdapter(Context context,List<CardBean> beans) {
        this.context = context;
        this.cards = beans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        System.out.println("mList.size()" + cards.size());
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow positions and shift when rows are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type field is used directly as the view type, so it must be 0, 1 or 2 to fit
        // the count of 3 given by getViewTypeCount.
        return cards.get(position).type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView + " type = " + viewType);
        CardHolder cardHolder = null;
        TitleHolder titleHolder = null;
        HotCardHolder hotHolder = null;
        // A new view gets the layout for its type, and its children are looked up once into a
        // holder stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_title, null);
                    titleHolder = new TitleHolder();
                    titleHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(titleHolder);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.item_card_title, null);
                    cardHolder = new CardHolder();
                    cardHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_all);
                    cardHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
                    cardHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                    cardHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
                    cardHolder.tab = (TextView) convertView.findViewById(R.id.tv_tab);
                    cardHolder.yue = (TextView) convertView.findViewById(R.id.tv_yue);
                    cardHolder.line = convertView.findViewById(R.id.line);
                    cardHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_all);
                    cardHolder.bottomView = convertView.findViewById(R.id.view_bottom);
                    convertView.setTag(cardHolder);
                    break;

                case 2:
                    convertView = inflater.inflate(R.layout.item_hot, null);
                    hotHolder = new HotCardHolder();
                    hotHolder.image = (ImageView)convertView.findViewById(R.id.iv_img);
                    hotHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
                    hotHolder.tab = (TextView)convertView.findViewById(R.id.tv_tab);
                    hotHolder.count = (TextView)convertView.findViewById(R.id.tv_count);
                    hotHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.rl_all);
                    hotHolder.bottomView = convertView.findViewById(R.id.view_bottom);
                    convertView.setTag(hotHolder);
                    break;
            }
        } else {
            // The list only hands back a recycled view made for the same view type, so the tag can
            // be cast to that type's holder.
            switch (viewType) {
                case 0:
                    titleHolder = (TitleHolder) convertView.getTag();
                    break;
                case 1:
                    cardHolder = (CardHolder) convertView.getTag();
                    break;
                case 2:
                    hotHolder = (HotCardHolder)convertView.getTag();
                    break;
            }
        }

        switch (viewType){
            case 0:
                titleHolder.title.setText(cards.get(position).name);
                break;

            case 1:
                // The bottom spacer is shown only when the next item starts a new section
                if (position != cards.size() - 1) {
                    // For rows [title, card, card, title], the card at position 1 hides its spacer
                    // and the card at position 2 shows it, because position 3 is a title.
                    if (cards.get(position + 1) != null && cards.get(position + 1).type == 0) {
                        cardHolder.bottomView.setVisibility(View.VISIBLE);
                    } else {
                        cardHolder.bottomView.setVisibility(View.GONE);
                    }
                } else {
                    // The last row has no next row, so its spacer is always hidden; the check
                    // above also keeps position + 1 inside the list.
                    cardHolder.bottomView.setVisibility(View.GONE);
                }
                // The image goes through the shared application loader into the recycled
                // ImageView, so a reused view is pointed at the current row's image.
                MyApplication.imageLoader.displayImage(cards.get(position).img, cardHolder.image);
                cardHolder.name.setText(cards.get(position).name);
                cardHolder.tab.setText(cards.get(position).tag);
                cardHolder.count.setText(cards.get(position).applyCount);
                cardHolder.yue.setText(cards.get(position).monthRate);
                // The listener is replaced on every bind, so a recycled view never keeps the
                // previous row's click. It reads cards at click time, using whatever row is at
                // this position then.
                cardHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no customer stored in GloData the user is sent to login instead,
                        // and none of the row's data is passed on.
                        if (GloData.getCustomerDTO() == null){
                            Intent intent = new Intent(context,LoginActivity.class);
                           context.startActivity(intent);
                        }else{
                            Intent intent = new Intent(context,WebViewActivity.class);
                            intent.putExtra("name",cards.get(position).name);
                            intent.putExtra("url",cards.get(position).url);
                            intent.putExtra("id",cards.get(position).id);
                            // Appending "" sends flag as a string extra whatever its field type
                            // is.
                            intent.putExtra("flag",cards.get(position).flag + "");
                            intent.putExtra("fromCategoryId",cards.get(position).currentCategoryId);
                            intent.putExtra("fromTagId",cards.get(position).currentTagId);
                            // Every row this adapter opens reports the same fixed source page
                            // name.
                            intent.putExtra("fromPageName","信用卡");
                            context.startActivity(intent);
                        }
                    }
                });
                break;

            case 2:
                // Hot rows bind like card rows, but they have no month-rate text and take clicks
                // on their content layout instead of a root layout.
                MyApplication.imageLoader.displayImage(cards.get(position).img, hotHolder.image);
                hotHolder.name.setText(cards.get(position).name);
                hotHolder.tab.setText(cards.get(position).tag);
                hotHolder.count.setText(cards.get(position).applyCount);
                hotHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GloData.getCustomerDTO() == null){
                            Intent intent = new Intent(context,LoginActivity.class);
                            context.startActivity(intent);
                        }else{
                            Intent intent = new Intent(context,WebViewActivity.class);
                            intent.putExtra("name",cards.get(position).name);
                            intent.putExtra("url",cards.get(position).url);
                            intent.putExtra("id",cards.get(position).id);
                            intent.putExtra("flag",cards.get(position).flag + "");
                            intent.putExtra("fromCategoryId",cards.get(position).currentCategoryId);
                            intent.putExtra("fromTagId",cards.get(position).currentTagId);
                            intent.putExtra("fromPageName","信用卡");
                            context.startActivity(intent);
                        }
                    }
                });

                // Same spacer rule as card rows: visible only when a title row follows, and hidden
                // on the last row.
                if (position != cards.size() - 1) {
                    if (cards.get(position + 1) != null && cards.get(position + 1).type == 0) {
                        hotHolder.bottomView.setVisibility(View.VISIBLE);
                    } else {
                        hotHolder.bottomView.setVisibility(View.GONE);
                    }
                } else {
                    hotHolder.bottomView.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One layout per type: title, card and hot, matching type values 0 to 2.
        return 3;
    }

    /**
     * Child views of item_card_title, found once per inflated view and reused on every bind.
     */
    class CardHolder {
        RelativeLayout rootLayout;
        ImageView image;
        TextView name;
        TextView tab;
        TextView count;
        TextView yue;
        View line;
        LinearLayout contentLayout;
        View bottomView;
    }

    /**
     * Holds the only child a title row binds, its name text.
     */
    class TitleHolder {
        TextView title;
    }

    /**
     * Child views of item_hot when it is used as a hot row inside the card list.
     */
    public class HotCardHolder{
        ImageView image;
        TextView name;
        TextView tab;
        TextView count;
        LinearLayout contentLayout;
        View bottomView;
    }
}
