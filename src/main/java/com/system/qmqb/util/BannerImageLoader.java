/*
 * Lets the banner widget load each image by passing its path to the application's shared image
 * loader.
 */
package com.system.qmqb.util;

import android.content.Context;
import android.widget.ImageView;

import com.system.xmqb.MyApplication;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Because of this cast, banner items must be String paths or URLs.
        MyApplication.imageLoader.displayImage((String) path, imageView);
    }
}
