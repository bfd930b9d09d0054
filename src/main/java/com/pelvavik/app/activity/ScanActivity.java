/*
 * Runs a ZXing camera scanner and returns the decoded text to the calling activity. Both exits put
 * the same two extras: back reports false and empty content with RESULT_CANCELED, a successful
 * scan reports true and the text with RESULT_OK. The camera runs only between onStart and onStop,
 * while spotting is started once in onCreate.
 */
package com.pelvavik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.pelvavik.app.R;
import com.pelvavik.app.base.BaseWebActivity;
import com.pelvavik.app.utils.ToastSet;

public class ScanActivity extends BaseWebActivity implements QRCodeView.Delegate {
    public static final String QR_SCAN_RESULT = "QrScanResult";
    public static final String QR_SCAN_CONTENT = "QrScanContent";

    private QRCodeView mQR;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mQR = (ZXingView) findViewById(R.id.zx_view);
        mQR.setDelegate(this);
        mQR.startSpot();
    }

    /**
     * Back always cancels with an empty result; super is not called, so dismissActivity ends the
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(QR_SCAN_RESULT, false);
        intent.putExtra(QR_SCAN_CONTENT, "");
        dismissActivity(RESULT_CANCELED, intent);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Shows the raw text, vibrates and stops the camera before returning it.
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        vibrate();
        mQR.stopCamera();
        Intent intent = new Intent();
        intent.putExtra(QR_SCAN_RESULT, true);
        intent.putExtra(QR_SCAN_CONTENT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastSet.showText(this, R.string.open_camera_error);
    }

    /**
     * Vibrates for 200 ms; this needs the VIBRATE permission.
     */
    private void vibrate() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mQR.startCamera();
    }

    @Override
    protected void onStop() {
        mQR.stopCamera();
        super.onStop();
    }
}
