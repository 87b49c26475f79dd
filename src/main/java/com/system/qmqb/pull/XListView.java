/*
 * A ListView that turns a downward drag at the top into a growing header and, on release past a
 * threshold, a refresh callback. It also asks for more rows when the footer is tapped or scrolling
 * stops at the end. Touch handling and onScrollStateChanged set the refreshing and loading flags.
 * The host must call stopRefresh and stopLoadMore when its work ends, since both flags block
 * further triggers until then. The header's height is itself the drag state: zero means hidden,
 * and any positive height means a pull is in progress.
 */
package com.system.qmqb.pull;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and load-more.
 * Position 0 is always the refresh header (callers subtract 1 from clicked positions).
 * The footer ("加载更多") is shown while load-more is enabled; a tap on it, or scrolling to
 * the end of the list, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks come from touch, click or scroll events on the UI thread, and each one starts work
     * that must end in the matching stop method.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_MORE = "加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    private IXListViewListener listener;
    private TextView header;
    private LinearLayout footer;
    private TextView footerText;

    /**
     * Refresh is on and load-more is off until the host enables it, so the footer text stays
     * hidden by default.
     */
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;

    /**
     * -1 marks that no finger position is known yet, for example when the down event went to
     * another view.
     */
    private float lastY = -1;
    private int threshold;   // 松开刷新的高度(px)

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 this is 180 px of header, which needs about 360 px of finger travel because
        // the header grows at half speed.
        threshold = (int) (60 * density);
        int pad = (int) (12 * density);

        // 头部: 高度随下拉增长
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.setTextColor(Color.GRAY);
        header.setText(TEXT_PULL);
        // The header starts at zero height and is added as non-selectable, so it takes position 0
        // without being clickable or visible.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        // 底部: 加载更多
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerText.setTextColor(Color.GRAY);
        footerText.setPadding(pad, pad, pad, pad);
        footerText.setText(TEXT_MORE);
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer row is added once and kept; only its text changes visibility, so the footer
        // always counts in getCount.
        addFooterView(footer, null, false);

        // The list listens to its own scroll state; a later setOnScrollListener call from outside
        // would replace this listener and stop scroll-triggered loading.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Collapses a header that may be mid-drag, while a refresh already running keeps its
            // refreshing flag.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            // Clears a pending load so that re-enabling later starts from an idle footer.
            loading = false;
        }
        footerText.setText(TEXT_MORE);
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText(TEXT_PULL);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText(TEXT_MORE);
    }

    private void startLoadMore() {
        // Allows one load at a time, and never while a refresh is running.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footerText.setText(TEXT_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void startRefresh() {
        refreshing = true;
        header.setText(TEXT_REFRESHING);
        // Holds the header open at exactly the threshold height while the refresh runs, until
        // stopRefresh collapses it.
        setHeaderHeight(threshold);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        // Clamps upward drags: a 20 px header with dy -60 gives 20 + (-30) = -10, which is stored
        // as 0.
        if (height < 0) {
            height = 0;
        }
        // Skips a layout pass when the height is unchanged.
        if (lp.height != height) {
            lp.height = height;
            header.setLayoutParams(lp);
        }
    }

    /** 列表已在最顶部 */
    private boolean atTop() {
        // True when the first visible row is the header and it has not scrolled above the top
        // padding; an empty list also counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Takes over the move only at the top, and only when a pull is already showing or
                // the finger moves down; an upward move with a hidden header falls through to
                // normal scrolling.
                if (pullRefreshEnable && !refreshing && atTop() && (getHeaderHeight() > 0 || dy > 0)) {
                    // 阻尼: 手指移动的一半
                    setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
                    // The label flips as the height crosses the threshold; 60 px of drag at
                    // density 3 gives 30 px of header, which still shows the pull text.
                    header.setText(getHeaderHeight() >= threshold ? TEXT_RELEASE : TEXT_PULL);
                    // Keeps the header row pinned at the top while it grows.
                    setSelection(0);
                    // Consuming the event stops the ListView from also scrolling by dy.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next gesture cannot reuse this finger position.
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // Only a completed lift past the threshold refreshes; a cancel or a short pull
                    // springs the header back to zero.
                    if (pullRefreshEnable && getHeaderHeight() >= threshold
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动时已到底部: 加载更多
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1 && getAdapter() != null
                && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            // getCount includes header and footer, so the last position is the footer row. The
            // wrapping adapter's count must exceed the header and footer count, so a list with no
            // real rows never loads more.
            startLoadMore();
        }
    }

    /**
     * Required by the listener interface; nothing here depends on the scroll position.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
