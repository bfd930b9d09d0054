// Stand-in for the GalleryPick library's GalleryConfig: the settings of one picker, made by its Builder.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.ImageLoader;

public class GalleryConfig {

    // the picker hands off to the system album or camera and returns one picture: it shows no grid,
    // so the image loader, multi-select and show-camera settings are taken and not used
    private String provider;
    private boolean crop;
    private float aspectRatioX = 1;
    private float aspectRatioY = 1;
    private int maxWidth = 500;
    private int maxHeight = 500;
    private String filePath = "/Gallery/Pictures";
    private boolean openCamera;
    private Builder builder;

    /** The builder this config came from: its setters change this same config. */
    public Builder getBuilder() {
        return builder;
    }

    public String getProvider() {
        return provider;
    }

    public boolean isCrop() {
        return crop;
    }

    public float getAspectRatioX() {
        return aspectRatioX;
    }

    public float getAspectRatioY() {
        return aspectRatioY;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isOpenCamera() {
        return openCamera;
    }

    public static class Builder {

        private final GalleryConfig config = new GalleryConfig();

        public Builder() {
            config.builder = this;
        }

        public Builder imageLoader(ImageLoader imageLoader) {
            // The loader is dropped here, while GalleryPick itself calls it to draw the thumbnails
            // in its picture grid.
            return this;
        }

        public Builder provider(String provider) {
            config.provider = provider;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            // Ignored in this stub; in GalleryPick this switches its grid between picking one
            // picture and several.
            return this;
        }

        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            config.crop = crop;
            config.aspectRatioX = aspectRatioX;
            config.aspectRatioY = aspectRatioY;
            config.maxWidth = maxWidth;
            config.maxHeight = maxHeight;
            return this;
        }

        public Builder isShowCamera(boolean isShowCamera) {
            return this;
        }

        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder isOpenCamera(boolean isOpenCamera) {
            config.openCamera = isOpenCamera;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
