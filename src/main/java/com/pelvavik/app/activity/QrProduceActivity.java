/*
 * Builds a QR code image for a URL passed in the intent, optionally combined with a logo bitmap
 * that Glide loads, shows it, and saves it as a PNG in external storage. Both URLs come from
 * intent extras or, when the intent has no code URL, from the bundle written by
 * onSaveInstanceState. The save button stays hidden until a bitmap has been produced, so saving is
 * only reachable after initQrcode succeeds. Saving reads the ImageView's drawing cache rather than
 * mQrBitmap, so the file holds the image as it is displayed, at the view's size.
 */
package com.pelvavik.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.pelvavik.app.R;
import com.pelvavik.app.base.BaseWebActivity;
import com.pelvavik.app.utils.QRCodeEncoder;
import com.pelvavik.app.utils.ToastSet;
import com.pelvavik.app.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrProduceActivity extends BaseWebActivity {
    /**
     * Used both as intent extra keys and as saved-state bundle keys.
     */
    public static final String QR_CODE_URL = "QrCodeUrl";
    public static final String QR_LOGO_URL = "QrLogoUrl";

    private ImageView ivBack;
    private TextView tvSave;
    private ImageView ivQr;
    private String mQrCodeUrl;
    private String mQrLogoUrl;
    /**
     * Stays null until encoding succeeds; saveQrcode checks it first.
     */
    private Bitmap mQrBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_produce);

        mQrCodeUrl = getIntent().getStringExtra(QR_CODE_URL);
        mQrLogoUrl = getIntent().getStringExtra(QR_LOGO_URL);
        // Only used when the intent has no code URL; the logo URL is restored together with it.
        if (TextUtils.isEmpty(mQrCodeUrl) && savedInstanceState != null) {
            mQrCodeUrl = savedInstanceState.getString(QR_CODE_URL);
            mQrLogoUrl = savedInstanceState.getString(QR_LOGO_URL);
        }

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSave = (TextView) findViewById(R.id.tv_save);
        ivQr = (ImageView) findViewById(R.id.iv_qr);

        // Hidden until initQrcode has produced a bitmap.
        tvSave.setVisibility(View.GONE);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveQrcode runs synchronously on the UI thread, so the button is re-enabled as
                // soon as the save attempt returns.
                tvSave.setEnabled(false);
                saveQrcode();
                tvSave.setEnabled(true);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initQrcode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(QR_CODE_URL, mQrCodeUrl);
        outState.putString(QR_LOGO_URL, mQrLogoUrl);
        super.onSaveInstanceState(outState);
    }

    private void initQrcode() {
        final int qrSize = Tools.dip2px(this, 240);
        if (TextUtils.isEmpty(mQrLogoUrl)) {
            // No logo: the code is encoded synchronously on the UI thread and the result is shown
            // at once.
            mQrBitmap = QRCodeEncoder.syncEncodeQRCode(mQrCodeUrl, qrSize);
            if (mQrBitmap == null) {
                ToastSet.showText(this, R.string.qr_code_produce_fail);
            } else {
                ivQr.setImageBitmap(mQrBitmap);
                tvSave.setVisibility(View.VISIBLE);
            }
        } else {
            // Logo path: nothing is shown and the save button stays hidden until Glide delivers
            // the logo at its original size.
            Glide.with(this)
                    .load(mQrLogoUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // A null logo falls back to the plain code without a logo.
                            if (resource != null) {
                                mQrBitmap = QRCodeEncoder.syncEncodeQRCode(mQrCodeUrl, qrSize,
                                        Color.BLACK, resource);
                            } else {
                                mQrBitmap = QRCodeEncoder.syncEncodeQRCode(mQrCodeUrl, qrSize);
                            }
                            if (mQrBitmap == null) {
                                ToastSet.showText(QrProduceActivity.this, R.string.qr_code_produce_fail);
                            } else {
                                ivQr.setImageBitmap(mQrBitmap);
                                tvSave.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Copies the drawing cache into a new bitmap, so the result stays usable after caching is
     * turned off; returns null when the view produced no cache.
     */
    private Bitmap getCacheBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private void saveQrcode() {
        if (null == mQrBitmap) {
            ToastSet.showText(this, R.string.qr_code_save_fail);
            return;
        }

        // The current time in milliseconds names the file, so two saves within the same
        // millisecond would share a name.
        String filename = String.valueOf(System.currentTimeMillis());
        if (TextUtils.isEmpty(filename)) {
            ToastSet.showText(this, R.string.qr_code_save_fail);
            return;
        }
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
        }
        // No external storage mounted counts as an empty path
        String sdpath = file == null ? "" : file.toString();
        if (TextUtils.isEmpty(sdpath)) {
            ToastSet.showText(this, R.string.sd_fail);
            return;
        }
        // The return value of mkdirs is ignored; if the folder can't be made, opening the stream
        // fails and the FileNotFoundException below leaves isOK false.
        file = new File(sdpath + "/Gallery/pelvavik");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file.getPath() + "/" + filename + ".png");

        Bitmap qrcode = getCacheBitmapFromView(ivQr);
        if (qrcode == null) {
            ToastSet.showText(this, R.string.qr_code_save_fail);
            return;
        }

        boolean isOK = false;
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // Success is the compress result; an exception before the assignment leaves isOK
            // false.
            boolean compressed = qrcode.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            isOK = compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (isOK) {
            // Scanning the new file lets gallery apps list it.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            ToastSet.showText(QrProduceActivity.this, R.string.qr_code_save_success);
        } else {
            ToastSet.showText(QrProduceActivity.this, R.string.qr_code_save_fail);
        }
    }
}
