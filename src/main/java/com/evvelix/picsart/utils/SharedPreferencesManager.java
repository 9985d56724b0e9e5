/*
 * Keeps usage counters and a rating flag in one private SharedPreferences file named after the
 * app's package. Each counter getter returns 0 when its key is absent. Each update method reads
 * the stored value, adds one and commits it back. The object holds only the preferences handle, so
 * every instance built from the same context sees the same values.
 */
package com.evvelix.picsart.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

	/**
	 * Each counter has its own key, so renaming one of these strings leaves the value saved under
	 * the old name unread.
	 */
	String TAG_APP_OPEN_COUNT = "TAG_APP_OPEN_COUNT";
	String TAG_RATE_FLAG = "TAG_RATE_FLAG";
	String TAG_SAVED_PICTURE_COUNT = "TAG_SAVED_PICTURE_COUNT";
	String TAG_SAVED_STICKER_COUNT = "TAG_SAVED_STICKER_COUNT";
	String TAG_SAVED_PIP_COUNT = "TAG_SAVED_PIP_COUNT";
	String TAG_SAVED_MIRROR_COUNT = "TAG_SAVED_MIRROR_COUNT";
	String TAG_SAVED_GIF_COUNT = "TAG_SAVED_GIF_COUNT";
	String TAG_SAVED_SHAPE_COUNT = "TAG_SAVED_SHAPE_COUNT";
	String TAG_SAVED_COLLAGE_COUNT = "TAG_SAVED_COLLAGE_COUNT";
	/**
	 * This key is public and static so other classes can read it. It differs from the open count
	 * key, so the two counters never share a value.
	 */
	public static String TAG_APP_COUNT = "appcount";

	SharedPreferences sp;

	public SharedPreferencesManager(Context context) {
		sp = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	public boolean isRateFlag() {
		// Returns true until setRateFlag has stored a value.
		return sp.getBoolean(TAG_RATE_FLAG, true);
	}

	public void setRateFlag(boolean flag) {
		sp.edit().putBoolean(TAG_RATE_FLAG, flag).commit();
	}

	public int getAppOpenCount() {
		return sp.getInt(TAG_APP_OPEN_COUNT, 0);
	}

	public void updateAppOpenCount() {
		int count = 0;
		// An absent key yields 0, so the first call stores 1, and a stored 4 becomes 5. At
		// Integer.MAX_VALUE the pre-increment wraps to Integer.MIN_VALUE.
		count = sp.getInt(TAG_APP_OPEN_COUNT, count);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		sp.edit().putInt(TAG_APP_OPEN_COUNT, ++count).commit();
	}

	public int getSavedPictureCount() {
		return sp.getInt(TAG_SAVED_PICTURE_COUNT, 0);
	}

	public void updateSavedPictureCount() {
		int count = 0;
		count = sp.getInt(TAG_SAVED_PICTURE_COUNT, count);
		sp.edit().putInt(TAG_SAVED_PICTURE_COUNT, ++count).commit();
	}

	public int getSavedStickerCount() {
		return sp.getInt(TAG_SAVED_STICKER_COUNT, 0);
	}

	public void updateSavedStickerCount() {
		int count = 0;
		count = sp.getInt(TAG_SAVED_STICKER_COUNT, count);
		sp.edit().putInt(TAG_SAVED_STICKER_COUNT, ++count).commit();
	}

	public int getSavedPIPCount() {
		return sp.getInt(TAG_SAVED_PIP_COUNT, 0);
	}

	public void updateSavedPIPCount() {
		int count = 0;
		count = sp.getInt(TAG_SAVED_PIP_COUNT, count);
		sp.edit().putInt(TAG_SAVED_PIP_COUNT, ++count).commit();
	}

	public int getSavedMirrorCount() {
		return sp.getInt(TAG_SAVED_MIRROR_COUNT, 0);
	}

	public void updateSavedMirrorCount() {
		int count = 0;
		count = sp.getInt(TAG_SAVED_MIRROR_COUNT, count);
		sp.edit().putInt(TAG_SAVED_MIRROR_COUNT, ++count).commit();
	}

	public int getSavedGIFCount() {
		return sp.getInt(TAG_SAVED_GIF_COUNT, 0);
	}

	public void updateSavedGIFCount() {
		int count = 0;
		count = sp.getInt(TAG_SAVED_GIF_COUNT, count);
		sp.edit().putInt(TAG_SAVED_GIF_COUNT, ++count).commit();
	}

	public int getSavedShapeCount() {
		return sp.getInt(TAG_SAVED_SHAPE_COUNT, 0);
	}

	public void updateSavedShapeCount() {
		int count = 0;
		count = sp.getInt(TAG_SAVED_SHAPE_COUNT, count);
		sp.edit().putInt(TAG_SAVED_SHAPE_COUNT, ++count).commit();
	}

	public int getSavedCollageCount() {
		return sp.getInt(TAG_SAVED_COLLAGE_COUNT, 0);
	}

	public void updateSavedCollageCount() {
		int count = 0;
		count = sp.getInt(TAG_SAVED_COLLAGE_COUNT, count);
		sp.edit().putInt(TAG_SAVED_COLLAGE_COUNT, ++count).commit();
	}

	public Integer getAppCount() {
		return sp.getInt(TAG_APP_COUNT, 0);
	}

	public void setAppCount() {
		// Uses the same read-then-increment as the update methods, but goes through getAppCount,
		// whose Integer result is unboxed before one is added.
		sp.edit().putInt(TAG_APP_COUNT, getAppCount() + 1).commit();
	}
}
