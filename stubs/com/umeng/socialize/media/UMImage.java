// Stand-in for the UMeng share SDK (not served): an image (app resource) for a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        // The context is ignored, unlike UMeng's UMImage, which loads the resource.
        this.resId = resId;
    }
}
