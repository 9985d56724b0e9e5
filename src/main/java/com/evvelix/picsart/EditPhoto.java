/*
 * Runs the sticker-editing screen. The cropped photo in Const.bmCrop is shown scaled to fit the
 * layout, and stickers from a two-level drawer are added to the shared list Const.mImages. The
 * PhotoSortrView in the layout redraws whenever that list changes. Done renders a fresh
 * PhotoSortrView into Const.bmCanvas at the crop's full size and opens SavePhoto. Delete drops the
 * newest sticker, and reload clears them all after a confirmation. The back key needs two presses
 * to leave, and any toolbar action restarts that count.
 */
package com.evvelix.picsart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvelix.picsart.controller.ImageEntity;
import com.evvelix.picsart.utils.Const;

public class EditPhoto extends AppCompatActivity {
	ImageView imgFrame;
	LinearLayout llStickers, llDelete, llReload,llFont;
	DrawerLayout mDrawer;
	RelativeLayout rlDone, rlView, rlPhotoView;
	ListView lvMenuStickersList, lvStickers;
	/**
	 * Index of the current sticker category; it selects the adapter's data and also the decode
	 * sample size in StickersAdapter.
	 */
	int posSelectedStickers = 0;
	StickersAdapter adapter;

	MenuStickersAdapter sAdapter;
	PhotoSortrView mPhotoView;

