/*
 * ImageView that rotates its image in fixed steps while attached: a runnable advances the angle by
 * 360 / frameCount, redraws and reposts itself every lapTime / frameCount milliseconds. Attaching
 * starts the loop and detaching stops it. frameCount must stay positive, as both divisions use it.
 */
package com.pelvavik.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * 加载中的图片，每圈 lapTime 毫秒，分 frameCount 步转动
 */
public class SpinView extends ImageView {
    private int mLapTime = 1000;
    private int mFrameCount = 12;
    private float mRotateDegrees;
    private boolean mNeedToUpdateView;

    private final Runnable mUpdateViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Defaults of 12 frames and 1000 ms give 30 degrees every 83 ms after integer
            // division, so one lap takes about 996 ms; the modulo keeps the angle below 360.
            mRotateDegrees = (mRotateDegrees + 360f / mFrameCount) % 360;
            invalidate();
            if (mNeedToUpdateView) {
                postDelayed(this, mLapTime / mFrameCount);
            }
        }
    };

    public SpinView(Context context) {
        super(context);
    }

    public void setLapTime(int lapTime) {
        mLapTime = lapTime;
    }

    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotates the canvas about the view centre before the image is drawn.
        canvas.rotate(mRotateDegrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mNeedToUpdateView = true;
        post(mUpdateViewRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared first, so a run already underway does not post itself again.
        mNeedToUpdateView = false;
        removeCallbacks(mUpdateViewRunnable);
        super.onDetachedFromWindow();
    }
}
