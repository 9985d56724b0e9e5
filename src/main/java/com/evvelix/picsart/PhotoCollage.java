/*
 * Builds a collage editor screen. A square area as wide as the screen holds up to five cells, and
 * each cell's geometry, shape mask and border flag come from Const.getCollageData. That data is
 * kept in the static arrCollage list in units of Const.totalCollageSize. Tapping a cell's attach
 * icon opens an image picker (request 1) and copies the pick into mFileTemp. The copy goes to
 * CropImage (REQUEST_CODE_CROP_IMAGE), and the crop is then scaled or masked into that cell's
 * bitmap. Effects run in the effectImages task and redraw through setCollageView, background
 * choices rebuild bordered cells through getBorderBitmap, and Done renders PhotoSortrView onto
 * Const.bmCanvas before opening SavePhoto.
 */
package com.evvelix.picsart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvelix.picsart.simplecropimage.CropImage;
import com.evvelix.picsart.utils.Collage;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.ImageEffects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Serves as the click listener for the attach icons, the two tabs and the Done button, and as the
 * touch listener that picks the selected cell. Cell index i (0 to 4) always maps to the views
 * rl(i+1) and rlAttach(i+1).
 */
public class PhotoCollage extends AppCompatActivity implements OnClickListener, OnTouchListener{

	HorizontalScrollView mSvEffect;
	/**
	 * rl1 to rl5 show the cell images and rlAttach1 to rlAttach5 the matching attach icons.
	 * rlLoading is shown while an effect task runs.
	 */
	RelativeLayout rlMain, rl1, rl2, rl3, rl4, rl5, rlAttach1, rlAttach2, rlAttach3, rlAttach4, rlAttach5, rlLoading, rlDone;
	LinearLayout llBgColorList, llBgImageList, llEffectList, llBackground;
	TextView txtBackground, txtEffect;
	View vBackground, vEffect;
	Animation slideShow;

	/**
	 * Static so that the static getBorderBitmap can read cell data. It is rebuilt on every
	 * onCreate, so it always holds the data of the template opened last. Entry 0 also carries the
	 * background value shared by all cells.
	 */
	public static ArrayList<Collage> arrCollage;
	/**
	 * Side of the square collage area in pixels. Every template coordinate is multiplied by it and
	 * divided by Const.totalCollageSize.
	 */
	public static int displayWidth;

	/**
	 * back counts presses for the two-step exit in onBackPressed, and other actions reset it to 0.
	 * posSelectedShapeTemp holds the cell whose attach icon was tapped while the picker and
	 * cropper run. It becomes posSelectedShape only when a crop returns with a path, so a
	 * cancelled pick leaves the current selection alone. posEffect is the list index of the last
	 * chosen effect.
	 */
	int back = 0, posCollage = 0, posSelectedShape = 0, posSelectedShapeTemp = 0, posEffect = 0;

	Tracker mTracker;
	InterstitialAd mInterstitialAd;

	/**
	 * Scratch file that the picked image is copied into before cropping. It stays null if creating
	 * the File object throws.
	 */
	File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	public static int displayHeight;

