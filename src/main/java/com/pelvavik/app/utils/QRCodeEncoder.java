/*
 * Thin delegates to the bga-zxing encoder of the same simple name, which is why the target is
 * written fully qualified; the call builds the bitmap synchronously on the calling thread.
 */
package com.pelvavik.app.utils;

import android.graphics.Bitmap;

/**
 * 生成二维码，交给 bga-zxing 的 QRCodeEncoder
 */
public class QRCodeEncoder {

    public static Bitmap syncEncodeQRCode(String content, int size) {
        return cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(content, size);
    }

    public static Bitmap syncEncodeQRCode(String content, int size, int foregroundColor, Bitmap logo) {
        return cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(content, size, foregroundColor, logo);
    }
}
