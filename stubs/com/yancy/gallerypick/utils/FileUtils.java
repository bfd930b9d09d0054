// Stand-in for the GalleryPick library's FileUtils: removes the cropped pictures the picker wrote.
package com.yancy.gallerypick.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** Name start of the pictures GalleryPickActivity writes. */
    public static final String CROP_PREFIX = "crop_";

    /**
     * Deletes the crop_ files in external storage + filePath; other files there stay.
     */
    public static void clearCropFile(String filePath) {
        File dir = new File(Environment.getExternalStorageDirectory() + filePath);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(CROP_PREFIX)) {
                file.delete();
            }
        }
    }
}