	/**
	 * Must differ from the picker's request code 1 so that onActivityResult can tell the two
	 * results apart.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 3;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_collage);

		getSupportActionBar().hide();
		// Counter shared across screens. An interstitial is requested only when the count is a
		// multiple of seven, for example at 7, 14 and 21.
		Const.intPageCount++;
		if(Const.intPageCount%7 == 0)
		{
			mInterstitialAd = new InterstitialAd(this);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
			mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {
				// The interstitial is shown as soon as it has loaded.
				public void onAdLoaded() {
					if(mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}
			});
		}

		// Reports this screen once per creation to the analytics tracker held by the application
		// object.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Collage Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		final AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		mAdView.loadAd(adRequest);
		// The banner is switched to visible only when an ad has loaded.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mAdView.setVisibility(View.VISIBLE);
			}
		});

		// Window.setStatusBarColor exists only from API 21. The system-bar-background flag must be
		// set and the translucent flag cleared for the color to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.app_bg));
		}

		// Uses shared external storage when it is mounted and otherwise the app's private files
		// directory. An exception here is only printed and leaves mFileTemp null.
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)){
				mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
			} else {
				mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		slideShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_show);

		llBgColorList = (LinearLayout) findViewById(R.id.ll_bg_color_list);
		llBgImageList = (LinearLayout) findViewById(R.id.ll_bg_image_list);
		llEffectList = (LinearLayout) findViewById(R.id.ll_effect_list);
		llBackground = (LinearLayout) findViewById(R.id.ll_background);
		mSvEffect = (HorizontalScrollView) findViewById(R.id.sv_effect_list);

		rlMain = (RelativeLayout) findViewById(R.id.rl_main);
		rl1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl2 = (RelativeLayout) findViewById(R.id.rl_2);
		rl3 = (RelativeLayout) findViewById(R.id.rl_3);
		rl4 = (RelativeLayout) findViewById(R.id.rl_4);
		rl5 = (RelativeLayout) findViewById(R.id.rl_5);
		rlAttach1 = (RelativeLayout) findViewById(R.id.rl_attach_1);
		rlAttach2 = (RelativeLayout) findViewById(R.id.rl_attach_2);
		rlAttach3 = (RelativeLayout) findViewById(R.id.rl_attach_3);
		rlAttach4 = (RelativeLayout) findViewById(R.id.rl_attach_4);
		rlAttach5 = (RelativeLayout) findViewById(R.id.rl_attach_5);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		rlDone = (RelativeLayout) findViewById(R.id.rl_done);

		txtBackground = (TextView) findViewById(R.id.txt_background);
		txtEffect = (TextView) findViewById(R.id.txt_effect);

		vBackground = findViewById(R.id.v_background);
		vEffect = findViewById(R.id.v_effect);
		// Only the background tab's indicator is shown at start.
		vEffect.setVisibility(View.GONE);


		Resources r = getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		// Width is the shorter screen side in portrait and the longer side in landscape, and
		// height is the opposite. A 1080x1920 portrait display gives displayWidth 1080 and
		// displayHeight 1920.
		displayWidth = (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
		displayHeight = (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);

		// Template index chosen by the caller, or the first template when the extra is absent.
		posCollage = getIntent().getIntExtra("CollagePosition", 0);
		arrCollage = new ArrayList<Collage>();
		arrCollage.addAll(Const.getCollageData(posCollage));

		// The collage area is a square with displayWidth on each side, so the same scale factor
		// applies to x and y.
		RelativeLayout.LayoutParams rlMainParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
		rlMain.setLayoutParams(rlMainParams);
		rlMain.setBackgroundColor(Color.parseColor("#ffffff"));

		// Positions each cell and its attach icon. Sizes and offsets are scaled as value *
		// displayWidth / Const.totalCollageSize in integer math, multiplying first to keep
		// precision. For example, with a totalCollageSize of 1000 and displayWidth 1080, a cell
		// 500 units wide at x 250 becomes 540 px wide at x 270. Entries beyond index 4 have no
		// view and are ignored.
		for(int i = 0; i<arrCollage.size(); i++)
		{
			if(i == 0)
			{

				RelativeLayout.LayoutParams rl1Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getHeight()*displayWidth)/Const.totalCollageSize));
				rl1.setLayoutParams(rl1Params);
				rl1.setX(((arrCollage.get(i).getX()*displayWidth)/Const.totalCollageSize));
				rl1.setY(((arrCollage.get(i).getY()*displayWidth)/Const.totalCollageSize));


				// Before any photo is picked, a bordered cell shows a frame built from the current
				// background. A plain cell with no shape name shows grey, and a shaped cell shows
				// the shape asset itself.
				if(arrCollage.get(i).isFlagBorder()){

					Bitmap b = getBorderBitmap(PhotoCollage.this, i);
					Drawable d = new BitmapDrawable(b);
					rl1.setBackgroundDrawable(d);

				}else{
					if (arrCollage.get(i).getsName().equals("")) {

						rl1.setBackgroundColor(Color.parseColor("#888888"));

					} else {

						Bitmap b = getOverlayBitmap(PhotoCollage.this, arrCollage.get(i).getsName());
						Drawable d = new BitmapDrawable(b);
						rl1.setBackgroundDrawable(d);
					}
				}

				// The attach icon uses its own icon rectangle from the template data, scaled the
				// same way as the cell.
				RelativeLayout.LayoutParams rlAttach1Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getIconWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getIconHeight()*displayWidth)/Const.totalCollageSize));
				rlAttach1.setLayoutParams(rlAttach1Params);
				rlAttach1.setX(((arrCollage.get(i).getIconX()*displayWidth)/Const.totalCollageSize));
				rlAttach1.setY(((arrCollage.get(i).getIconY()*displayWidth)/Const.totalCollageSize));
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);

			}
			else if(i == 1)
			{

				RelativeLayout.LayoutParams rl2Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getHeight()*displayWidth)/Const.totalCollageSize));
				rl2.setLayoutParams(rl2Params);
				rl2.setX(((arrCollage.get(i).getX()*displayWidth)/Const.totalCollageSize));
				rl2.setY(((arrCollage.get(i).getY()*displayWidth)/Const.totalCollageSize));

				if(arrCollage.get(i).isFlagBorder()){

					Bitmap b = getBorderBitmap(PhotoCollage.this, i);
					Drawable d = new BitmapDrawable(b);
					rl2.setBackgroundDrawable(d);

				}else{

					if (arrCollage.get(i).getsName().equals("")) 
					{
						rl2.setBackgroundColor(Color.parseColor("#888888"));
					}
					else 
					{
						Bitmap b = getOverlayBitmap(PhotoCollage.this, arrCollage.get(i).getsName());
						Drawable d = new BitmapDrawable(b);
						rl2.setBackgroundDrawable(d);
					}

				}

				RelativeLayout.LayoutParams rlAttach2Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getIconWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getIconHeight()*displayWidth)/Const.totalCollageSize));
				rlAttach2.setLayoutParams(rlAttach2Params);
				rlAttach2.setX(((arrCollage.get(i).getIconX()*displayWidth)/Const.totalCollageSize));
				rlAttach2.setY(((arrCollage.get(i).getIconY()*displayWidth)/Const.totalCollageSize));
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
			else if(i == 2)
			{
				RelativeLayout.LayoutParams rl3Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getHeight()*displayWidth)/Const.totalCollageSize));
				rl3.setLayoutParams(rl3Params);
				rl3.setX(((arrCollage.get(i).getX()*displayWidth)/Const.totalCollageSize));
				rl3.setY(((arrCollage.get(i).getY()*displayWidth)/Const.totalCollageSize));

				if(arrCollage.get(i).isFlagBorder()){

					Bitmap b = getBorderBitmap(PhotoCollage.this, i);
					Drawable d = new BitmapDrawable(b);
					rl3.setBackgroundDrawable(d);

				}else{

					if (arrCollage.get(i).getsName().equals("")) {
						rl3.setBackgroundColor(Color.parseColor("#888888"));
					} else {
						Bitmap b = getOverlayBitmap(PhotoCollage.this, arrCollage.get(i).getsName());
						Drawable d = new BitmapDrawable(b);
						rl3.setBackgroundDrawable(d);
					}

				}

				RelativeLayout.LayoutParams rlAttach3Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getIconWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getIconHeight()*displayWidth)/Const.totalCollageSize));
				rlAttach3.setLayoutParams(rlAttach3Params);
				rlAttach3.setX(((arrCollage.get(i).getIconX()*displayWidth)/Const.totalCollageSize));
				rlAttach3.setY(((arrCollage.get(i).getIconY()*displayWidth)/Const.totalCollageSize));
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
			else if(i == 3)
			{
				RelativeLayout.LayoutParams rl4Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getHeight()*displayWidth)/Const.totalCollageSize));
				rl4.setLayoutParams(rl4Params);
				rl4.setX(((arrCollage.get(i).getX()*displayWidth)/Const.totalCollageSize));
				rl4.setY(((arrCollage.get(i).getY()*displayWidth)/Const.totalCollageSize));

				if(arrCollage.get(i).isFlagBorder()){

					Bitmap b = getBorderBitmap(PhotoCollage.this, i);
					Drawable d = new BitmapDrawable(b);
					rl4.setBackgroundDrawable(d);

				}else{

					if (arrCollage.get(i).getsName().equals("")) {
						rl4.setBackgroundColor(Color.parseColor("#888888"));
					} else {
						Bitmap b = getOverlayBitmap(PhotoCollage.this, arrCollage.get(i).getsName());
						Drawable d = new BitmapDrawable(b);
						rl4.setBackgroundDrawable(d);
					}

				}

				RelativeLayout.LayoutParams rlAttach4Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getIconWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getIconHeight()*displayWidth)/Const.totalCollageSize));
				rlAttach4.setLayoutParams(rlAttach4Params);
				rlAttach4.setX(((arrCollage.get(i).getIconX()*displayWidth)/Const.totalCollageSize));
				rlAttach4.setY(((arrCollage.get(i).getIconY()*displayWidth)/Const.totalCollageSize));
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
			else if(i == 4)
			{
				RelativeLayout.LayoutParams rl5Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getHeight()*displayWidth)/Const.totalCollageSize));
				rl5.setLayoutParams(rl5Params);
				rl5.setX(((arrCollage.get(i).getX()*displayWidth)/Const.totalCollageSize));
				rl5.setY(((arrCollage.get(i).getY()*displayWidth)/Const.totalCollageSize));

				if(arrCollage.get(i).isFlagBorder()){

					Bitmap b = getBorderBitmap(PhotoCollage.this, i);
					Drawable d = new BitmapDrawable(b);
					rl5.setBackgroundDrawable(d);

				}else{

					if (arrCollage.get(i).getsName().equals("")) {
						rl5.setBackgroundColor(Color.parseColor("#888888"));
					} else {
						Bitmap b = getOverlayBitmap(PhotoCollage.this, arrCollage.get(i).getsName());
						Drawable d = new BitmapDrawable(b);
						rl5.setBackgroundDrawable(d);
					}

				}

				RelativeLayout.LayoutParams rlAttach5Params = new RelativeLayout.LayoutParams(((arrCollage.get(i).getIconWidth()*displayWidth)/Const.totalCollageSize), ((arrCollage.get(i).getIconHeight()*displayWidth)/Const.totalCollageSize));
				rlAttach5.setLayoutParams(rlAttach5Params);
				rlAttach5.setX(((arrCollage.get(i).getIconX()*displayWidth)/Const.totalCollageSize));
				rlAttach5.setY(((arrCollage.get(i).getIconY()*displayWidth)/Const.totalCollageSize));
				rlAttach5.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
		}

		rlAttach1.setOnClickListener(this);
		rlAttach2.setOnClickListener(this);
		rlAttach3.setOnClickListener(this);
		rlAttach4.setOnClickListener(this);
		rlAttach5.setOnClickListener(this);
		txtEffect.setOnClickListener(this);
		txtBackground.setOnClickListener(this);

		// Cells get touch listeners rather than click listeners so that onTouch can test the pixel
		// under the finger and decline touches on transparent parts of a shape.
		rl1.setOnTouchListener(this);
		rl2.setOnTouchListener(this);
		rl3.setOnTouchListener(this);
		rl4.setOnTouchListener(this);
		rl5.setOnTouchListener(this);
		rlDone.setOnClickListener(this);

		// Fills the three horizontal pickers. Each one inflates a row for every entry of its Const
		// array.
		backgroundImage();
		//------------set background color
		bakgroundColor();
		//-------------set Effect List 
		setEffectList();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// When Const.saveFlag is 1 as this screen returns to the front, the screen closes.
		if(1 == Const.saveFlag){

			finish();

		}else{

			// The stickers flag is cleared first so the redirect happens only once. Then EditPhoto
			// opens and this screen closes.
			if(SavePhoto.flagStickers){

				SavePhoto.flagStickers = false;
				Intent i = new Intent(PhotoCollage.this, EditPhoto.class);
				startActivity(i);
				finish();

			}

		}

	}

	@Override
	public void onBackPressed() {
		// The first press only warns and arms the exit. A second press while back is still 1 frees
		// the bitmaps and closes. Picking a background image or an effect, or pressing Done, sets
		// back to 0, so the warning is needed again.
		if(back == 0)
		{
			back = 1;
			Toast.makeText(this, getResources().getString(R.string.str_exit), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Recycles the rendered canvas and every cell's base and effect bitmaps. Any
			// exception, for example from a cell whose bitmap is null, is caught and stops the
			// remaining recycling, but finish still runs.
			try
			{
				Const.bmCanvas.recycle();
				for(int i=0;i<arrCollage.size();i++){
					arrCollage.get(i).getBm().recycle();
					arrCollage.get(i).getBmEffect().recycle();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * Decodes an image from the collage asset folder. An empty or null name picks a random file
	 * from that folder, so the result can differ between calls. A failure to list or open the
	 * asset returns null, and callers that scale the result then throw.
	 */
	public static Bitmap getOverlayBitmap(Context mContext, String requestedName)
	{
		String name = null;

		if (TextUtils.isEmpty(requestedName)) 
		{

			try 
			{

				final String[] files = mContext.getAssets().list("collage");
				if (files != null)
				{

					if (files.length > 0) {

						// Math.random() is in [0,1), so the index stays within 0 to length-1. With
						// 8 files, a random value of 0.99 gives index 7.
						name = files[(int) (Math.random() * files.length)];

					}

				}

			} catch (final IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			name = requestedName;
		}


		final InputStream stream;
		try 
		{

			stream = mContext.getAssets().open("collage/" + name);

			// The inner finally closes the stream whether or not decoding succeeds. An IOException
			// from close reaches the outer catch and yields null even if decoding worked.
			try 
			{
				return BitmapFactory.decodeStream(stream);
			} 
			finally 
			{
				stream.close();
			}
		} 
		catch (final IOException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Each attach icon records its cell index in posSelectedShapeTemp before opening the
		// picker. The index is committed only after a successful crop.
		if(v.getId() == R.id.rl_attach_1)
		{
			posSelectedShapeTemp = 0;
			attachFile();
		}
		else if(v.getId() == R.id.rl_attach_2)
		{
			posSelectedShapeTemp = 1;
			attachFile();
		}
		else if(v.getId() == R.id.rl_attach_3)
		{
			posSelectedShapeTemp = 2;
			attachFile();
		}
		else if(v.getId() == R.id.rl_attach_4)
		{
			posSelectedShapeTemp = 3;
			attachFile();
		}
		else if(v.getId() == R.id.rl_attach_5)
		{
			posSelectedShapeTemp = 4;
			attachFile();
		}
		else if(v.getId() == R.id.rl_done)
		{
			// Renders the collage for saving. PhotoSortrView loads its images from this activity
			// and draws onto a new square ARGB bitmap with Const.totalCollageSize on each side, so
			// the output size follows the template scale, not the screen. Const.flagSave is true
			// only while this block runs. Any exception skips the SavePhoto launch, but the flag
			// is still cleared.
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Done Collage").build());
			back = 0;
			Const.flagSave = true;
			try{

				PhotoSortrView p = new PhotoSortrView(PhotoCollage.this);
				p.loadImages(PhotoCollage.this);
				Const.bmCanvas = Bitmap.createBitmap(Const.totalCollageSize, Const.totalCollageSize, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(Const.bmCanvas);
				p.draw(canvas);
				Intent i = new Intent(PhotoCollage.this, SavePhoto.class);
				startActivity(i);

			}catch (Exception e) {
				e.printStackTrace();
			}
			Const.flagSave = false;
		}
		else if(v.getId() == R.id.txt_background)
		{
			// The two tabs switch which panel is visible and which underline indicator shows.
			llBackground.setVisibility(View.VISIBLE);
			mSvEffect.setVisibility(View.GONE);
			vEffect.setVisibility(View.GONE);
			vBackground.setVisibility(View.VISIBLE);
		}
		else if(v.getId() == R.id.txt_effect)
		{
			llBackground.setVisibility(View.GONE);
			mSvEffect.setVisibility(View.VISIBLE);
			vBackground.setVisibility(View.GONE);
			vEffect.setVisibility(View.VISIBLE);
		}
	}

	// Applies the chosen effect to the selected shape's bitmap in the background
	class effectImages extends AsyncTask<Void, Void, Void> {

		/**
		 * Created on the UI thread in onPreExecute and used in the background for effect ids 101
		 * to 113.
		 */
		ImageEffects imgFilter;

		/**
		 * Effect id taken from Const.arrEffectsPos, not the list index. It selects the switch case
		 * in doInBackground.
		 */
		int position;

		/**
		 * Holds the filtered result before it is stored as the cell's effect bitmap.
		 */
		Bitmap bm = null;

		/**
		 * The cell selected when the task starts, kept if the user taps another cell while it runs.
		 */
		int posSelectedShape = PhotoCollage.this.posSelectedShape;

		public effectImages(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work. The loading overlay is hidden
			// again in onPostExecute.
			rlLoading.setVisibility(View.VISIBLE);
			imgFilter = new ImageEffects();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Every case filters the cell's base bitmap from getBm, never the previous effect
			// bitmap, so a new effect replaces the old one instead of stacking on it. When the
			// cell has a shape name, bmShape scales the filtered image to the cell's template size
			// and cuts it to the shape. The result goes to setBmEffect, and the base bitmap is
			// left unchanged, so effect 0 can return to it.
			try
			{ 

				switch (position) 
				{

					case 3:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 3, 5), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 3, 5);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 4:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 4, 5), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 4, 5);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 5:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 5, 200, 100, 50), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 5, 200, 100, 50);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 6:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 6, 10), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 6, 10);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 12:

						// These arguments are derived from the photo size. A 600x400 bitmap gives
						// 200, 200 and 300.
						int w = arrCollage.get(posSelectedShape).getBm().getWidth();
						int h = arrCollage.get(posSelectedShape).getBm().getHeight();

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 12, w/3, h/2, w/2), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 12, w/3, h/2, w/2);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 13:

						// The argument is 95 percent of half the bitmap width, computed as a
						// double. A width of 600 gives 300.0 * 95.0 / 100 = 285.0.
						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 13, ((arrCollage.get(posSelectedShape).getBm().getWidth()/2.0)*95.0)/100), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 13, ((arrCollage.get(posSelectedShape).getBm().getWidth()/2.0)*95.0)/100);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 15:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 15, 1.2), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 15, 1.2);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 16:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 16, 0.6), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 16, 0.6);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 18:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 18, 10, 1), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), 18, 10, 1);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 101:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyBlackFilter(arrCollage.get(posSelectedShape).getBm()), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyBlackFilter(arrCollage.get(posSelectedShape).getBm());
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 102:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyBoostEffect(arrCollage.get(posSelectedShape).getBm(),3, 67),
									arrCollage.get(posSelectedShape).getWidth(), 
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyBoostEffect(arrCollage.get(posSelectedShape).getBm(), 3, 67);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 103:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyBrightnessEffect(arrCollage.get(posSelectedShape).getBm(), 80), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyBrightnessEffect(arrCollage.get(posSelectedShape).getBm(), 80);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 104:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyGammaEffect(arrCollage.get(posSelectedShape).getBm(), 1.8, 1.8, 1.8), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyGammaEffect(arrCollage.get(posSelectedShape).getBm(), 1.8, 1.8, 1.8);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 105:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyGreyscaleEffect(arrCollage.get(posSelectedShape).getBm()), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyGreyscaleEffect(arrCollage.get(posSelectedShape).getBm());
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 107:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applySepiaToningEffect(arrCollage.get(posSelectedShape).getBm(), 10, 1.5, 0.6, 0.12), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applySepiaToningEffect(arrCollage.get(posSelectedShape).getBm(), 10, 1.5, 0.6, 0.12);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 108:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applySepiaToningEffect(arrCollage.get(posSelectedShape).getBm(), 10, 1.2, 0.87, 2.1), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applySepiaToningEffect(arrCollage.get(posSelectedShape).getBm(), 10, 1.2, 0.87, 2.1);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 109:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applySepiaToningEffect(arrCollage.get(posSelectedShape).getBm(), 10, .88, 2.45, 1.43), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applySepiaToningEffect(arrCollage.get(posSelectedShape).getBm(), 10, .88, 2.45, 1.43);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 110:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyShadingFilter(arrCollage.get(posSelectedShape).getBm(), Color.CYAN), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyShadingFilter(arrCollage.get(posSelectedShape).getBm(), Color.CYAN);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 111:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyShadingFilter(arrCollage.get(posSelectedShape).getBm(), Color.GREEN), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyShadingFilter(arrCollage.get(posSelectedShape).getBm(), Color.GREEN);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 112:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyShadingFilter(arrCollage.get(posSelectedShape).getBm(), Color.YELLOW), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyShadingFilter(arrCollage.get(posSelectedShape).getBm(), Color.YELLOW);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					case 113:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									imgFilter.applyTintEffect(arrCollage.get(posSelectedShape).getBm(), 100), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = imgFilter.applyTintEffect(arrCollage.get(posSelectedShape).getBm(), 100);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

					// Any other id is passed to BitmapFilter.changeStyle with no extra arguments.
					default:

						if (!arrCollage.get(posSelectedShape).getsName().equals("")) 
						{
							bm = bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(),
									BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), position), 
									arrCollage.get(posSelectedShape).getWidth(),
									arrCollage.get(posSelectedShape).getHeight());
						}else{
							bm = BitmapFilter.changeStyle(arrCollage.get(posSelectedShape).getBm(), position);
						}
						arrCollage.get(posSelectedShape).setBmEffect(bm);
						break;

				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread. Setting the effect flag makes setCollageView, and
			// getBorderBitmap for bordered cells, draw the effect bitmap instead of the base one.
			arrCollage.get(posSelectedShape).setFlagEffect(true);
			setCollageView(posSelectedShape);
			rlLoading.setVisibility(View.GONE);

		}

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
	 * caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int bytesRead;

		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 is the image picker started by attachFile, and REQUEST_CODE_CROP_IMAGE is the
		// cropper started by startCropImage. resultCode is not checked. A cancelled picker gives a
		// null intent, which is skipped.
		switch (requestCode) 
		{
			case 1:
				if (intent != null) 
				{
					try 
					{

						// The picked content is copied into mFileTemp because the cropper is given
						// a file path rather than a URI.
						try (InputStream inputStream = getContentResolver().openInputStream(intent.getData());
								FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
							copyStream(inputStream, fileOutputStream);
						}

						startCropImage();

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}

				break;

			case REQUEST_CODE_CROP_IMAGE:

				try 
				{
					// A null intent throws inside the try and is only printed. A missing path
					// leaves every cell unchanged.
					String path = intent.getStringExtra("image-path");

					if (path != null) 
					{
						// Only now does the tapped cell become the selected one. Its effect flag
						// and posEffect are reset so the new photo shows unfiltered, and
						// setAttachView highlights its icon.
						posEffect = 0;
						posSelectedShape = posSelectedShapeTemp;

						arrCollage.get(posSelectedShape).setFlagEffect(false);
						setAttachView();

						// The crop is sized to the cell's template units, not screen pixels.
						// Shaped cells are also masked by bmShape, while plain cells are only
						// scaled. Either way the result replaces the base bitmap that later
						// effects start from.
						if (!arrCollage.get(posSelectedShape).getsName().equals("")) {
							arrCollage.get(posSelectedShape).setBm(bmShape(PhotoCollage.this, arrCollage.get(posSelectedShape).getsName(), BitmapFactory.decodeFile(path), arrCollage.get(posSelectedShape).getWidth(), arrCollage.get(posSelectedShape).getHeight()));
						}
						else{
							arrCollage.get(posSelectedShape).setBm(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), arrCollage.get(posSelectedShape).getWidth(), arrCollage.get(posSelectedShape).getHeight(), true));
						}

						setCollageView(posSelectedShape);

					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				break;
		}
	}

	/**
	 * Sends the shape name, the temp file path, and the cell's template width and height as the
	 * aspect ratio, so the crop frame has the cell's proportions; scale is false. The result
	 * returns to onActivityResult under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() 
	{
		Intent i = new Intent(PhotoCollage.this, CropImage.class);
		i.putExtra("shape", arrCollage.get(posSelectedShapeTemp).getsName());
		i.putExtra("image-path", mFileTemp.getPath());
		i.putExtra("scale", false);
		i.putExtra("aspectX", arrCollage.get(posSelectedShapeTemp).getWidth());
		i.putExtra("aspectY", arrCollage.get(posSelectedShapeTemp).getHeight());
		startActivityForResult(i, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Cuts bm to a shape. The image and the shape asset are both scaled to width x height, and the
	 * image is drawn first. The mask is then drawn with DST_IN, which keeps the image only where
	 * the mask is opaque and scales its alpha by the mask's alpha. Where the shape asset is
	 * transparent, the result is transparent. A null mask from getOverlayBitmap makes the scaling
	 * throw.
	 */
	public static Bitmap bmShape(Context mContext, String shapeNAme, Bitmap bm, int width, int height)
	{
		Bitmap bitmap = Bitmap.createScaledBitmap(bm, width, height, true);
		Bitmap mask = Bitmap.createScaledBitmap(getOverlayBitmap(mContext, shapeNAme), width, height, true);

		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		mCanvas.drawBitmap(bitmap, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		return result;
	}

	/**
	 * Both branches start a chooser for any image type under request code 1. API 19 and later use
	 * ACTION_OPEN_DOCUMENT with openable content, and older versions use ACTION_GET_CONTENT.
	 */
	public void attachFile()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{

			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), 1);

		} 
		else
		{

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), 1);

		}

	}

	/**
	 * Fills the background image strip from Const.arrCollageBg and resets the exit press counter.
	 */
	public void backgroundImage()
	{
		back = 0;
		for (int i = 0; i < Const.arrCollageBg.length; i++)
		{

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_collage_background_image, null);

			ImageView img = (ImageView) view.findViewById(R.id.img);
			// The row's tag holds its index into Const.arrCollageBg, so the shared click listener
			// knows which asset was chosen.
			view.setTag(i);
			Bitmap b = null;
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// Thumbnails are decoded downsampled. The decoder rounds inSampleSize down to a power
			// of two, so 11 acts as 8 and a 2048-pixel-wide asset gives a 256-pixel thumbnail.
			bmOptions.inSampleSize = 11;

			try 
			{

				InputStream stream = getAssets().open("collage/" + Const.arrCollageBg[i]);
				b = BitmapFactory.decodeStream(stream, null, bmOptions);
				stream.close();
				img.setImageBitmap(b);

			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			view.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{

					int p = Integer.parseInt(v.getTag().toString());
					// The background is stored only on entry 0, which getBorderBitmap reads for
					// every cell. The asset is then drawn behind the whole collage area.
					arrCollage.get(0).setBackground(Const.arrCollageBg[p]);

					Bitmap b = getOverlayBitmap(PhotoCollage.this, arrCollage.get(0).getBackground());
					Drawable d = new BitmapDrawable(b);
					rlMain.setBackgroundDrawable(d);

					// Only bordered cells have frames painted from the background, so only they
					// are rebuilt.
					for (int j = 0; j < arrCollage.size(); j++) 
					{

						if(arrCollage.get(j).isFlagBorder()){
							setCollageView(j);
						}

					}

				}
			});

			llBgImageList.addView(view);
		}
	}

	/**
	 * Fills the color strip from Const.arrCollageColorBg with 40x40 swatches. The tag is set on
	 * the ImageView, which is also the click target.
	 */
	public void bakgroundColor()
	{

		for (int i = 0; i < Const.arrCollageColorBg.length; i++) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.item_collage_background_image, null);

			ImageView imgColor = (ImageView) row.findViewById(R.id.img);

			ShapeDrawable drawable = new ShapeDrawable();
			drawable.setIntrinsicHeight(40);
			drawable.setIntrinsicWidth(40);
			drawable.getPaint().setColor(Color.parseColor(Const.arrCollageColorBg[i]));

			imgColor.setImageDrawable(drawable);
			imgColor.setTag(i);
			imgColor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int p = Integer.parseInt(v.getTag().toString());
					// Color.parseColor here and the leading '#' check in getBorderBitmap both rely
					// on the stored value being a '#' color string. This is how getBorderBitmap
					// tells a color from an asset name.
					arrCollage.get(0).setBackground(Const.arrCollageColorBg[p]);
					rlMain.setBackgroundColor(Color.parseColor(arrCollage.get(0).getBackground()));

					for (int j = 0; j < arrCollage.size(); j++) {

						if (arrCollage.get(j).isFlagBorder()) {
							setCollageView(j);
						}
					}
				}
			});

			llBgColorList.addView(row);
		}
	}

	/**
	 * Fills the effect strip from Const.arrEffectsImages. Thumbnails are decoded at full size
	 * (inSampleSize 1), and each row's selection marker starts hidden.
	 */
	public void setEffectList() 
	{

		for (int i = 0; i < Const.arrEffectsImages.length; i++) {

			Bitmap b = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_effect_list, null);

			ImageView img = (ImageView) view.findViewById(R.id.img);
			View vwSelected = view.findViewById(R.id.vw_selected);
			vwSelected.setVisibility(View.GONE);

			BitmapFactory.Options bmOptions;
			bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 1;

			try
			{

				InputStream stream = getAssets().open("effects/" + Const.arrEffectsImages[i]);
				b = BitmapFactory.decodeStream(stream, null, bmOptions);
				stream.close();
				img.setImageBitmap(b);

			} catch (IOException e) {
				e.printStackTrace();
			}

			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					back = 0;
					int p = -1;

					p = Integer.parseInt(v.getTag().toString());

					// Clicks are ignored until the selected cell has a photo. Index 0 returns to
					// the base bitmap on the UI thread. Other indices are mapped through
					// Const.arrEffectsPos to an effect id and filtered in a new effectImages task.
					if (arrCollage.get(posSelectedShape).getBm() != null) {

						posEffect = p;

						if (p == 0) {

							arrCollage.get(posSelectedShape)
									.setFlagEffect(false);
							setCollageView(posSelectedShape);

						} else {

							// Each click starts its own task, and the loading overlay stays up
							// until that task's onPostExecute.
							new effectImages(Const.arrEffectsPos[p])
									.execute();

						}

					}

				}
			});

			llEffectList.addView(view);
		}
	}

	/**
	 * Chooses the drawable for a cell. A bordered cell is always rebuilt by getBorderBitmap, which
	 * itself picks the effect or base bitmap. Otherwise the effect bitmap is used when the effect
	 * flag is set. The bitmap is stretched over the view as its background, and indices outside 0
	 * to 4 build the drawable but assign it nowhere.
	 */
	public void setCollageView(int pos) 
	{
		Drawable d = null;

		if (arrCollage.get(pos).isFlagBorder()) {

			d = new BitmapDrawable(getBorderBitmap(PhotoCollage.this, pos));

		} else {

			if (arrCollage.get(pos).isFlagEffect()) {

				d = new BitmapDrawable(arrCollage.get(pos).getBmEffect());

			} else {

				d = new BitmapDrawable(arrCollage.get(pos).getBm());
			}

		}

		if (pos == 0) {

			rl1.setBackgroundDrawable(d);

		} else if (pos == 1) {

			rl2.setBackgroundDrawable(d);

		} else if (pos == 2) {

			rl3.setBackgroundDrawable(d);

		} else if (pos == 3) {

			rl4.setBackgroundDrawable(d);

		} else if (pos == 4) {

			rl5.setBackgroundDrawable(d);
		}
	}

	/**
	 * Tints the selected cell's attach icon and resets the other icons of this template to the
	 * plain icon. The branches follow arrCollage.size, so only icons of existing cells are
	 * touched. With 3 cells and posSelectedShape 1, icon 2 is tinted and icons 1 and 3 are reset.
	 */
	public void setAttachView()
	{
		Drawable dAttach = null;
		// Decoding a new bitmap gives this drawable its own state, so the tint does not reach the
		// plain icons set with setBackgroundResource.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_collage_attach_file);
		dAttach = new BitmapDrawable(getResources(), bm);
		// SRC_ATOP paints the tint color only over the icon's opaque pixels, which keeps its
		// outline.
		dAttach.setColorFilter(Color.parseColor("#239bb3"), PorterDuff.Mode.SRC_ATOP);

		if (arrCollage.size() == 1)
		{
			rlAttach1.setBackgroundDrawable(dAttach);
		}
		else if (arrCollage.size() == 2)
		{
			if (posSelectedShape == 0)
			{
				rlAttach1.setBackgroundDrawable(dAttach);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
			else if (posSelectedShape == 1)
			{
				rlAttach2.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
		}
		else if (arrCollage.size() == 3)
		{
			if (posSelectedShape == 0) 
			{
				rlAttach1.setBackgroundDrawable(dAttach);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 1) 
			{
				rlAttach2.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 2) 
			{
				rlAttach3.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
		}
		else if (arrCollage.size() == 4)
		{
			if (posSelectedShape == 0)
			{
				rlAttach1.setBackgroundDrawable(dAttach);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 1)
			{
				rlAttach2.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 2)
			{
				rlAttach3.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 3)
			{
				rlAttach4.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}

		}
		else if (arrCollage.size() == 5)
		{
			if (posSelectedShape == 0)
			{
				rlAttach1.setBackgroundDrawable(dAttach);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach5.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 1)
			{
				rlAttach2.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach5.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 2)
			{
				rlAttach3.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach5.setBackgroundResource(R.drawable.ic_collage_attach_file);

			} 
			else if (posSelectedShape == 3)
			{
				rlAttach4.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach5.setBackgroundResource(R.drawable.ic_collage_attach_file);

			}
			else if (posSelectedShape == 4)
			{
				rlAttach5.setBackgroundDrawable(dAttach);
				rlAttach1.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach2.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach3.setBackgroundResource(R.drawable.ic_collage_attach_file);
				rlAttach4.setBackgroundResource(R.drawable.ic_collage_attach_file);
			}
		}
	}

	/**
	 * Builds a bordered cell at its template size in two layers. The frame b1 fills the whole cell
	 * with entry 0's background: a plain color when the value starts with '#', otherwise the named
	 * collage asset. The frame is cut to the cell's shape when the cell has one. The inner image
	 * b2 is 20 units smaller in each direction and drawn at offset 10, leaving a 10-unit border,
	 * so a 500x400 cell gets a 480x380 image at (10,10).
	 */
	public static Bitmap getBorderBitmap(Context mContext, int pos) {

		Bitmap b1 = null, b2 = null, bm = null;

		if (arrCollage.get(0).getBackground().startsWith("#")) {

			Paint p = new Paint();
			p.setColor(Color.parseColor(arrCollage.get(0).getBackground()));

			if (arrCollage.get(pos).getsName().equals("")) {

				b1 = Bitmap.createBitmap(arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight(), Config.ARGB_8888);
				
				Canvas c1 = new Canvas(b1);
				c1.drawRect(0, 0, arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight(), p);

			} else {

				Bitmap b = Bitmap.createBitmap(arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight(), Config.ARGB_8888);
				
				Canvas c = new Canvas(b);
				c.drawRect(0, 0, arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight(), p);
				b1 = bmShape(mContext, arrCollage.get(pos).getsName(), b, arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight());
			}

		} else {

			if (arrCollage.get(pos).getsName().equals("")) {

				// An image background is stretched to the cell's template size, whatever the
				// asset's own proportions.
				b1 = Bitmap.createScaledBitmap(getOverlayBitmap(mContext, arrCollage.get(0).getBackground()), arrCollage.get(pos)
						.getWidth(), arrCollage.get(pos).getHeight(), true);

			} else {

				Bitmap b = Bitmap.createScaledBitmap(getOverlayBitmap(mContext, arrCollage.get(0).getBackground()),
						arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight(), true);
				b1 = bmShape(mContext, arrCollage.get(pos).getsName(), b, arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight());
			}

		}

		// The inner image uses the effect bitmap when the effect flag is set, otherwise the base
		// photo. With no photo, plain cells get grey and shaped cells show the shape asset. A cell
		// 20 units or less in either direction cannot be built, because the inner size would not
		// be positive.
		if (arrCollage.get(pos).getBm() != null) {

			if (arrCollage.get(pos).isFlagEffect()) {

				b2 = Bitmap.createScaledBitmap(arrCollage.get(pos).getBmEffect(), arrCollage.get(pos).getWidth()-20, arrCollage.get(pos).getHeight()-20, true);

			} else {

				b2 = Bitmap.createScaledBitmap(arrCollage.get(pos).getBm(), arrCollage.get(pos).getWidth()-20, arrCollage.get(pos).getHeight()-20, true);
			}

		} else {

			if (arrCollage.get(pos).getsName().equals("")) {

				Paint p = new Paint();
				p.setColor(Color.parseColor("#888888"));

				// The grey fill matches the placeholder that onCreate gives plain unbordered
				// cells.
				b2 = Bitmap.createBitmap(arrCollage.get(pos).getWidth()-20, arrCollage.get(pos).getHeight()-20, Config.ARGB_8888);
				
				Canvas c1 = new Canvas(b2);
				c1.drawRect(0, 0, b2.getWidth(), b2.getHeight(), p);

			} else {

				b2 = Bitmap.createScaledBitmap(getOverlayBitmap(mContext, arrCollage.get(pos).getsName()), arrCollage.get(pos).getWidth()-20, arrCollage.get(pos).getHeight()-20, true);
			}

		}

		bm = Bitmap.createBitmap(arrCollage.get(pos).getWidth(), arrCollage.get(pos).getHeight(), Config.ARGB_8888);
		Canvas c3 = new Canvas(bm);

		// The frame is drawn first and the inner image second, so the image covers everything
		// except the border strip.
		c3.drawBitmap(b1, 0, 0, null);
		c3.drawBitmap(b2, 10, 10, null);

		return bm;
	}

	/**
	 * Selects a cell by testing the pixel under the finger. The view is rendered into its drawing
	 * cache and copied, because disabling the cache in the finally block discards it. A non-zero
	 * pixel selects the cell and consumes the touch. A fully transparent pixel returns false, so
	 * the touch is not consumed and can reach another view beneath. A touch outside the bitmap
	 * makes getPixel throw, which counts as a miss.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		boolean consumed = false;

		if (v.getId() == R.id.rl_1) {

			try {
				v.setDrawingCacheEnabled(true);
				v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				Bitmap bmp = null;
				try {
					v.buildDrawingCache();
					bmp = Bitmap.createBitmap(v.getDrawingCache());
				} finally {
					v.setDrawingCacheEnabled(false);
				}
				if (bmp != null) {
					// getX and getY are relative to this view and so match the cached bitmap's
					// coordinates. A pixel value of 0 is fully transparent.
					int x = (int) e.getX();
					int y = (int) e.getY();
					int pixel = bmp.getPixel(x, y);

					if (pixel != 0) {

						posSelectedShape = 0;
						setAttachView();
						consumed = true;
					}

				}
			} catch (Exception e1) {
				consumed = false;
			}
		} else if (v.getId() == R.id.rl_2) {

			try {
				v.setDrawingCacheEnabled(true);
				v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				Bitmap bmp = null;
				try {
					v.buildDrawingCache();
					bmp = Bitmap.createBitmap(v.getDrawingCache());
				} finally {
					v.setDrawingCacheEnabled(false);
				}
				if (bmp != null) {
					int x = (int) e.getX();
					int y = (int) e.getY();
					int pixel = bmp.getPixel(x, y);

					if (pixel != 0) {

						posSelectedShape = 1;
						setAttachView();
						consumed = true;
					}

				}
			} catch (Exception e1) {
				consumed = false;
			}
		} else if (v.getId() == R.id.rl_3) {

			try {
				v.setDrawingCacheEnabled(true);
				v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				Bitmap bmp = null;
				try {
					v.buildDrawingCache();
					bmp = Bitmap.createBitmap(v.getDrawingCache());
				} finally {
					v.setDrawingCacheEnabled(false);
				}
				if (bmp != null) {
					int x = (int) e.getX();
					int y = (int) e.getY();
					int pixel = bmp.getPixel(x, y);

					if (pixel != 0) {

						posSelectedShape = 2;
						setAttachView();
						consumed = true;
					}

				}
			} catch (Exception e1) {
				consumed = false;
			}
		} else if (v.getId() == R.id.rl_4) {

			try {
				v.setDrawingCacheEnabled(true);
				v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				Bitmap bmp = null;
				try {
					v.buildDrawingCache();
					bmp = Bitmap.createBitmap(v.getDrawingCache());
				} finally {
					v.setDrawingCacheEnabled(false);
				}
				if (bmp != null) {
					int x = (int) e.getX();
					int y = (int) e.getY();
					int pixel = bmp.getPixel(x, y);

					if (pixel != 0) {

						posSelectedShape = 3;
						setAttachView();
						consumed = true;
					}

				}
			} catch (Exception e1) {
				consumed = false;
			}
		} else if (v.getId() == R.id.rl_5) {

			try {
				v.setDrawingCacheEnabled(true);
				v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				Bitmap bmp = null;
				try {
					v.buildDrawingCache();
					bmp = Bitmap.createBitmap(v.getDrawingCache());
				} finally {
					v.setDrawingCacheEnabled(false);
				}
				if (bmp != null) {
					int x = (int) e.getX();
					int y = (int) e.getY();
					int pixel = bmp.getPixel(x, y);

					if (pixel != 0) {

						posSelectedShape = 4;
						setAttachView();
						consumed = true;
					}

				}
			} catch (Exception e1) {
				consumed = false;
			}
		}

		return consumed;
	}

}
