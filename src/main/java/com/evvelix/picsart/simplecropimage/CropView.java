/*
 * Draws a bitmap scaled to fit and centred in the view, shades what lies outside a crop rectangle,
 * and lets touch move or resize that rectangle. rectCrop is kept in bitmap pixels. computeFit
 * recalculates the bitmap-to-view scale and offset before each draw and each touch, so a change in
 * view size needs no extra handling. setImage must run before getCropRect, which reads the bitmap.
 */
package com.evvelix.picsart.simplecropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop rectangle of a fixed aspect ratio over it.
 * A finger inside the rectangle moves it; a finger on a corner or an edge resizes it.
 * The rectangle is kept in bitmap pixels and always stays inside the bitmap.
 */
public class CropView extends View {

	/**
	 * The edge values are bit flags: a corner combines two of them, for example LEFT | TOP = 3.
	 * MOVE is never combined with an edge.
	 */
	static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
	/**
	 * This band sets the reach of a touch on an edge, and twice its size is the smallest side a
	 * resize allows.
	 */
	static final int TOUCH_AREA_DP = 24;

	Bitmap bitmap;
	RectF rectCrop = new RectF();
	float aspect = 1;
	float scale = 1, offsetX, offsetY;
	float lastX, lastY;
	int mode = NONE;
	Paint paintShade, paintBorder;
	Rect rectSrc = new Rect();
	RectF rectDst = new RectF();

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintShade = new Paint();
		paintShade.setColor(0x99000000);
		paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorder.setColor(Color.WHITE);
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Sets the picture and starts with the largest centred rectangle of aspectX:aspectY. */
	public void setImage(Bitmap bm, int aspectX, int aspectY) {
		bitmap = bm;
		// For example, 16:9 gives an aspect of about 1.78, and a zero or negative part falls back
		// to 1.
		aspect = (aspectX > 0 && aspectY > 0) ? aspectX / (float) aspectY : 1;
		float w = bm.getWidth();
		// The rectangle starts at full width; if that makes it too tall, it is fitted to the full
		// height instead. For example, a 1000x500 bitmap with aspect 1 gives h = 1000, which is
		// over 500, so the size becomes 500x500 and the rectangle is (250, 0, 750, 500).
		float h = w / aspect;
		if (h > bm.getHeight()) {
			h = bm.getHeight();
			w = h * aspect;
		}
		rectCrop.set((bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2,
				(bm.getWidth() + w) / 2, (bm.getHeight() + h) / 2);
		invalidate();
	}

	/** The crop in whole bitmap pixels, its height derived from its width so the aspect holds. */
	public Rect getCropRect() {
		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		int w = Math.max(1, Math.min(bw, Math.round(rectCrop.width())));
		// Height comes from the rounded width so the aspect holds after rounding. For example,
		// width 333 with aspect 1.5 gives height 222.
		int h = Math.max(1, Math.min(bh, Math.round(w / aspect)));
		// Left and top are clamped so that left + w stays within bw and top + h stays within bh.
		int left = Math.max(0, Math.min(Math.round(rectCrop.left), bw - w));
		int top = Math.max(0, Math.min(Math.round(rectCrop.top), bh - h));
		return new Rect(left, top, left + w, top + h);
	}

	private void computeFit() {
		// For example, a 1080x1920 view and a 1000x500 bitmap give scale min(1.08, 3.84) = 1.08,
		// offsetX 0 and offsetY (1920 - 540) / 2 = 690.
		scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
		offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		computeFit();
		rectSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		rectDst.set(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
		canvas.drawBitmap(bitmap, rectSrc, rectDst, null);

		float l = offsetX + rectCrop.left * scale, t = offsetY + rectCrop.top * scale;
		float r = offsetX + rectCrop.right * scale, b = offsetY + rectCrop.bottom * scale;
		// shade outside the crop
		canvas.drawRect(rectDst.left, rectDst.top, rectDst.right, t, paintShade);
		canvas.drawRect(rectDst.left, b, rectDst.right, rectDst.bottom, paintShade);
		canvas.drawRect(rectDst.left, t, l, b, paintShade);
		canvas.drawRect(r, t, rectDst.right, b, paintShade);
		canvas.drawRect(l, t, r, b, paintBorder);
		// corner handles
		float d = 4 * getResources().getDisplayMetrics().density;
		canvas.drawCircle(l, t, d, paintBorder);
		canvas.drawCircle(r, t, d, paintBorder);
		canvas.drawCircle(l, b, d, paintBorder);
		canvas.drawCircle(r, b, d, paintBorder);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null || getWidth() == 0)
			return false;
		computeFit();
		// Turns the touch point into bitmap pixels, the same space as rectCrop.
		float x = (event.getX() - offsetX) / scale;
		float y = (event.getY() - offsetY) / scale;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Converts the 24 dp band into bitmap pixels. For example, density 3 at scale 0.5
				// gives 144 px.
				float area = TOUCH_AREA_DP * getResources().getDisplayMetrics().density / scale;
				mode = NONE;
				// A touch outside the enlarged rectangle leaves the mode at NONE, and the false
				// return leaves the gesture unconsumed.
				if (x > rectCrop.left - area && x < rectCrop.right + area
						&& y > rectCrop.top - area && y < rectCrop.bottom + area) {
					// the nearer of two opposite edges wins when the rectangle is small
					if (Math.abs(x - rectCrop.left) <= Math.abs(x - rectCrop.right)) {
						if (Math.abs(x - rectCrop.left) < area)
							mode |= LEFT;
					} else if (Math.abs(x - rectCrop.right) < area) {
						mode |= RIGHT;
					}
					if (Math.abs(y - rectCrop.top) <= Math.abs(y - rectCrop.bottom)) {
						if (Math.abs(y - rectCrop.top) < area)
							mode |= TOP;
					} else if (Math.abs(y - rectCrop.bottom) < area) {
						mode |= BOTTOM;
					}
					// A touch inside the band but away from every edge moves the rectangle. Near a
					// corner, two edge flags are set at once.
					if (mode == NONE)
						mode = MOVE;
				}
				lastX = x;
				lastY = y;
				return mode != NONE;
			case MotionEvent.ACTION_MOVE:
				// Moving works from the change since the last point, while resizing works from the
				// finger's absolute position.
				if (mode == MOVE)
					move(x - lastX, y - lastY);
				else if (mode != NONE)
					resize(x, y);
				lastX = x;
				lastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				return true;
		}
		return false;
	}

