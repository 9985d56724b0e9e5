/*
 * Edits stickers on screen and renders finished pictures. While editing, touches move
 * Const.mImages entries and onDraw paints them as they stand. drawStickers later puts those same
 * entries on the saved result through a scaled canvas. The shape and collage renderers read
 * settings kept in static fields of PhotoBlur and PhotoCollage.
 */
package com.evvelix.picsart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvelix.picsart.controller.ImageEntity;
import com.evvelix.picsart.utils.Collage;
import com.evvelix.picsart.utils.Const;

/**
 * On screen it draws the stickers of Const.mImages: one finger drags the top sticker under it,
 * two fingers scale and turn it. With Const.flagSave set, draw(canvas) renders the result of the
 * current tool (MainActivity.cat) scaled to that canvas: 2 the photo shape, 4 the collage, any
 * other the cropped photo with its stickers.
 */
public class PhotoSortrView extends View {

	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	ImageEntity mSelected;
	/**
	 * Gesture state; mStartDist of 0 means no pinch is active, so MOVE drags instead.
	 */
	float mLastX, mLastY, mStartDist, mStartAngle, mStartScale, mStartImgAngle;

	public PhotoSortrView(Context context) {
		super(context);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadImages(Context context) {
		for (ImageEntity img : Const.mImages) {
			img.load(context);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!Const.flagSave) {
			for (ImageEntity img : Const.mImages) {
				img.draw(canvas);
			}
		} else if (MainActivity.cat == 2) {
			drawShape(canvas);
		} else if (MainActivity.cat == 4) {
			drawCollage(canvas);
		} else {
			drawStickers(canvas);
		}
	}

	// The cropped photo filling the canvas, with the stickers mapped from the on-screen photo
	void drawStickers(Canvas canvas) {
		int w = canvas.getWidth(), h = canvas.getHeight();
		canvas.drawBitmap(Const.bmCrop, null, new Rect(0, 0, w, h), mPaint);
		canvas.save();
		// Stickers were placed in on-screen photo coordinates (EditPhoto.width by height). A
		// 540x540 photo saved at 1080x1080 scales by 2, so a sticker centred at 100,100 lands at
		// 200,200.
		canvas.scale((float) w / EditPhoto.width, (float) h / EditPhoto.height);
		for (ImageEntity img : Const.mImages) {
			img.draw(canvas);
		}
		canvas.restore();
	}

	// The blurred background, an outline of the shape and the foreground cut by the shape
	void drawShape(Canvas canvas) {
		int w = canvas.getWidth(), h = canvas.getHeight();
		// blurred at the preview size so the preview and the saved picture look alike
		Bitmap bg = Bitmap.createScaledBitmap(PhotoBlur.bmBackgroundTemp, PhotoBlur.width, PhotoBlur.width, true);
		canvas.drawBitmap(Const.blur(getContext(), bg, PhotoBlur.intBlur), null, new Rect(0, 0, w, h), mPaint);

		// Shape position and size are in bmCropShape pixels: with it 600 wide and a 1200-wide
		// canvas, sx is 2 and an offset of 50 becomes 100.
		float sx = (float) w / Const.bmCropShape.getWidth(), sy = (float) h / Const.bmCropShape.getHeight();
		int left = Math.round(PhotoBlur.intShapeXY * sx), top = Math.round(PhotoBlur.intShapeXY * sy);
		int sw = Math.round(PhotoBlur.intShapeWidth * sx), sh = Math.round(PhotoBlur.intShapeWidth * sy);
		if (sw <= 0 || sh <= 0) {
			return;
		}
		Bitmap mask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
				Const.arrShape[PhotoBlur.posSelectedShape]), sw, sh, true);

		if (PhotoBlur.intStroke > 0) {
			// the shape in the outline colour, drawn around the shape at up to intStroke
			// preview pixels away
			Bitmap outline = mask.copy(Config.ARGB_8888, true);
			// SRC_IN keeps the mask's coverage but replaces its colour, giving a solid silhouette.
			new Canvas(outline).drawColor(Color.parseColor(PhotoBlur.strColor), PorterDuff.Mode.SRC_IN);
			// intStroke is in preview pixels. With 6, a preview width of 600 and a 1200 canvas, r
			// is 12 and the rings sit 4, 8 and 12 pixels out.
			float r = PhotoBlur.intStroke * (float) w / PhotoBlur.width;
			// Three rings of 36 copies each, one every 10 degrees, thicken the silhouette into an
			// outline.
			for (int ring = 1; ring <= 3; ring++) {
				for (int a = 0; a < 360; a += 10) {
					canvas.drawBitmap(outline, left + (float) (r * ring / 3 * Math.cos(Math.toRadians(a))),
							top + (float) (r * ring / 3 * Math.sin(Math.toRadians(a))), null);
				}
			}
		}

