/*
 * Serves as the app's home screen: it counts launches to decide whether to show a rate prompt,
 * logs a Google Analytics screen view, records the display size, and wires every feature tile to
 * one click handler. Tapping a tile stores the chosen feature in the static cat, then either opens
 * the image-source panel or starts that feature's screen. On Android M and later this first asks
 * for storage read permission and resumes in onRequestPermissionsResult. A picked or captured
 * image is copied into mFileTemp and, depending on cat, is either scaled straight into
 * Const.bmScale or sent to CropImage. The cropped path is then decoded into a Const bitmap and
 * handed to the matching editor, so cat, mFileTemp and the Const statics must stay consistent
 * across these calls.
 */
package com.evvelix.picsart;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvelix.picsart.simplecropimage.CropImage;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One onClick serves every tile and the cancel icon, so each view is told apart only by its id.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	LinearLayout llMirror, llPip, llStickers ,llSettings, llGallery, llCamera, llPhotoShape,llGifMaker,llPhotoCollage,llAddTextOnPhoto;
	ImageView imgCancel;
	RelativeLayout rlDialogSelectImage;
	/**
	 * Public and static so other screens can read them; both are set in onCreate and follow the
	 * current orientation.
	 */
	public static int displayWidth;
	public static int displayHeight;
	DisplayMetrics metrics;

	/**
	 * mFileTemp is the working copy that every gallery or camera image is written to before
	 * scaling or cropping; destination is where the camera app is told to save its capture.
	 */
	File mFileTemp,destination;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Must stay distinct from the other request codes used here (1 gallery, 22 camera, 105 app
	 * settings), since onActivityResult dispatches on the code alone.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * Selected feature: 0 stickers, 1 picture-in-picture, 2 photo shape, 3 mirror, 4 collage, 5
	 * add text, -1 GIF maker. It is static, so the value is still there when the picker or
	 * permission callback returns.
	 */
	public static int cat = 0;

	// rate us
	SharedPreferencesManager spm;
	Tracker mTracker;
	TextView txt1, txt2;
	Typeface fStyle;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportActionBar().hide();

		spm = new SharedPreferencesManager(MainActivity.this);

		// The count is incremented before it is read, so the first launch already sees at least 1.
		spm.updateAppOpenCount();
		int appOpenCount = spm.getAppOpenCount();

		// Shown when the launch count is a multiple of 3 (for example 3, 6, 9), or when it is at
		// most 2 and at least 5 pictures were saved; both branches need the rate flag, so clearing
		// it stops the prompt for good.
		if (((appOpenCount % 3) == 0 && spm.isRateFlag())
				|| ((2 >= appOpenCount && 5 <= spm.getSavedPictureCount()) && spm.isRateFlag())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.str_rate_us));
			builder.setMessage(getResources().getString(R.string.str_rate_us_text1));
			builder.setPositiveButton(getResources().getString(R.string.str_rate_us_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Clearing the flag here, as with the neutral button, means the prompt is
					// never shown again; the negative button leaves it set.
					spm.setRateFlag(false);
					dialog.cancel();
					final String appPackageName = getPackageName();
					try {
						// The market scheme is tried first; if no app handles it, the catch opens
						// the same listing over the web.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}

				}
			});
			builder.setNegativeButton(getResources().getString(R.string.str_rate_us_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setNeutralButton(getResources().getString(R.string.str_rate_us_never), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					spm.setRateFlag(false);
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		// start Google Analytics for tracking
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Main Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets the layout draw under a transparent status bar; these calls need Lollipop,
			// hence the version check.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		try {
			// The temp file goes on external storage when it is mounted, and otherwise into the
			// app's private files directory.
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
			} else {
				mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// display parameters
		Resources res = getResources();
		metrics = res.getDisplayMetrics();
		// The larger side is used as width in landscape and the smaller in portrait; a 1080x1920
		// screen gives width 1080 and height 1920 in portrait, and 1920 and 1080 in landscape.
		displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
		displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);

		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		imgCancel = (ImageView) findViewById(R.id.img_cancel);
		rlDialogSelectImage = (RelativeLayout) findViewById(R.id.rl_dialog_select_image);
		llPip = (LinearLayout) findViewById(R.id.ll_pip);
		llStickers = (LinearLayout) findViewById(R.id.ll_stickers);
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);
		llMirror = (LinearLayout) findViewById(R.id.ll_mirror);
		llPhotoShape = (LinearLayout) findViewById(R.id.ll_photo_shape);
		llGallery = (LinearLayout) findViewById(R.id.ll_gallery);
		llCamera = (LinearLayout) findViewById(R.id.ll_camera);
		llPhotoCollage = (LinearLayout) findViewById(R.id.ll_photo_collage);
		llGifMaker = (LinearLayout) findViewById(R.id.ll_gif_maker);
		llAddTextOnPhoto = (LinearLayout) findViewById(R.id.ll_add_text_on_photo);

		fStyle = Typeface.createFromAsset(getAssets(), "fonts/Lato-Hairline.ttf");
		txt1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/FORTE.TTF"));
		txt2.setTypeface(fStyle);

		// Every tile and the cancel icon route to onClick below.
		llPip.setOnClickListener(this);
		llStickers.setOnClickListener(this);
		llMirror.setOnClickListener(this);
		llPhotoShape.setOnClickListener(this);
		llSettings.setOnClickListener(this);
		llGallery.setOnClickListener(this);
		llCamera.setOnClickListener(this);
		imgCancel.setOnClickListener(this);
		llGifMaker.setOnClickListener(this);
		llPhotoCollage.setOnClickListener(this);
		llAddTextOnPhoto.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		Log.e("test", "click: " + v.getId());
		Log.e("test", "click1: 2131558502");
		// Both branches use request code 1; KitKat and later use the document picker restricted to
		// openable images, older versions use ACTION_GET_CONTENT.
		if (v.getId() == R.id.ll_gallery) {
			rlDialogSelectImage.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), 1);
			} else {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), 1);
			}
		} else if (v.getId() == R.id.ll_camera) {
			rlDialogSelectImage.setVisibility(View.GONE);
			// The capture file is named from the current time, so each shot gets its own file;
			// EXTRA_OUTPUT makes the camera write the full image there instead of returning it in
			// the result.
			String timeStamp = dateToString(new Date(),"yyyy-MM-dd-hh-mm-ss");
			destination = new File(Environment.getExternalStorageDirectory(), timeStamp + ".jpg");

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
			startActivityForResult(intent, 22);
		} else if (v.getId() == R.id.ll_settings) {
			Intent i = new Intent(MainActivity.this, Settings.class);
			startActivity(i);
		} else if (v.getId() == R.id.img_cancel) {
			rlDialogSelectImage.setVisibility(View.GONE);
		} else {
			Log.e("test", "click2: 2131558502");
			// From Android M storage access is a runtime permission; earlier versions fall to the
			// else branch and dispatch directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.e("test", "click3: 2131558502");
				// Read before requestPermissions so it reflects the state before this request;
				// together with the app count below it separates a first request from one the user
				// has permanently refused.
				boolean showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
				if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

					// With permission held, tiles 0 to 3 open the image-source panel, while GIF
					// maker, collage and add text start their screens at once.
					if (v.getId() == R.id.ll_stickers) {
						Log.e("test", "cat1: " + cat);
						cat = 0;	
						rlDialogSelectImage.setVisibility(View.VISIBLE);
					} else if (v.getId() == R.id.ll_photo_shape) {
						cat = 2;
						rlDialogSelectImage.setVisibility(View.VISIBLE);
					} else if (v.getId() == R.id.ll_pip) {
						cat = 1;
						rlDialogSelectImage.setVisibility(View.VISIBLE);
					} else if (v.getId() == R.id.ll_mirror) {
						cat = 3;
						rlDialogSelectImage.setVisibility(View.VISIBLE);
					} else if (v.getId() == R.id.ll_gif_maker) {
						Intent i = new Intent(MainActivity.this, GifMaker.class);
						startActivity(i);
					} else if (v.getId() == R.id.ll_photo_collage) {
						cat = 4;
						Intent i = new Intent(MainActivity.this, PhotoCollageList.class);
						startActivity(i);
					} else if (v.getId() == R.id.ll_add_text_on_photo) {
						cat = 5;
						Log.e("test", "cat1: " + cat);
						Intent i = new Intent(MainActivity.this, ActivityMain.class);
						startActivity(i);
					}
				}else{
					// remember the target so the permission callback can continue to it
					if (v.getId() == R.id.ll_add_text_on_photo) {
						cat = 5;
					} else if (v.getId() == R.id.ll_gif_maker) {
						cat = -1;
					} else if (v.getId() == R.id.ll_photo_collage) {
						cat = 4;
					} else if (v.getId() == R.id.ll_stickers) {
						cat = 0;
					} else if (v.getId() == R.id.ll_pip) {
						cat = 1;
					} else if (v.getId() == R.id.ll_photo_shape) {
						cat = 2;
					} else if (v.getId() == R.id.ll_mirror) {
						cat = 3;
					}
					// Request code 200 is the one onRequestPermissionsResult acts on.
					String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};

					requestPermissions(permissions, 200);


					// The app count is raised only after a permission answer, so on the very first
					// request it is 0 and no dialog appears; later, with no rationale to show, the
					// user is offered the app settings screen.
					if(!showRationale && spm.getAppCount() > 0 ) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setMessage(getResources().getString(R.string.str_permission_msg))
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.str_yes_take_me_there), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getPackageName(), null);
										intent.setData(uri);
										// Request code 105 falls into the default branch of
										// onActivityResult, so returning from settings triggers
										// nothing.
										startActivityForResult(intent,105);
									}
								})
								.setNegativeButton(getResources().getString(R.string.str_rate_us_no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
			else {
				// Below Android M the permission is granted at install time, so the tile's action
				// runs straight away.
				if (v.getId() == R.id.ll_stickers) {
					Log.e("test", "cat2: " + cat);
					cat = 0;
					rlDialogSelectImage.setVisibility(View.VISIBLE);
				} else if (v.getId() == R.id.ll_photo_shape) {
					cat = 2;
					rlDialogSelectImage.setVisibility(View.VISIBLE);
				} else if (v.getId() == R.id.ll_pip) {
					cat = 1;
					rlDialogSelectImage.setVisibility(View.VISIBLE);
				} else if (v.getId() == R.id.ll_mirror) {
					cat = 3;
					rlDialogSelectImage.setVisibility(View.VISIBLE);
				} else if (v.getId() == R.id.ll_gif_maker) {
					cat = -1;
					Intent i = new Intent(MainActivity.this, GifMaker.class);
					startActivity(i);
				} else if (v.getId() == R.id.ll_photo_collage) {
					cat = 4;
					Intent i = new Intent(MainActivity.this, PhotoCollageList.class);
					startActivity(i);
				} else if (v.getId() == R.id.ll_add_text_on_photo) {
					cat = 5;
					Log.e("test", "cat2: " + cat);
					Intent i = new Intent(MainActivity.this, ActivityMain.class);
					startActivity(i);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 1:
				try {
					// Only the presence of data is checked; when it is null nothing happens.
					if (data != null) {
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Action")
								.setAction("From Gallery")
								.build());
						// Try-with-resources closes both streams even when copying fails, so
						// mFileTemp is not left open.
						try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
								FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
							copyStream(inputStream, fileOutputStream);
						}
						// Picture-in-picture skips cropping: a screen narrower than
						// Const.totalSize loads via getBitmap with that size, otherwise via
						// getScaleBitmap, and the preview opens only if a bitmap came back.
						if (cat == 1) {
							if (displayWidth < Const.totalSize)
								Const.bmScale = Const.getBitmap(MainActivity.this, mFileTemp.getPath(), Const.totalSize);
							else
								Const.bmScale = Const.getScaleBitmap(MainActivity.this, mFileTemp.getPath());
							if (Const.bmScale != null) {
								Intent i = new Intent(MainActivity.this, PreviewImage.class);
								startActivity(i);
							}
						} else if (cat == 3) {
							// Mirror keeps both the temp path and a scaled bitmap in Const before
							// cropping, so the mirror screen can use both.
							Const.imgMirrorPath = mFileTemp.getPath();
							Const.bmScale = Const.getScaleBitmap(MainActivity.this, mFileTemp.getPath());
							startCropImage();
						} else
							startCropImage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case REQUEST_CODE_CROP_IMAGE:
				try {
					// If the crop screen returns no data, the resulting exception is caught below
					// and no editor is launched.
					String path = data.getStringExtra("image-path");

					if (path != null) {
						// Each category decodes the cropped file into the Const field its editor
						// reads, and starts the editor only when decoding succeeded.
						if (cat == 0) {
							Const.bmCrop = BitmapFactory.decodeFile(path);
							if (Const.bmCrop != null) {
								Intent i = new Intent(MainActivity.this, EditPhoto.class);
								startActivity(i);
							}
						} else if (cat == 1) {
							Const.bmScale = BitmapFactory.decodeFile(path);
							if (Const.bmScale != null) {
								Intent i = new Intent(MainActivity.this, PIPPhoto.class);
								startActivity(i);
							}
						} else if (cat == 2) {
							// The shape index is reset so the blur screen starts from the first
							// shape; two separate decodes give two independent bitmaps, so
							// changing one leaves the other untouched.
							PhotoBlur.posSelectedShape = 0;
							Const.bmCropShape = BitmapFactory.decodeFile(path);
							Const.bmCropBlurShape = BitmapFactory.decodeFile(path);
							if (Const.bmCropShape != null) {
								Intent i = new Intent(MainActivity.this, PhotoBlur.class);
								startActivity(i);
							}
						} else if (cat == 3) {
							Const.bmCrop = BitmapFactory.decodeFile(path);
							if (Const.bmCrop != null) {
								Intent i = new Intent(MainActivity.this, MirrorEffect.class);
								startActivity(i);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 22:
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("From Camera")
							.build());
					// The camera file is decoded and re-encoded as JPEG at quality 100, then
					// written to mFileTemp, so the steps after this read the same temp path as the
					// gallery flow; a failed decode throws and is caught below.
					String filePath = destination.getAbsolutePath();
					Bitmap cameraBitmap = BitmapFactory.decodeFile(filePath);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

					try (InputStream inputStream = new ByteArrayInputStream(bytes.toByteArray());
							FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
						copyStream(inputStream, fileOutputStream);
					}
					// Same dispatch on cat as the gallery result above.
					if (cat == 1) {
						if (displayWidth < Const.totalSize)
							Const.bmScale = Const.getBitmap(MainActivity.this, mFileTemp.getPath(), Const.totalSize);
						else
							Const.bmScale = Const.getScaleBitmap(MainActivity.this, mFileTemp.getPath());
						if (Const.bmScale != null) {
							Intent i = new Intent(MainActivity.this, PreviewImage.class);
							startActivity(i);
						}
					} else if (cat == 3) {
						Const.imgMirrorPath = mFileTemp.getPath();
						Const.bmScale = Const.getScaleBitmap(MainActivity.this, mFileTemp.getPath());
						startCropImage();
					} else
						startCropImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Every branch passes the temp file and request code 3; they differ only in the scale flag and
	 * aspect extras that CropImage reads: cat 1 unscaled 1:1, cat 2 scaled 1:1, cat 3 scaled 1:2,
	 * anything else scaled 2:2.
	 */
	private void startCropImage() {

		if (cat == 1 ) {
			Intent intent = new Intent(MainActivity.this, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		} else if (cat == 2) {
			Intent intent = new Intent(MainActivity.this, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		} else if (cat == 3) {
			Intent intent = new Intent(MainActivity.this, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 2);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		} else {
			Intent intent = new Intent(MainActivity.this, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 2);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, writing only the bytes actually read; a
	 * 2500-byte input is written as 1024, 1024 and 452 bytes. Neither stream is closed here, so
	 * callers own them.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the image-source panel and only finishes the activity when the panel
		// is already hidden.
		if (rlDialogSelectImage.getVisibility() == View.VISIBLE) {
			rlDialogSelectImage.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so Const.saveFlag is 0 whenever the home screen is
		// showing.
		Const.saveFlag = 0;
	}

	public String dateToString(Date date, String format) {
		// A new formatter is built on each call using the default locale, so the camera file name
		// follows the device's locale settings.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	@Override
	public void onRequestPermissionsResult (int permsRequestCode, String[] permissions, int[] grantResults) {
		// Counted on every permission answer, whatever the result; this is what makes the settings
		// dialog in onClick possible from the second request on.
		spm.setAppCount();
		Log.e("test","cat: " + cat);
		switch (permsRequestCode){
			case 200:
				// An empty result array, as from an interrupted request, counts as not granted and
				// nothing happens. On a grant, the cat saved in onClick picks the target: -1 GIF
				// maker, 4 collage, 5 add text, and 0 to 3 open the image-source panel.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					if (-1 == cat) {
						Intent i = new Intent(MainActivity.this, GifMaker.class);
						startActivity(i);
					} else if (4 == cat) {
						cat = 4;
						Intent i = new Intent(MainActivity.this, PhotoCollageList.class);
						startActivity(i);
					} else if (5 == cat) {
						cat = 5;
						Intent i = new Intent(MainActivity.this, ActivityMain.class);
						startActivity(i);
					} else {
						rlDialogSelectImage.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}
}
