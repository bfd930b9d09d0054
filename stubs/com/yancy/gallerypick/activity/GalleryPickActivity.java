// Stand-in for the GalleryPick library's GalleryPickActivity: picks or takes one picture, crops it, returns its path.
package com.yancy.gallerypick.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.text.TextUtils;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Started by GalleryPick with EXTRA_CAMERA. Album: ACTION_PICK (or ACTION_GET_CONTENT) for image/*.
 * Camera: ACTION_IMAGE_CAPTURE into a FileProvider uri of a file in the config's folder. The result
 * is written to external storage + filePath, every file named crop_...: with crop on, a JPEG
 * centre-cropped to the aspect ratio and scaled to maxWidth x maxHeight; with crop off, the picture
 * as it came. Then RESULT_SUCCESS with its path in EXTRA_RESULT; failures give RESULT_FAIL,
 * a cancel RESULT_CANCELED.
 */
public class GalleryPickActivity extends Activity {

    public static final String EXTRA_CAMERA = "openCamera";
    public static final String EXTRA_RESULT = "SelectorImageList";
    public static final int RESULT_SUCCESS = 1001;
    public static final int RESULT_FAIL = 1003;

    private static final String TAG = "GalleryPickActivity";
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String STATE_CAMERA_FILE = "cameraFile";

    private GalleryConfig config;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GalleryPick.getInstance().getGalleryConfig();
        if (config == null) {
            fail("no GalleryConfig set", null);
            return;
        }
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            openCamera();
        } else {
            openAlbum();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getPath());
        }
    }

    private void openAlbum() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(pick, REQUEST_ALBUM);
            return;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for ACTION_PICK", e);
        }
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.setType("image/*");
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(getContent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            fail("no app to pick an image with", e);
        }
    }

    private void openCamera() {
        try {
            File dir = outputDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            cameraFile = new File(dir, FileUtils.CROP_PREFIX + "camera_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, config.getProvider(), cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // IOException, ActivityNotFoundException, or FileProvider not set up for the folder
            fail("cannot start the camera", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File result;
            if (requestCode == REQUEST_CAMERA) {
                if (cameraFile == null || cameraFile.length() == 0) {
                    throw new IOException("the camera wrote no picture");
                }
                result = config.isCrop() ? crop(Uri.fromFile(cameraFile)) : cameraFile;
                if (result != cameraFile) {
                    cameraFile.delete();
                }
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    throw new IOException("no picture picked");
                }
                result = config.isCrop() ? crop(uri) : copy(uri);
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(result.getPath());
            Intent intent = new Intent();
            intent.putStringArrayListExtra(EXTRA_RESULT, paths);
            setResult(RESULT_SUCCESS, intent);
            finish();
        } catch (Exception e) {
            fail("cannot use the picture", e);
        }
    }

    private File outputDir() {
        return new File(Environment.getExternalStorageDirectory() + config.getFilePath());
    }

    private File newOutputFile(String extension) throws IOException {
        File dir = outputDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = FileUtils.CROP_PREFIX + System.currentTimeMillis();
        File file = new File(dir, name + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + "." + extension);
        }
        return file;
    }

    private File crop(Uri uri) throws IOException {
        int maxWidth = config.getMaxWidth();
        int maxHeight = config.getMaxHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }
        // Decode no larger than needed, keeping at least the target size
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap source = decode(uri, options);
        if (source == null) {
            throw new IOException("not an image: " + uri);
        }

        int width = source.getWidth();
        int height = source.getHeight();
        float ratio = config.getAspectRatioX() > 0 && config.getAspectRatioY() > 0
                ? config.getAspectRatioX() / config.getAspectRatioY()
                : (maxWidth > 0 && maxHeight > 0 ? (float) maxWidth / maxHeight : (float) width / height);
        int cropWidth = width;
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.min(width, Math.round(height * ratio));
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        int outWidth = maxWidth > 0 ? maxWidth : cropWidth;
        int outHeight = maxHeight > 0 ? maxHeight : cropHeight;

        Bitmap cropped = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, outWidth, outHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();

        File file = newOutputFile("jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            out.close();
            cropped.recycle();
        }
        return file;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = open(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private File copy(Uri uri) throws IOException {
        String type = getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (TextUtils.isEmpty(extension)) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File file = newOutputFile(TextUtils.isEmpty(extension) ? "jpg" : extension);
        InputStream in = open(uri);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (file.length() == 0) {
            file.delete();
            throw new IOException("empty picture: " + uri);
        }
        return file;
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private void fail(String message, Exception e) {
        Log.w(TAG, message, e);
        setResult(RESULT_FAIL);
        finish();
    }
}
