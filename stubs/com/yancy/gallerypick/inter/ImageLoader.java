// Stand-in for the GalleryPick library's ImageLoader: the app's way of showing picture thumbnails.
package com.yancy.gallerypick.inter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height);
}
