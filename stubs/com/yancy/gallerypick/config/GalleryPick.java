// Stand-in for the GalleryPick library's GalleryPick: opens GalleryPickActivity with the current config.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.content.Intent;

import com.yancy.gallerypick.activity.GalleryPickActivity;

public class GalleryPick {

    private static GalleryPick galleryPick;

    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        if (galleryPick == null) {
            galleryPick = new GalleryPick();
        }
        return galleryPick;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    /** The config GalleryPickActivity works with. */
    public GalleryConfig getGalleryConfig() {
        return galleryConfig;
    }

    /** Picks from the album, or takes a photo when the config says isOpenCamera. */
    public void open(Activity activity, int requestCode) {
        start(activity, requestCode, galleryConfig != null && galleryConfig.isOpenCamera());
    }

    /** Takes a photo with the camera. */
    public void openCamera(Activity activity, int requestCode) {
        start(activity, requestCode, true);
    }

    private void start(Activity activity, int requestCode, boolean camera) {
        Intent intent = new Intent(activity, GalleryPickActivity.class);
        intent.putExtra(GalleryPickActivity.EXTRA_CAMERA, camera);
        activity.startActivityForResult(intent, requestCode);
    }
}
