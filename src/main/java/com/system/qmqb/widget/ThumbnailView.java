/*
 * Switches between two looks by setting background, padding and alpha together, so either method
 * fully replaces the other's state. When selected, the padding shrinks the image so the rounded
 * FRAME_COLOR background shows around it as a frame.
 */
package com.system.qmqb.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Tag thumbnail. Selected: a coloured frame around the image at full opacity.
 * Unselected: no frame and half opacity.
 */
public class ThumbnailView extends ImageView {

    private static final int FRAME_COLOR = 0xFFFF6A00;

    public ThumbnailView(Context context) {
        super(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showSelected() {
        // 3dp in pixels, truncated: at density 2 this gives 6px of padding and a 12px corner
        // radius.
        int frame = (int) (3 * getResources().getDisplayMetrics().density);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(FRAME_COLOR);
        bg.setCornerRadius(frame * 2);
        setBackground(bg);
        setPadding(frame, frame, frame, frame);
        setAlpha(1.0f);
    }

    public void showUnselected() {
        setBackground(null);
        setPadding(0, 0, 0, 0);
        setAlpha(0.5f);
    }
}
