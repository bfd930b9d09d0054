/*
 * Adapter that lets the gallery picker draw images with Glide, loading each path as a local file
 * centre-cropped into the given view; the width and height arguments are not used.
 */
package com.pelvavik.app.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yancy.gallerypick.inter.ImageLoader;

import java.io.File;

/**
 * 图片选择器用 Glide 显示图片
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height) {
        Glide.with(context).load(new File(path)).centerCrop().into(imageView);
    }
}