		Bitmap fg = Bitmap.createBitmap(sw, sh, Config.ARGB_8888);
		Canvas c = new Canvas(fg);
		// The foreground is drawn canvas-sized but shifted by the shape offset, so the part under
		// the shape lands at 0,0 of this small bitmap.
		c.drawBitmap(PhotoBlur.bmForegroundTemp, null, new Rect(-left, -top, w - left, h - top), mPaint);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps foreground pixels only where the mask is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		c.drawBitmap(mask, 0, 0, paint);
		canvas.drawBitmap(fg, left, top, null);
	}

	// The background of cell 0, then each cell at its place as PhotoCollage shows it
	void drawCollage(Canvas canvas) {
		int w = canvas.getWidth(), h = canvas.getHeight();
		float s = (float) w / Const.totalCollageSize;
		// Cell 0 carries the background for the whole collage: empty means white, a value starting
		// with # is a colour, and any other value is an overlay name.
		String bg = PhotoCollage.arrCollage.get(0).getBackground();
		if (bg == null || bg.equals("")) {
			canvas.drawColor(Color.parseColor("#ffffff"));
		} else if (bg.startsWith("#")) {
			canvas.drawColor(Color.parseColor(bg));
		} else {
			canvas.drawBitmap(PhotoCollage.getOverlayBitmap(getContext(), bg), null, new Rect(0, 0, w, h), mPaint);
		}

		for (int i = 0; i < PhotoCollage.arrCollage.size() && i < 5; i++) {
			Collage c = PhotoCollage.arrCollage.get(i);
			RectF dst = new RectF(c.getX() * s, c.getY() * s, (c.getX() + c.getWidth()) * s, (c.getY() + c.getHeight()) * s);
			Bitmap b = null;
			// For each cell: a border picture first, then the photo (its effect version when
			// flagged), then the shape overlay, else a grey placeholder.
			if (c.isFlagBorder()) {
				b = PhotoCollage.getBorderBitmap(getContext(), i);
			} else if (c.getBm() != null) {
				b = c.isFlagEffect() ? c.getBmEffect() : c.getBm();
			} else if (!c.getsName().equals("")) {
				b = PhotoCollage.getOverlayBitmap(getContext(), c.getsName());
			}
			if (b != null) {
				canvas.drawBitmap(b, null, dst, mPaint);
			} else {
				Paint grey = new Paint();
				grey.setColor(Color.parseColor("#888888"));
				canvas.drawRect(dst, grey);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture starts as a one-finger drag of the top sticker under the finger.
				// mStartDist is cleared so MOVE does not treat it as a pinch.
				mSelected = findImage(event.getX(), event.getY());
				mLastX = event.getX();
				mLastY = event.getY();
				mStartDist = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (mSelected == null) {
					int i = event.getActionIndex();
					mSelected = findImage(event.getX(i), event.getY(i));
				}
				// Only pointers 0 and 1 are measured; further fingers change nothing.
				if (mSelected != null && event.getPointerCount() >= 2) {
					mStartDist = distance(event);
					mStartAngle = angle(event);
					mStartScale = mSelected.getScale();
					mStartImgAngle = mSelected.getAngle();
					mLastX = (event.getX(0) + event.getX(1)) / 2;
					mLastY = (event.getY(0) + event.getY(1)) / 2;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mSelected == null) {
					break;
				}
				if (event.getPointerCount() >= 2 && mStartDist > 0) {
					float x = (event.getX(0) + event.getX(1)) / 2;
					float y = (event.getY(0) + event.getY(1)) / 2;
					// Scale and angle are relative to the pinch start. Fingers that go from 100 to
					// 150 pixels apart scale the sticker by 1.5, and turning their line by 30
					// degrees turns it by 30.
					mSelected.setPos(mSelected.getCenterX() + x - mLastX, mSelected.getCenterY() + y - mLastY,
							mStartScale * distance(event) / mStartDist, mStartImgAngle + angle(event) - mStartAngle);
					mLastX = x;
					mLastY = y;
				} else {
					mSelected.setPos(mSelected.getCenterX() + event.getX() - mLastX, mSelected.getCenterY() + event.getY() - mLastY,
							mSelected.getScale(), mSelected.getAngle());
					mLastX = event.getX();
					mLastY = event.getY();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// the finger that stays goes on dragging
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				// Once the lifted pointer is gone, the other becomes index 0 in later events,
				// matching the plain getX used by the one-finger branch.
				mLastX = event.getX(keep);
				mLastY = event.getY(keep);
				mStartDist = 0;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mSelected = null;
				break;
		}
		return true;
	}

	// The top sticker under the point, or null
	ImageEntity findImage(float x, float y) {
		// Searched from the end because onDraw paints the list in order, so later entries lie on
		// top.
		for (int i = Const.mImages.size() - 1; i >= 0; i--) {
			if (Const.mImages.get(i).containsPoint(x, y)) {
				return Const.mImages.get(i);
			}
		}
		return null;
	}

	float distance(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
