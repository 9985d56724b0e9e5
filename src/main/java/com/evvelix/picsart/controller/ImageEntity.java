package com.evvelix.picsart.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.evvelix.picsart.EditPhoto;

/**
 * One sticker on the photo: its drawable, its centre in the photo view's pixels, its scale and
 * its angle in degrees.
 */
public class ImageEntity {

	int mResourceId;
	Resources mRes;
	Drawable mDrawable;
	boolean mFirstLoad = true;
	int mWidth, mHeight;
	float mCenterX, mCenterY, mScale = 1, mAngle = 0;

	public ImageEntity(Context context, int resId, Resources res) {
		mResourceId = resId;
		mRes = res;
	}

	/**
	 * Loads the drawable. A new sticker is placed at the centre of the photo view
	 * (EditPhoto.width x height), at most half as large as the view's shorter side.
	 */
	public void load(Context context) {
		mDrawable = mRes.getDrawable(mResourceId);
		mWidth = mDrawable.getIntrinsicWidth();
		mHeight = mDrawable.getIntrinsicHeight();
		if (mFirstLoad) {
			mFirstLoad = false;
			mCenterX = EditPhoto.width / 2f;
			mCenterY = EditPhoto.height / 2f;
			mScale = Math.min(1f, Math.min(EditPhoto.width, EditPhoto.height) / 2f / Math.max(mWidth, mHeight));
			mAngle = 0;
		}
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(mCenterX, mCenterY);
		canvas.rotate(mAngle);
		canvas.scale(mScale, mScale);
		mDrawable.setBounds(-mWidth / 2, -mHeight / 2, mWidth - mWidth / 2, mHeight - mHeight / 2);
		mDrawable.draw(canvas);
		canvas.restore();
	}

	/** True when (x, y) lies inside the sticker's turned and scaled rectangle. */
	public boolean containsPoint(float x, float y) {
		double rad = Math.toRadians(-mAngle);
		float dx = x - mCenterX, dy = y - mCenterY;
		double lx = dx * Math.cos(rad) - dy * Math.sin(rad);
		double ly = dx * Math.sin(rad) + dy * Math.cos(rad);
		return Math.abs(lx) <= mWidth * mScale / 2 && Math.abs(ly) <= mHeight * mScale / 2;
	}

	public void setPos(float centerX, float centerY, float scale, float angle) {
		mCenterX = centerX;
		mCenterY = centerY;
		mScale = scale;
		mAngle = angle;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public float getScale() {
		return mScale;
	}

	public float getAngle() {
		return mAngle;
	}
}
