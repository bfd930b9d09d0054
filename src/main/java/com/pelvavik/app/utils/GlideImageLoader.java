package com.pelvavik.app.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yancy.gallerypick.inter.ImageLoader;

import java.io.File;

/**
 * Shows the picker's pictures with Glide. clearMemoryCache works once a picture has been shown,
 * since Glide needs a context for it.
 */
public class GlideImageLoader implements ImageLoader {

    private Context mContext;

    @Override
    public void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (width > 0 && height > 0) {
            Glide.with(context).load(new File(path)).override(width, height).centerCrop().into(imageView);
        } else {
            Glide.with(context).load(new File(path)).centerCrop().into(imageView);
        }
    }

    @Override
    public void clearMemoryCache() {
        if (mContext != null) {
            Glide.get(mContext).clearMemory();
        }
    }
}