	/**
	 * Static, so other classes can read the measured view size and the fitted photo size after the
	 * first layout.
	 */
	public static int displayWidth, displayHeight,width,height;
	/**
	 * measured makes the layout code run once; back counts presses of the back key for the
	 * two-press exit.
	 */
	int measured = 0,back=0;
	InterstitialAd mInterstitialAd;
	Tracker mTracker;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_photo);
		getSupportActionBar().hide();

		// Interstitial ad on every seventh page
		Const.intPageCount++;
		// The shared counter lives in Const, so the count carries across every opening of this
		// screen.
		if (Const.intPageCount % 7 == 0) {
			mInterstitialAd = new InterstitialAd(this);
			String device_id = "YOUR_TEST_DEVICE_ID";
			AdRequest areq = new AdRequest.Builder().addTestDevice(device_id)
					.build();
			mInterstitialAd.setAdUnitId(getResources().getString(
					R.string.interstitial_ad_unit_id));
			mInterstitialAd.loadAd(areq);
			mInterstitialAd.setAdListener(new AdListener() {@Override
			public void onAdLoaded() {
				// The ad is shown as soon as it loads, not at a chosen moment.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}});
		}
		// Google Analytics
				AnalyticsApplication application = (AnalyticsApplication) getApplication();
				mTracker = application.getDefaultTracker();
				mTracker.setScreenName("Sticker Activity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				// Status Bar Color
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(getResources().getColor(R.color.app_bg));
				}
		// Each session starts with no stickers, since the sticker list is static and outlives the
		// activity.
		Const.mImages.clear();

		imgFrame = (ImageView) findViewById(R.id.img_frame);
		llStickers = (LinearLayout) findViewById(R.id.ll_stickers);
		llDelete = (LinearLayout) findViewById(R.id.ll_delete);
		llReload = (LinearLayout) findViewById(R.id.ll_reload);
		llFont = (LinearLayout) findViewById(R.id.ll_font);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		rlDone = (RelativeLayout) findViewById(R.id.rl_done);
		rlView = (RelativeLayout) findViewById(R.id.rl_view);
		rlPhotoView = (RelativeLayout) findViewById(R.id.rl_photo_view);
		lvMenuStickersList = (ListView) findViewById(R.id.lv_menu_stickers_list);
		lvStickers = (ListView) findViewById(R.id.lv_stickers);
		

		mPhotoView = (PhotoSortrView) findViewById(R.id.m_photo_view);
		ViewTreeObserver vto = rlView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver vto = rlView.getViewTreeObserver();
				// The outer listener removes itself on the first layout pass and registers an
				// inner listener, so the sizing runs on a later pass.
				vto.removeOnGlobalLayoutListener(this);
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The inner listener is never removed; this flag keeps the sizing from
						// running again on later layouts.
						if (measured == 0) {
							measured = 1;
							displayWidth = rlView.getMeasuredWidth();
							displayHeight = rlView.getMeasuredHeight();

							
							// Fit the cropped bitmap inside the view, keeping its aspect ratio
							width = displayWidth;
							// Worked example: a 1080x1500 view with a 1000x2000 crop gives a
							// height of 1080·2000/1000 = 2160, which exceeds 1500, so the width
							// becomes 1500·1000/2000 = 750 and the height 1500. Integer division
							// truncates the result.
							height = (width * Const.bmCrop.getHeight())/ Const.bmCrop.getWidth();
							if(height > displayHeight){
								width = (displayHeight * Const.bmCrop.getWidth())/Const.bmCrop.getHeight();
								height = displayHeight;
							}
							RelativeLayout.LayoutParams rlPhotoViewParams = new RelativeLayout.LayoutParams( width, height);
							rlPhotoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							rlPhotoView.setLayoutParams(rlPhotoViewParams);
							
							// The scaled copy only fills the preview; the full-size crop stays in
							// Const.bmCrop for saving.
							Bitmap b = Bitmap.createScaledBitmap(Const.bmCrop,
									width, height, false);
							imgFrame.setImageBitmap(b);
						}
					}
				});
			}
		});

		sAdapter = new MenuStickersAdapter(EditPhoto.this);
		adapter = new StickersAdapter(EditPhoto.this, Const.arrTattoo);

		lvMenuStickersList.setAdapter(sAdapter);
		lvStickers.setAdapter(adapter);
 
		rlDone.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Google Analytics
				mTracker.send(new HitBuilders.EventBuilder()
	    	    .setCategory("Action")
	    	    .setAction("Done Sticker")
	    	    .build());
				back=0;
				// This flag is on only while the rendering below runs, and it is reset even if
				// rendering throws. startActivity returns at once, so the flag is already false
				// when SavePhoto starts.
				Const.flagSave = true;
				try {
					PhotoSortrView p = new PhotoSortrView(EditPhoto.this);
					p.loadImages(EditPhoto.this);
					// The canvas uses the crop's full size rather than the on-screen size, so
					// stickers are drawn at full resolution.
					Const.bmCanvas = Bitmap.createBitmap(
							Const.bmCrop.getWidth(), Const.bmCrop.getHeight(),
							Config.ARGB_8888);
					final Canvas canvas = new Canvas(Const.bmCanvas);
					
					p.draw(canvas);
					Intent i = new Intent(EditPhoto.this, SavePhoto.class);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Const.flagSave = false;
				
			}
		});
		llStickers.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				back=0;
				if (mDrawer.isDrawerOpen(lvMenuStickersList)) {
					mDrawer.closeDrawer(lvMenuStickersList);
				  
				} else {
					mDrawer.openDrawer(lvMenuStickersList);
				 }

			}
		});

		llDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back=0;
				if (Const.mImages.size() > 0) {

					// Removes the last element, which is the sticker added most recently.
					Const.mImages.remove(Const.mImages.size() - 1);
					mPhotoView.loadImages(EditPhoto.this);
					mPhotoView.invalidate();
				}
			}
		});

		llReload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				back=0;
				if (Const.mImages.size() > 0) {
					AlertDialog.Builder adWarning = new AlertDialog.Builder(
							EditPhoto.this);
					adWarning.setMessage(getResources().getString(
							R.string.str_dialog_warning));
					adWarning.setPositiveButton(
							getResources().getString(
									R.string.str_dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Checked again because the list may change between showing
									// the dialog and the tap.
									if (Const.mImages.size() > 0) {
										Const.mImages.clear();
										mPhotoView
												.loadImages(EditPhoto.this);
										mPhotoView.invalidate();
									}
								}
							});
					adWarning.setNegativeButton(
							getResources().getString(
									R.string.str_dialog_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					adWarning.show();

				}

			}
		});

		
	}

	

	/**
	 * Maps category indexes 0 to 9 to their sticker arrays. Any other value keeps the current
	 * adapter, which is set on the list again anyway.
	 */
	public void setStickersAdapter(int p) {
		back=0;
		if (p == 0) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrTattoo);
		} else if (p == 1) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrSmily);
		} else if (p == 2) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrSymbols);
		} else if (p == 3) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrHair);
		} else if (p == 4) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrHat);
		} else if (p == 5) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrMustache);
		} else if (p == 6) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrTaj);
		} else if (p == 7) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrGlasses);
		} else if (p == 8) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrThugLife);
		} else if (p == 9) {
			adapter = new StickersAdapter(EditPhoto.this, Const.arrTextSticker);
		}
		lvStickers.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.cat = 0;
		// When the flag equals 1, this screen closes on its return to the foreground.
		if (1 == Const.saveFlag) {
			finish();
		}

	}

	public void onBackPressed() {
		// The first press only shows a toast; the second press frees the two shared bitmaps and
		// closes the screen.
		if (back == 0) {
			back = 1;

			Toast.makeText(this,
					getResources().getString(R.string.str_exit),
					Toast.LENGTH_SHORT).show();
			
		} else {
			try{
				// Exceptions are caught, so a null bitmap, such as one that was never rendered,
				// does not stop finish().
				Const.bmCanvas.recycle();
				
				Const.bmCrop.recycle();
				
			}catch (Exception e) {
				e.printStackTrace();
			}

			finish();
		}
		
	}
	private class StickersAdapter extends BaseAdapter {
		LayoutInflater inflater;
		public int[] imageList;

		public StickersAdapter(Context context, int[] imglst) {
			inflater = LayoutInflater.from(context);
			this.imageList = imglst;
		}

		/**
		 * One row for each resource id in the chosen category array.
		 */
		public int getCount() {
			return imageList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row decodes
			// its bitmap again.
			Holder holder = new Holder();
			View view = inflater.inflate(R.layout.item_stickers_list, null);

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();

			// inSampleSize 2 decodes at half the width and height, and 4 at a quarter. Category 7
			// is not listed and keeps the default.
			if (posSelectedStickers == 0) {
				bmOptions.inSampleSize = 1;
			} else if (posSelectedStickers == 1) {
				bmOptions.inSampleSize = 3;
			} else if (posSelectedStickers == 2) {
				bmOptions.inSampleSize = 1;
			} else if (posSelectedStickers == 3) {
				bmOptions.inSampleSize = 2;
			} else if (posSelectedStickers == 4) {
				bmOptions.inSampleSize = 1;
			} else if (posSelectedStickers == 5) {
				bmOptions.inSampleSize = 2;
			} else if (posSelectedStickers == 6) {
				bmOptions.inSampleSize = 1;
			} else if(posSelectedStickers == 8){
				bmOptions.inSampleSize = 4;
			} else if(posSelectedStickers == 9){			
				bmOptions.inSampleSize = 3;
			}
			holder.imgStickers = (ImageView) view.findViewById(R.id.img_stickers);
			holder.imgStickers.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), imageList[position], bmOptions));
			// The row position is stored as its tag and parsed back on click to find the resource
			// id.
			view.setTag(position);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					mDrawer.closeDrawer(lvStickers);
					Resources res = getResources();

					
					// Adds a new entity for the tapped resource; PhotoSortrView then reloads from
					// the shared list.
					Const.mImages
							.add(new ImageEntity(EditPhoto.this, imageList[p], res));
					mPhotoView.loadImages(EditPhoto.this);
					mPhotoView.invalidate();

				}
			});
			return view;
		}

		class Holder {
			ImageView imgStickers;
		}
	}

	private class MenuStickersAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public MenuStickersAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The name array is read with the same index, so it must be at least as long as the
			// image array.
			return Const.arrStickersImageList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			View view = inflater
					.inflate(R.layout.item_stickers_menu_list, null);

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 1;
			holder.imgStickers = (ImageView) view
					.findViewById(R.id.img_stickers);
			holder.txtStickers = (TextView) view
					.findViewById(R.id.txt_stickers);

			holder.imgStickers.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), Const.arrStickersImageList[position]));

			holder.txtStickers.setText(Const.arrStickersNameList[position]);
		
			view.setTag(position);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					// The list is rebuilt only when a different category is chosen; the sticker
					// drawer opens either way.
					if (p != posSelectedStickers) {
						posSelectedStickers = p;
						setStickersAdapter(posSelectedStickers);
					}
					mDrawer.closeDrawer(lvMenuStickersList);
					mDrawer.openDrawer(lvStickers);

				}
			});
			return view;
		}

		class Holder {
			ImageView imgStickers;
			TextView txtStickers;
		}
	}

	
}
