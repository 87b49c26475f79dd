/*
 * Binds the title bar views of an activity's layout and wires the left icon to close the activity.
 * setTitle then sets the title and shows, relabels or hides the right text.
 */
package com.system.qmqb.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.system.qmqb.R;

/**
 * 页面标题栏(tv_title, iv_left 返回, tv_right 右侧文字)
 */
public class TitleBarHelper {

    public TextView titleView;
    public ImageView leftView;
    public TextView rightView;

    /**
     * Must run after setContentView, because the three views are looked up in the activity's
     * current layout.
     */
    public TitleBarHelper(final Activity activity) {
        titleView = (TextView) activity.findViewById(R.id.tv_title);
        leftView = (ImageView) activity.findViewById(R.id.iv_left);
        rightView = (TextView) activity.findViewById(R.id.tv_right);
        // The back icon is always shown, whatever the layout declares.
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * @param title     标题
     * @param rightText 右侧文字：null 隐藏右侧，"" 保留布局中的文字
     */
    public void setTitle(String title, String rightText) {
        titleView.setText(title);
        if (rightText == null) {
            rightView.setVisibility(View.GONE);
        } else {
            if (!rightText.isEmpty()) {
                rightView.setText(rightText);
            }
            rightView.setVisibility(View.VISIBLE);
        }
    }
}
