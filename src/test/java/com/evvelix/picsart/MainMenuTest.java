/*
 * Drives the main menu under Robolectric. A menu item opens the select-image dialog; a gallery or
 * camera result leads to a CropImage request, and the crop's own result leads on to EditPhoto.
 * Other tests cover the storage permission request, when the rate dialog appears and the counts
 * shown in Settings. MainActivity.cat, Const.bmCrop and the shared preferences are static or
 * app-wide state, so each test sets up what it relies on.
 */
package com.evvelix.picsart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evvelix.picsart.simplecropimage.CropImage;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

	static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

	/**
	 * Granting before the build means the activity already holds the permission when it is set up.
	 * Each call creates and resumes a new MainActivity, and the rate dialog test counts these
	 * starts.
	 */
	MainActivity start(boolean granted) {
		if (granted)
			shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(READ);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fills a w x h bitmap with red and writes it in the given format. Parent directories are
	 * created because the camera output path may sit in a folder that does not exist yet.
	 */
	static void writePicture(File file, int w, int h, Bitmap.CompressFormat format) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(format, 100, out);
		out.close();
	}

	// item -> dialog -> gallery with a picture of 300x200 -> the CropImage request
	IntentForResult pickFromGallery(MainActivity main, int item) throws Exception {
		// The item must make the select-image dialog visible before its gallery button is pressed.
		main.findViewById(item).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_dialog_select_image).getVisibility());
		main.findViewById(R.id.ll_gallery).performClick();
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		File picture = new File(main.getCacheDir(), "mine.png");
		writePicture(picture, 300, 200, Bitmap.CompressFormat.PNG);
		// Answering the chooser with a file Uri must make the activity start CropImage next, and
		// that request is returned for the caller to run.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		return crop;
	}

	@Test
	public void stickersPickCropAndSaveOpenEditPhotoWithTheCrop() throws Exception {
		MainActivity main = start(true);
		assertEquals(View.GONE, main.findViewById(R.id.rl_dialog_select_image).getVisibility());
		IntentForResult crop = pickFromGallery(main, R.id.ll_stickers);
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropImage.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
		// The crop screen's result intent goes back to main as the answer to the crop request.
		// Main then starts EditPhoto and leaves the cropped bitmap in Const.bmCrop.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());
		assertEquals(EditPhoto.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// aspect 2:2 on 300x200 gives the largest centred square
		assertEquals(200, Const.bmCrop.getWidth());
		assertEquals(200, Const.bmCrop.getHeight());
	}

	@Test
	public void cancelInCropReturnsToTheMenu() throws Exception {
		MainActivity main = start(true);
		IntentForResult crop = pickFromGallery(main, R.id.ll_mirror);
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropImage.findViewById(R.id.btn_cancel).performClick();
		assertTrue(cropImage.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());
		// Clearing earlier starts means the null check below sees only what the cancelled result
		// starts, which must be nothing.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	// stands for the platform's media provider: a camera request with a file Uri gets it scanned
	// (targetSdkVersion 23); this one answers with the file's own Uri
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers a call with a Bundle whose EXTRA_STREAM is the file Uri for the given path. The
		 * other operations return null or 0.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraStartsACaptureIntoAFileThatGoesToTheCrop() throws Exception {
		// Registered under MediaStore.AUTHORITY before main is built, so the capture flow reaches
		// this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity main = start(true);
		main.findViewById(R.id.ll_photo_shape).performClick();
		main.findViewById(R.id.ll_camera).performClick();
		IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());
		// The test plays the camera app: it writes a 120x80 JPEG to the requested output path,
		// then answers RESULT_OK with no data because the picture is already at the known path.
		writePicture(new File(output.getPath()), 120, 80, Bitmap.CompressFormat.JPEG);
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// The crop request carries the captured file's path in "image-path"; decoding it gives the
		// 120 px width written above.
		assertEquals(120, BitmapFactory.decodeFile(crop.getStringExtra("image-path")).getWidth());
	}

	@Test
	public void permissionGrantContinuesToTheChosenItem() {
		// Set to 5 first, so the later check proves that clicking mirror sets it to 3.
		MainActivity.cat = 5;
		MainActivity main = start(false);
		main.findViewById(R.id.ll_mirror).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.rl_dialog_select_image).getVisibility());
		// Without the permission the click leaves the dialog hidden and requests permission with
		// code 200.
		assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(READ);
		shadowOf(main).clearNextStartedActivities();
		// The callback is invoked by hand with the grant. Afterwards the dialog must open for the
		// chosen item, and no activity must be started.
		main.onRequestPermissionsResult(200, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(3, MainActivity.cat);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_dialog_select_image).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void rateDialogEveryThirdStartOrEarlyWithFiveSavedPicturesUntilNever() {
		// The latest dialog left over from earlier tests is the baseline. The first two starts
		// show nothing new, and the third shows a dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		start(false);
		start(false);
		assertSame(before, ShadowDialog.getLatestDialog());
		start(false);
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Application app = RuntimeEnvironment.getApplication();
		// Clears the preferences file named after the package, then records five saved pictures,
		// so the very next start shows the dialog early.
		app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
		SharedPreferencesManager spm = new SharedPreferencesManager(app);
		for (int i = 0; i < 5; i++)
			spm.updateSavedPictureCount();
		start(false);
		AlertDialog early = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(early.isShowing());
		early.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling runs the work posted by the neutral button's click before the next start.
		shadowOf(Looper.getMainLooper()).idle();
		start(false);
		start(false);
		// After the clear, these are the second and third starts, and a third start would show the
		// dialog by the every-third rule. The latest dialog still being the early one shows that
		// the neutral choice stopped further dialogs.
		assertSame(early, ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsShowsTheCountsAndTheirRise() {
		MainActivity main = start(true);
		SharedPreferencesManager spm = new SharedPreferencesManager(main);
		// One picture and one GIF are recorded before Settings opens; mirror stays 0.
		spm.updateSavedPictureCount();
		spm.updateSavedGIFCount();
		main.findViewById(R.id.ll_settings).performClick();
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup();
		assertEquals("All pictures: 1", ((TextView) c.get().findViewById(R.id.txt_saved_picture)).getText().toString());
		assertEquals("GIF: 1", ((TextView) c.get().findViewById(R.id.txt_saved_gif)).getText().toString());
		assertEquals("Mirror: 0", ((TextView) c.get().findViewById(R.id.txt_saved_mirror)).getText().toString());
		spm.updateSavedPictureCount();
		// Pausing and resuming must refresh the text to the new count of 2, not only the value
		// read at creation.
		c.pause().resume();
		assertEquals("All pictures: 2", ((TextView) c.get().findViewById(R.id.txt_saved_picture)).getText().toString());
	}
}
