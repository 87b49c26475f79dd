/*
 * One TextView child shows the line at index, and the next Runnable, posted on a main-looper
 * Handler, advances index and re-posts itself, so one self-repeating chain drives the ticker.
 * start() arms that chain and sets started, which onAttachedToWindow reads to re-arm it. setList
 * only replaces the lines and goes back to the first, without touching the timer. start and
 * onAttachedToWindow remove pending callbacks before posting, so repeated calls do not stack up
 * extra chains.
 */
package com.system.qmqb.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical ticker: shows one line at a time and moves to the next every 3 seconds.
 * It stops while detached from the window and resumes when attached again.
 */
public class ScrollBanner extends FrameLayout {

    private static final long DELAY = 3000;

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> list = new ArrayList<>();
    private int index = 0;
    private boolean started = false;

    /**
     * Advances with wrap-around: with 3 lines, index 2 becomes (2+1)%3 = 0. With zero or one line
     * nothing changes, yet the runnable still re-posts, so lines added later through setList start
     * rotating without another start().
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (list.size() > 1) {
                index = (index + 1) % list.size();
                showLine(true);
            }
            handler.postDelayed(this, DELAY);
        }
    };

    public ScrollBanner(Context context) {
        this(context, null);
    }

    public ScrollBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.DKGRAY);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
    }

    /** 设置要轮播的文字 */
    public void setList(List<String> lines) {
        // The lines are copied, so later changes to the caller's list do not reach the ticker;
        // null becomes an empty list, which shows empty text.
        list = lines == null ? new ArrayList<String>() : new ArrayList<>(lines);
        index = 0;
        showLine(false);
    }

    /** 开始轮播 */
    public void start() {
        started = true;
        handler.removeCallbacks(next);
        showLine(false);
        if (isAttachedToWindow()) {
            handler.postDelayed(next, DELAY);
        }
    }

    private void showLine(boolean animate) {
        textView.setText(list.isEmpty() ? "" : list.get(index));
        if (animate) {
            // 从下往上滑入
            TranslateAnimation anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            anim.setDuration(300);
            textView.startAnimation(anim);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms only if start() was called, so a banner that was never started stays still after
        // reattaching.
        if (started) {
            handler.removeCallbacks(next);
            handler.postDelayed(next, DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
