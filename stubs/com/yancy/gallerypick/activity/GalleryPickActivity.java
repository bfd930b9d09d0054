// Stand-in for the GalleryPick library's GalleryPickActivity: picks or takes one picture, crops it, returns its path.
package com.yancy.gallerypick.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Album: ACTION_PICK for image/*. Camera: ACTION_IMAGE_CAPTURE into a FileProvider uri of a file in
 * the config's folder. The picture is written as a JPEG named crop_... to external storage + filePath,
 * centre-cropped to the aspect ratio and scaled to maxWidth x maxHeight when crop is on. Then 1001
 * with its path in SelectorImageList; a failure gives 1003, a cancel RESULT_CANCELED.
 */
public class GalleryPickActivity extends Activity {

    public static final String EXTRA_CAMERA = "openCamera";
    public static final int RESULT_SUCCESS = 1001;
    public static final int RESULT_FAIL = 1003;

    private static final int REQUEST_PICTURE = 1;

    private GalleryConfig config;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GalleryPick.getInstance().getGalleryConfig();
        try {
            Intent intent;
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                cameraFile = newOutputFile();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, config.getProvider(), cameraFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // The choice goes to the system's picker, so only one picture ever comes back,
                // whereas GalleryPick shows its own album grid and can select several.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            }
            startActivityForResult(intent, REQUEST_PICTURE);
        } catch (Exception e) {
            // no config, no folder, FileProvider not set up for it, or no app to pick with
            fail(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Uri uri = cameraFile != null ? Uri.fromFile(cameraFile) : data == null ? null : data.getData();
            if (uri == null) {
                throw new IOException("no picture");
            }
            File result = crop(uri);
            if (cameraFile != null) {
                cameraFile.delete();
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(result.getPath());
            setResult(RESULT_SUCCESS, new Intent().putStringArrayListExtra("SelectorImageList", paths));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private File newOutputFile() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + config.getFilePath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile(FileUtils.CROP_PREFIX, ".jpg", dir);
    }

    private File crop(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
        Bitmap source;
        try {
            source = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (source == null) {
            throw new IOException("not an image: " + uri);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        int outWidth = width;
        int outHeight = height;
        // The crop is made here without a screen for the user to move it: a centred box of the
        // aspect ratio, e.g. a 4000x3000 picture at ratio 1 gives cropHeight min(3000, 4000) =
        // 3000, cropWidth 3000 and left 500, then scaled to maxWidth x maxHeight; GalleryPick lets
        // the user place the crop on its crop screen.
        if (config.isCrop()) {
            float ratio = config.getAspectRatioX() / config.getAspectRatioY();
            cropHeight = Math.min(height, Math.round(width / ratio));
            cropWidth = Math.min(width, Math.round(cropHeight * ratio));
            outWidth = config.getMaxWidth();
            outHeight = config.getMaxHeight();
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, outWidth, outHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        File file = newOutputFile();
        FileOutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    private void fail(Exception e) {
        Log.w("GalleryPickActivity", "no picture", e);
        setResult(RESULT_FAIL);
        finish();
    }
}
