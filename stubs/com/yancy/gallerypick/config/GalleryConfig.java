// Stand-in for the GalleryPick library's GalleryConfig: the settings of one picker, made by its Builder.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.ImageLoader;

public class GalleryConfig {

    // imageLoader, multiSelect and isShowCamera are kept only: the picker hands off to the system
    // album or camera and returns one picture, it shows no grid of its own
    private ImageLoader imageLoader;
    private String provider;
    private boolean multiSelect;
    private boolean crop;
    private float aspectRatioX;
    private float aspectRatioY;
    private int maxWidth;
    private int maxHeight;
    private boolean isShowCamera;
    private String filePath;
    private boolean isOpenCamera;
    private final Builder builder;

    private GalleryConfig(Builder builder) {
        this.builder = builder;
    }

    /** The builder this config came from: changing it and calling build() updates this config. */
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
        return isOpenCamera;
    }

    public static class Builder {

        private ImageLoader imageLoader;
        private String provider;
        private boolean multiSelect;
        private boolean crop;
        private float aspectRatioX = 1;
        private float aspectRatioY = 1;
        private int maxWidth = 500;
        private int maxHeight = 500;
        private boolean isShowCamera;
        private String filePath = "/Gallery/Pictures";
        private boolean isOpenCamera;
        private GalleryConfig config;

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            this.crop = crop;
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder isShowCamera(boolean isShowCamera) {
            this.isShowCamera = isShowCamera;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder isOpenCamera(boolean isOpenCamera) {
            this.isOpenCamera = isOpenCamera;
            return this;
        }

        /** The first call makes the config, later calls write the builder's values into that same one. */
        public GalleryConfig build() {
            if (config == null) {
                config = new GalleryConfig(this);
            }
            config.imageLoader = imageLoader;
            config.provider = provider;
            config.multiSelect = multiSelect;
            config.crop = crop;
            config.aspectRatioX = aspectRatioX;
            config.aspectRatioY = aspectRatioY;
            config.maxWidth = maxWidth;
            config.maxHeight = maxHeight;
            config.isShowCamera = isShowCamera;
            config.filePath = filePath;
            config.isOpenCamera = isOpenCamera;
            return config;
        }
    }
}