	private void move(float dx, float dy) {
		// The change is clamped so the rectangle stays inside the bitmap. For example, with left
		// 10, dx = -30 becomes -10.
		dx = Math.max(-rectCrop.left, Math.min(dx, bitmap.getWidth() - rectCrop.right));
		dy = Math.max(-rectCrop.top, Math.min(dy, bitmap.getHeight() - rectCrop.bottom));
		rectCrop.offset(dx, dy);
	}

	/** Resizes by the dragged edges; the opposite edges stay, an undragged axis stays centred. */
	private void resize(float x, float y) {
		float bw = bitmap.getWidth(), bh = bitmap.getHeight();
		float cx = rectCrop.centerX(), cy = rectCrop.centerY();
		// The widest the crop can be: a dragged left edge can reach 0 while the right edge stays,
		// so the limit is right. An undragged axis stays centred, so its limit is twice the
		// distance from the centre to the nearer side.
		float maxW = (mode & LEFT) != 0 ? rectCrop.right
				: (mode & RIGHT) != 0 ? bw - rectCrop.left : 2 * Math.min(cx, bw - cx);
		float maxH = (mode & TOP) != 0 ? rectCrop.bottom
				: (mode & BOTTOM) != 0 ? bh - rectCrop.top : 2 * Math.min(cy, bh - cy);
		// An undragged axis gives 0 here, so the other axis alone sets the size.
		float w = (mode & LEFT) != 0 ? rectCrop.right - x : (mode & RIGHT) != 0 ? x - rectCrop.left : 0;
		float h = (mode & TOP) != 0 ? rectCrop.bottom - y : (mode & BOTTOM) != 0 ? y - rectCrop.top : 0;

		float min = 2 * TOUCH_AREA_DP * getResources().getDisplayMetrics().density / scale;
		// The larger of the dragged width and the width implied by the dragged height wins. For
		// example, a corner drag of 200 by 150 with aspect 1 gives 200.
		w = Math.max(w, h * aspect);
		// min and min * aspect make sure both the width and the height are at least min.
		w = Math.max(w, Math.max(min, min * aspect));
		// The limits are applied last, so they win when the bitmap is smaller than the minimum.
		w = Math.min(w, Math.min(maxW, maxH * aspect));
		h = w / aspect;

		// A dragged edge keeps the opposite edge fixed, while an undragged axis is placed around
		// its old centre.
		float left = (mode & LEFT) != 0 ? rectCrop.right - w : (mode & RIGHT) != 0 ? rectCrop.left : cx - w / 2;
		float top = (mode & TOP) != 0 ? rectCrop.bottom - h : (mode & BOTTOM) != 0 ? rectCrop.top : cy - h / 2;
		rectCrop.set(left, top, left + w, top + h);
	}
}
