package com.evvelix.picsart.imagezoom.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evvelix.picsart.PIPPhoto;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The foreground of the PIP window (view "image" inside rl_shape): the picture panned and zoomed
 * by the user, drawn cut by the window's mask. Keeps PIPPhoto.mMatrix (picture pixels to view
 * pixels), mRect (the view's bounds) and drawable current for Done and PIPPhoto.bmShape3.
 */
public class ImageViewOverlay extends ImageViewTouch {

    Bitmap bmOverlay;
    Paint paintMask;
    RectF rectView = new RectF();

    public ImageViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintMask = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setImageBitmap(Bitmap bitmap, Bitmap overlay) {
        bmOverlay = overlay;
        setImageBitmap(bitmap);
        updatePip();
        invalidate();
    }

    @Override
    protected void onImageMatrixChanged() {
        super.onImageMatrixChanged();
        updatePip();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePip();
    }

    void updatePip() {
        PIPPhoto.mMatrix = new Matrix(getImageViewMatrix());
        PIPPhoto.mRect.set(0, 0, getWidth(), getHeight());
        PIPPhoto.drawable = getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmOverlay == null) {
            super.onDraw(canvas);
            return;
        }
        rectView.set(0, 0, getWidth(), getHeight());
        int count = canvas.saveLayer(rectView, null);
        super.onDraw(canvas);
        canvas.drawBitmap(bmOverlay, null, rectView, paintMask);
        canvas.restoreToCount(count);
    }
}
