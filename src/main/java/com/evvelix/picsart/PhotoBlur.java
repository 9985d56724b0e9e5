/*
 * An Android screen that composites a shape over two cropped images: a foreground taken from
 * Const.bmCropShape and a background taken from Const.bmCropBlurShape. The user tunes blur,
 * stroke, shape size, shape choice and colour, applies effects to either layer, swaps either
 * image, and then hands the result to SavePhoto. Settings live in public static fields, and each
 * change is followed by a call to bmShape, which renders a PhotoSortrView into Const.bmCanvas and
 * shows it. Effects run in the effectImages task, which replaces the temp bitmap of the chosen
 * layer and redraws when done. Both Const source bitmaps must already be set before onCreate runs,
 * because it reads their widths.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.ImageEffects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoBlur extends AppCompatActivity {

	RelativeLayout rlSelectBackgroungImage,rlDone,rlLoading,rlForeground1,rlBackground1;
	LinearLayout llShapeList,llEffectList,llColorList,llStroke,llShape,llEffects;
	
	/**
	 * Request codes chain together: a gallery result copies the picture and starts cropping, and
	 * the crop result loads the cropped file into one of the two layers.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	/**
	 * The picked image is copied into this file, and its path is passed to CropImage.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	
	/**
	 * Which layer the next crop result replaces: 0 is the background and 1 the foreground, taken
	 * from the index of the chosen dialog item.
	 */
	public static int posChange =0;
	/**
	 * Index into Const.arrShape; onCreate does not reset it, so the last chosen shape carries over
	 * to the next time this screen opens.
	 */
	public static int posSelectedShape =0;
	public static int intStroke =20;
	
	ImageView imgFrame;
	/**
	 * Each of these holds either the untouched Const source bitmap for its layer (effect index 0)
	 * or a filtered copy made by effectImages.
	 */
	public static Bitmap bmForegroundTemp;
	public static Bitmap bmBackgroundTemp;
	public static boolean flagStroke;
	File mFileTemp;
	View vShape,vEffect,vStroke,vForeground1,vBackground1;
	/**
	 * onCreate fixes width and height at 600, and bmShape renders into a width×width canvas.
	 */
	public static int width,height,displayWidth,displayHeight,intShapeWidth,intShapeXY;
	/**
	 * back arms the double-press exit; posEffect is the highlighted row in the effect list, and
	 * posEffectBack/posEffectFore remember each layer's own choice so switching layers restores
	 * it.
	 */
	int measured=0,back=0,posEffect=0,posEffectBack=0,posEffectFore=0;
	/**
	 * 1 targets the foreground and 0 the background, for effects and for the effect-list
	 * highlight.
	 */
	public static int flagBackFore=1;
	TextView txtShape,txtEffect,txtStroke,txtForeground1,txtBackground1;
	
	SeekBar sbStroke,sbBlur,sbShapeSize;
	/**
	 * Kept between 1 and 24 by the blur slider; the slider position is four times this value, so
	 * 16 shows as 64.
	 */
	public static float intBlur=16;
	/**
	 * Hex colour string taken from Const.arrCollageColorBg when a swatch is tapped.
	 */
	public static String strColor = "#ffffff";
	Animation slideShow,slideHide;

   	InterstitialAd mInterstitialAd;
   	Tracker mTracker;
	/**
	 * Sets up ads and analytics, resets the static editing state, wires every control, and draws
	 * the first composite.
	 */
	@SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_shape);
       	getSupportActionBar().hide();
		
       	// Const.intPageCount is a shared counter, so an interstitial is requested only on every
       	// seventh opening, e.g. counts 7 and 14.
       	Const.intPageCount++;
       	if(Const.intPageCount % 7 == 0)
       	{
       	mInterstitialAd = new InterstitialAd(this);
   		AdRequest adRequest = new AdRequest.Builder().addTestDevice("C949F836C89DF15432CFEAA38B428386").build();
   		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
   		mInterstitialAd.loadAd(adRequest);
        // The interstitial is shown as soon as it finishes loading rather than at a later point.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	 if (mInterstitialAd.isLoaded()) {
            		 mInterstitialAd.show();
            	 }
            }
        });
       	}
        
		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	
		mTracker.setScreenName("Shape Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
       	
       	final AdView mAdView = (AdView) findViewById(R.id.adView);
       	AdRequest adRequest = new AdRequest.Builder().addTestDevice("C949F836C89DF15432CFEAA38B428386").build();
       	mAdView.loadAd(adRequest);
	       	// The banner is made visible only after an ad has actually loaded.
	       	mAdView.setAdListener(new AdListener() { 
	       	    public void onAdLoaded() { 
	       	    	super.onAdLoaded(); 
	       	    	mAdView.setVisibility(View.VISIBLE);
	        	} 
	       	});
	       	
		// Colouring the status bar needs Lollipop or later, so older versions keep the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.app_bg));
        }
		// The temp file goes on external storage when it is mounted and falls back to the app's
		// private files directory otherwise.
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {				
				mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
			}
			else{
				mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		// Statics outlive the activity instance, so every value is reset here, or a new session
		// would inherit the previous one's settings.
		bmForegroundTemp = null;
			
		bmBackgroundTemp = null;
					       	
		flagBackFore = 1;
		flagStroke = true;
		posChange = 0;
		posEffect = 0;
		posEffectBack = 0;
		posEffectFore = 0;
		strColor = "#ffffff";
		intBlur=16;
		intShapeWidth = 0;
		intShapeXY = 0;
		
		slideShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_show);
		
		imgFrame = (ImageView) findViewById(R.id.img_frame);
		
		llShapeList = (LinearLayout) findViewById(R.id.ll_shape_list);
		llEffectList = (LinearLayout) findViewById(R.id.ll_effect_list);
		llStroke = (LinearLayout) findViewById(R.id.ll_stroke);
		llEffects = (LinearLayout) findViewById(R.id.ll_effects);
		llColorList = (LinearLayout) findViewById(R.id.ll_color_list);
		llShape = (LinearLayout) findViewById(R.id.ll_shape);
		
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		rlDone = (RelativeLayout) findViewById(R.id.rl_done);
		rlSelectBackgroungImage = (RelativeLayout) findViewById(R.id.rl_select_backgroung_image);
		
		txtShape = (TextView) findViewById(R.id.txt_shape);
		txtEffect = (TextView) findViewById(R.id.txt_effect);		
		txtStroke = (TextView) findViewById(R.id.txt_stroke);
		txtForeground1 = (TextView) findViewById(R.id.txt_foreground1);
		txtBackground1 = (TextView) findViewById(R.id.txt_background1);
		
		rlForeground1 = (RelativeLayout) findViewById(R.id.rl_foreground1);
		rlBackground1 = (RelativeLayout) findViewById(R.id.rl_background1);
		
		sbStroke = (SeekBar) findViewById(R.id.sb_stroke);
		sbBlur = (SeekBar) findViewById(R.id.sb_blur);
		
		sbShapeSize = (SeekBar) findViewById(R.id.sb_shape_size);
		
		vShape = findViewById(R.id.v_shape);
		vEffect = findViewById(R.id.v_effect);		
		vStroke = findViewById(R.id.v_stroke);
		vForeground1 = findViewById(R.id.v_foreground1);
		vBackground1 = findViewById(R.id.v_background1);
		
				
		vEffect.setVisibility(View.GONE);
		vStroke.setVisibility(View.GONE);
		vBackground1.setVisibility(View.GONE);
		
		final Resources res = getResources();
	
		res.getDisplayMetrics();	
		
		// A fixed 600-pixel working size is used for the canvas and the stroke slider instead of
		// the device metrics.
		displayWidth = 600;
		displayHeight = 600;		
		
		width = displayWidth;
		height = displayHeight;
			
			
		intStroke = 0;
		
		
		// Stroke slider range is 0 to 600; its listener scales this down to intStroke.
		sbStroke.setMax(displayWidth);
		sbStroke.setProgress(0);
		
		// Matches the listener's divide-by-four: intBlur 16 puts the slider at 64.
		sbBlur.setProgress((int)(intBlur * 4));
		
		
		// Shape starts at two thirds of the image width, centred: for a width of 900,
		// intShapeWidth is 600 and intShapeXY is (900-600)/2 = 150.
		intShapeWidth = (int) (Const.bmCropShape.getWidth()/1.5);
		intShapeXY = (Const.bmCropShape.getWidth()-intShapeWidth)/2;
		
		sbShapeSize.setMax(Const.bmCropShape.getWidth());
		sbShapeSize.setProgress(intShapeWidth);
		
		
		// Both layers start with no effect, so they point straight at the Const source bitmaps.
		bmBackgroundTemp = Const.bmCropBlurShape;
		bmForegroundTemp = Const.bmCropShape;
		
		// setShape and strokeColor append rows without clearing their containers, so they must run
		// only once; the effect list is cleared by its other callers before each rebuild.
		setShape(posSelectedShape);
		bmShape(posSelectedShape);
		setEffectList();
		strokeColor();
		
		rlForeground1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching to the foreground restores that layer's effect choice and rebuilds the
				// list so the highlight moves to it.
				vBackground1.setVisibility(View.GONE);
				vForeground1.setVisibility(View.VISIBLE);
				flagBackFore = 1;
				posEffect = posEffectFore;
				llEffectList.removeAllViews();
				setEffectList();
				bmShape(posSelectedShape);
			}
		});
		
		rlBackground1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the foreground tab, but for the background layer, using posEffectBack.
				vBackground1.setVisibility(View.VISIBLE);
				vForeground1.setVisibility(View.GONE);
				flagBackFore = 0;
				posEffect = posEffectBack;
				llEffectList.removeAllViews();
				setEffectList();
				bmShape(posSelectedShape);
			}
		});
		
		// Renders a final composite sized to the foreground image rather than the 600-square
		// preview, then opens SavePhoto.
		rlDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
            	
            	mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Done Shape")
                .build());
            	
            	back=0;
                // These flags are raised only while this render runs; they are lowered again below
                // even when the render throws, since the catch absorbs the error.
                Const.flagSave = true;
                Const.flagFinal=true;
                try {
                	PhotoSortrView p = new PhotoSortrView(PhotoBlur.this);
                	 p.loadImages(PhotoBlur.this);
                	 
                     Const.bmCanvas = Bitmap.createBitmap(Const.bmCropShape.getWidth(),Const.bmCropShape.getHeight(),Config.ARGB_8888);
                     Canvas canvas = new Canvas(Const.bmCanvas);
                     p.draw(canvas);

                     Intent i = new Intent(PhotoBlur.this, SavePhoto.class);
                     startActivity(i);

					} catch (Exception e) {
						e.printStackTrace();
					}
                     Const.flagSave = false;
                     Const.flagFinal=false;
            }
        });

		// Offers to replace either layer; item 0 is background and item 1 foreground, and that
		// index becomes posChange.
		rlSelectBackgroungImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				back=0;	
				final CharSequence[] items = {							
				        getResources().getString(R.string.str_background1),
						getResources().getString(R.string.str_foreground1)
						};
				AlertDialog.Builder builder = new AlertDialog.Builder(PhotoBlur.this);
				builder.setTitle(getResources().getString(R.string.str_change_image));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if(item == 0 || item == 1)
						{
							posChange = item;
							// KitKat and later use the document picker and older versions use
							// GET_CONTENT; both results arrive under REQUEST_CODE_GALLERY.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			                    intent.addCategory(Intent.CATEGORY_OPENABLE);
			                    intent.setType("image/*");
			                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), REQUEST_CODE_GALLERY);
							} 
							else{
								Intent intent = new Intent();
			                    intent.setType("image/*");
			                    intent.setAction(Intent.ACTION_GET_CONTENT);
			                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), REQUEST_CODE_GALLERY);
							}
							                    
				    	}
				    }
				});
				// The positive button carries the cancel label and only dismisses the dialog.
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();						
			}
		});
	
		sbStroke.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Integer steps scale progress to 0..25: progress 300 gives 300*100/600 = 50, then
				// 50/4 = 12; progress 600 gives 25.
				intStroke = (seekBar.getProgress()*100/displayWidth)/4;
			    bmShape(posSelectedShape);			   
				
			}
			
		}
		);
		
		sbBlur.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The division is integer, done before the value becomes a float, then clamped to
				// 1..24: progress 3 gives 0, raised to 1; progress 100 gives 25, lowered to 24.
				intBlur = seekBar.getProgress()/4;
				if(intBlur <= 0)
	   				   intBlur = 1;
				   else if(intBlur >= 25)
					   intBlur = 24;
			    bmShape(posSelectedShape);			   
				
			}
			
		}
		);
		
		sbShapeSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The shape stays centred as it resizes: width 900 with progress 300 gives
				// intShapeXY (900-300)/2 = 300.
				intShapeWidth = seekBar.getProgress();
				intShapeXY = (Const.bmCropShape.getWidth()-intShapeWidth)/2;
			    bmShape(posSelectedShape);			   
				
			}
			
		}
		);

		// Each tab shows its own indicator and panel and hides the other two.
		txtShape.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vShape.setVisibility(View.VISIBLE);			
				vEffect.setVisibility(View.GONE);
				vStroke.setVisibility(View.GONE);	
				llShape.setVisibility(View.VISIBLE);
				llEffects.setVisibility(View.GONE);
				llStroke.setVisibility(View.GONE);
			}
		});
		
		txtEffect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vShape.setVisibility(View.GONE);			
				vEffect.setVisibility(View.VISIBLE);
				vStroke.setVisibility(View.GONE);	
				llShape.setVisibility(View.GONE);
				llEffects.setVisibility(View.VISIBLE);
				llStroke.setVisibility(View.GONE);
			}
		});
		
		txtStroke.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vShape.setVisibility(View.GONE);			
				vEffect.setVisibility(View.GONE);
				vStroke.setVisibility(View.VISIBLE);	
				llShape.setVisibility(View.GONE);
				llEffects.setVisibility(View.GONE);
				llStroke.setVisibility(View.VISIBLE);
			}
		});
    }
	
	 /**
	  * When Const.saveFlag is 1 this screen closes. Otherwise, a set SavePhoto.flagStickers is
	  * cleared so it acts once, EditPhoto opens, and this screen closes.
	  */
	 @Override
		protected void onResume()
		{
			super.onResume();
	  		if(1 == Const.saveFlag){
	     		finish();
		    }
		    else if(SavePhoto.flagStickers){
		    	SavePhoto.flagStickers = false;
		    	Intent i = new Intent(PhotoBlur.this, EditPhoto.class);
		    	startActivity(i);
		    	finish();
		    }
		}
   	
   	/**
   	 * Adds one thumbnail per Const.arrShape entry to llShapeList. Each is decoded at one fifth of
   	 * its size (inSampleSize 5) to save memory, and its index is stored as the view tag.
   	 */
   	public void setShape(int p){
   	
	   	back=0;	
		
	       for (int i = 0; i < Const.arrShape.length; i++) {
	   	View view = null;
	
	   	LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   	view = vi.inflate(R.layout.item_shape_list, null);
	
	   	ImageView imgStickers = (ImageView) view.findViewById(R.id.img_stickers);
	   	
	   	imgStickers.setTag(i);
	   	
	   	BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	   	bmOptions.inSampleSize = 5;
	   	imgStickers.setImageBitmap(BitmapFactory.decodeResource(getResources(),Const.arrShape[i], bmOptions));
		
	   	imgStickers.setOnClickListener(new OnClickListener() {
		
	   			@Override
	   			public void onClick(View v) {
	   				
	   				// The tag holds the shape index; a redraw happens only when a different shape
	   				// is chosen.
	   				int p = Integer.parseInt(v.getTag().toString());
					if(posSelectedShape != p)
					{
						posSelectedShape = p;
						bmShape(posSelectedShape);
					}
	   			}
	   		});
		
	   		llShapeList.addView(view);
	       }	
   	}
   	
   /**
    * Raises Const.flagSave while a fresh PhotoSortrView loads and draws into a new width×width
    * (600×600) ARGB bitmap stored in Const.bmCanvas. It then lowers the flag, shows the bitmap in
    * imgFrame and returns it. If drawing throws, the exception is caught and imgFrame receives
    * whatever Const.bmCanvas holds at that point.
    */
   public Bitmap bmShape(int pos){
   		
   		Const.flagSave = true;
           
   		try {
            PhotoSortrView p = new PhotoSortrView(this);
       		p.loadImages(this);
			    	 
            Const.bmCanvas = Bitmap.createBitmap(width, width,Config.ARGB_8888);
            Canvas canvas = new Canvas(Const.bmCanvas);
            p.draw(canvas);
            

		} catch (Exception e) {
			e.printStackTrace();
		}
       	
		Const.flagSave = false;		
		imgFrame.setImageBitmap(Const.bmCanvas);
		    	  	
   			return Const.bmCanvas;
   			
   	}
   
   	/**
   	 * The first press only shows a toast and arms back. Most other actions set back to 0 again, so
   	 * exiting needs two presses with none of them between. The second press recycles the shared
   	 * bitmaps and finishes.
   	 */
   	@Override
       public void onBackPressed() {
           
           if(back == 0){
           	back=1;
           Toast.makeText(PhotoBlur.this, getResources().getString(R.string.str_exit), Toast.LENGTH_SHORT).show();
           }
           else{
           try {
        	   Const.bmCanvas.recycle();
        	   Const.bmCropBlurShape.recycle();
        	   Const.bmCropShape.recycle();
        	   bmBackgroundTemp.recycle();
        	   bmForegroundTemp.recycle();
   		} catch (Exception e) {
   			e.printStackTrace();
   		}
           finish();
           }
      }
   

   /**
    * Appends one row per Const.arrEffectsImages entry, with its thumbnail read from the assets
    * "effects" folder and a marker on the row equal to posEffect. Callers clear llEffectList
    * first, because nothing here removes old rows.
    */
   public void setEffectList(){
    	
        for (int i = 0; i < Const.arrEffectsImages.length; i++) {
	    View view = null;
	
	    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = vi.inflate(R.layout.item_effect_list, null);
	    
	    ImageView img = (ImageView) view.findViewById(R.id.img);
	    View vwSelected = view.findViewById(R.id.vw_selected);
	    if(posEffect == i)
	    	vwSelected.setVisibility(View.VISIBLE);
	    else
	    	vwSelected.setVisibility(View.GONE);
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
     	bmOptions.inSampleSize = 1;

     	try {
    	    // A thumbnail that fails to open is logged and left empty; the row is still added and
    	    // stays clickable.
    	    InputStream ims = getAssets().open("effects/"+Const.arrEffectsImages[i]);
    	    Bitmap b = BitmapFactory.decodeStream(ims,null,bmOptions);
    	    ims.close();
    	    img.setImageBitmap(b);
    		} catch (IOException e) {
    		e.printStackTrace();
    	}
     	
     	view.setTag(i);
    	view.setOnClickListener(new OnClickListener() {
	
    			@Override
    			public void onClick(View v) {
    				
    				back = 0;
    				
	    			// Rebuilding the list moves the highlight to the new row; the choice is then
	    			// stored for whichever layer is active.
	    			int p = Integer.parseInt(v.getTag().toString());
	    			if(posEffect != p)
	    			{
	                    posEffect = p;
	                    llEffectList.removeAllViews();
	                    setEffectList();
	                    
	                    if(0 == flagBackFore)
	        				   posEffectBack = p;
	        			   else
	        				   posEffectFore = p;
	        			   
	        			   // Index 0 means no effect, so the layer goes back to its source bitmap
	        			   // right away; any other index is mapped through Const.arrEffectsPos to
	        			   // an effect code and filtered in the background.
	        			   if(p == 0)
	        			   {
	        				   
	        				   if(0 == flagBackFore)
	        					   bmBackgroundTemp = Const.bmCropBlurShape;
	        				   else
	        					   bmForegroundTemp = Const.bmCropShape;
	        				   
	        				   bmShape(posSelectedShape);
	        			   }
	        			   else
	        			   {
		        			   if(0 == flagBackFore)
		        				   new effectImages(Const.arrEffectsPos[posEffectBack]).execute();
		        			   else
		        				   new effectImages(Const.arrEffectsPos[posEffectFore]).execute();
	        			   }
	    			}
    			}
    		});

    		llEffectList.addView(view);
        }
   }
	
  	  /**
  	   * Handles the two steps of replacing a layer: a gallery pick is copied to mFileTemp and sent
  	   * to cropping, and the crop result is decoded into the layer chosen by posChange.
  	   */
  	  @Override
  	  protected void onActivityResult(int requestCode, int resultCode, Intent data){
  		 
  		  switch (requestCode) {
          case REQUEST_CODE_CROP_IMAGE:
          try {
          final String path = data.getStringExtra("image-path");
          if (path != null) {		
          	
          	if(posChange == 0)
	    		   {
	    			   vBackground1.setVisibility(View.VISIBLE);
	    			   vForeground1.setVisibility(View.GONE);
	    			   
	    			   // The old source bitmap is recycled before the cropped file replaces it.
	    			   Const.bmCropBlurShape.recycle();
	           		   Const.bmCropBlurShape = null;           		      
	           		   Const.bmCropBlurShape = BitmapFactory.decodeFile(path);	    			      
	    			}
  				else
	    			{
  					vBackground1.setVisibility(View.GONE);
	    			vForeground1.setVisibility(View.VISIBLE);
	    			
	    			// Keeps the shape's relative size across the new image, using truncating
	    			// integer math: 600 of 900 is 66%, so a new width of 1200 gives 1200*66/100 =
	    			// 792.
	    			int shapePercent = intShapeWidth*100/Const.bmCropShape.getWidth();
	    			
	    			Const.bmCropShape.recycle();
	       		    Const.bmCropShape = null;
		       		Const.bmCropShape = BitmapFactory.decodeFile(path);
		       		  
		       		sbShapeSize.setMax(Const.bmCropShape.getWidth());		       		 
		       		intShapeWidth = Const.bmCropShape.getWidth()*shapePercent/100;
		       		sbShapeSize.setProgress(intShapeWidth);
		       		intShapeXY = (Const.bmCropShape.getWidth()-intShapeWidth)/2;
		       		bmShape(posSelectedShape);
	            }	
  				// The replaced layer becomes the active one, and the list is rebuilt to highlight
  				// that layer's stored effect.
  				flagBackFore = posChange; 
  				posEffect = posChange == 0 ? posEffectBack : posEffectFore;
  				llEffectList.removeAllViews();
  				setEffectList();
  				
				// With no effect the layer just points at its new source. Otherwise the stored
				// effect is applied again to the new image, and the task redraws when it finishes.
				if(posEffect == 0)
        		{
					if(posChange == 0)
					{
						bmBackgroundTemp = Const.bmCropBlurShape;
						bmShape(posSelectedShape);
					}
					else if(1 == posChange)
					{
						bmForegroundTemp = Const.bmCropShape;
						bmShape(posSelectedShape);
					}
        		}
				else{
					if(flagBackFore == 0)
						new effectImages(Const.arrEffectsPos[posEffectBack]).execute();
					else
						new effectImages(Const.arrEffectsPos[posEffectFore]).execute();
				}

          }
          } catch (Exception e) {
              e.printStackTrace();
          }

          break;
      
          case REQUEST_CODE_GALLERY:
      
          try {

              // A cancelled pick returns no data, so nothing is copied and cropping does not
              // start.
              if (data == null)
              	   break;
              else{
              // try-with-resources closes both streams before cropping starts, so the temp file is
              // fully written.
              try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                      FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                  copyStream(inputStream, fileOutputStream);
              }
      
              startCropImage();
              }

          } catch (Exception e) {
      
              e.printStackTrace();
      
          }

          break;
                  
      }
  	}
     
  	/**
  	 * Sends the temp file to CropImage with a fixed 1:1 aspect and scaling off; the result comes
  	 * back as REQUEST_CODE_CROP_IMAGE.
  	 */
  	private void startCropImage() {

          Intent intent = new Intent(this, CropImage.class);
          intent.putExtra("image-path", mFileTemp.getPath());
          intent.putExtra("scale", false);
          intent.putExtra("aspectX", 1);
          intent.putExtra("aspectY", 1);
      
          startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
      }
  	
	  /**
	   * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
	   * owns both.
	   */
	  public static void copyStream(InputStream input, OutputStream output) throws IOException {

	     	   byte[] buffer = new byte[1024]; // Adjust if you want
	     	   int bytesRead;
	     	
	     		while ((bytesRead = input.read(buffer)) != -1){
	     		
	     			output.write(buffer, 0, bytesRead);
	     		}
	  }

  	  /**
  	   * Adds one 40×40 swatch per Const.arrCollageColorBg entry. Each entry goes through
  	   * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
  	   * Tapping a swatch stores its string in strColor and redraws.
  	   */
  	  public void strokeColor(){
  		  		
  		  for (int i = 0; i < Const.arrCollageColorBg.length; i++) {
  		  View row = null;

  		  LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		  row = vi.inflate(R.layout.item_collage_background_image, null);

  		  ImageView imgColor = (ImageView) row.findViewById(R.id.img);
  		   		
  		  ShapeDrawable drawable = new ShapeDrawable();
  		  drawable.setIntrinsicHeight(40);
  		  drawable.setIntrinsicWidth(40);
  		  Paint paint = drawable.getPaint();
  		  
 		  int color = Color.parseColor(Const.arrCollageColorBg[i]);
 		  paint.setColor(color);
 		 		  		  
 		  imgColor.setImageDrawable(drawable); 		  	
  		  
  		  imgColor.setTag(i);
  		 
  		imgColor.setOnClickListener(new OnClickListener() {
			
	    			@Override
	    			public void onClick(View v) {
	    				
	    				int p = Integer.parseInt(v.getTag().toString());
	    				
	    					strColor = Const.arrCollageColorBg[p]; 
	    					bmShape(posSelectedShape);
	    			}
	    		});
	
  		llColorList.addView(row);

  		   }
  	  }
  	
  	/**
  	 * Applies one effect to the active layer off the main thread. Codes 101–113 call ImageEffects
  	 * with fixed arguments; every other code goes to BitmapFilter.changeStyle, some with extra
  	 * arguments and the rest with the code alone. Any exception is logged, which leaves the
  	 * layer's temp bitmap unchanged, so the redraw shows the previous result.
  	 */
  	class effectImages extends AsyncTask<Void, Void, Void> {
	  	
		/**
		 * Effect code taken from Const.arrEffectsPos, not the row index of the effect list.
		 */
		int position;
		ImageEffects imgFilter;
		// the side chosen when the task starts, kept if the user switches sides while it runs
		int flagBackFore = PhotoBlur.flagBackFore;
	  	public effectImages(int position){
	  		this.position = position;
	  	}
		  	
	    /**
	     * Runs on the main thread, so it can show the loading overlay before filtering begins.
	     */
	    @Override
	    protected void onPreExecute()
	    {
	    	super.onPreExecute();
	    	
	    	rlLoading.setVisibility(View.VISIBLE);	
	    	imgFilter = new ImageEffects();
		}
	
		/**
		 * Reads the captured flagBackFore, not the static one, and writes its result into the
		 * static temp bitmap of that layer from the worker thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			try {        		
        		
        		switch (position) {
					case 101:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyBlackFilter(Const.bmCropShape);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyBlackFilter(Const.bmCropBlurShape);
        				break;
					case 102:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyBoostEffect(Const.bmCropShape, 3, 67);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyBoostEffect(Const.bmCropBlurShape, 3, 67);
        				break;
					case 103:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyBrightnessEffect(Const.bmCropShape, 80);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyBrightnessEffect(Const.bmCropBlurShape, 80);
        				break;
					case 104:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyGammaEffect(Const.bmCropShape, 1.8, 1.8, 1.8);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyGammaEffect(Const.bmCropBlurShape, 1.8, 1.8, 1.8);
        				break;
					case 105:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyGreyscaleEffect(Const.bmCropShape);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyGreyscaleEffect(Const.bmCropBlurShape);
        				break;
					case 107:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applySepiaToningEffect(Const.bmCropShape, 10, 1.5, 0.6, 0.12);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applySepiaToningEffect(Const.bmCropBlurShape, 10, 1.5, 0.6, 0.12);
        				break;
					case 108:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applySepiaToningEffect(Const.bmCropShape, 10, 1.2, 0.87, 2.1);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applySepiaToningEffect(Const.bmCropBlurShape, 10, 1.2, 0.87, 2.1);
        				break;
					case 109:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applySepiaToningEffect(Const.bmCropShape, 10, 0.88, 2.45, 1.43);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applySepiaToningEffect(Const.bmCropBlurShape, 10, 0.88, 2.45, 1.43);
        				break;
					case 110:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyShadingFilter(Const.bmCropShape, 0xFF00FFFF);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyShadingFilter(Const.bmCropBlurShape, 0xFF00FFFF);
        				break;
					case 111:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyShadingFilter(Const.bmCropShape, 0xFF00FF00);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyShadingFilter(Const.bmCropBlurShape, 0xFF00FF00);
        				break;
					case 112:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyShadingFilter(Const.bmCropShape, 0xFFFFFF00);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyShadingFilter(Const.bmCropBlurShape, 0xFFFFFF00);
        				break;
					case 113:
						if(1 == flagBackFore)
        					bmForegroundTemp = imgFilter.applyTintEffect(Const.bmCropShape, 100);	        				
        					else if(flagBackFore == 0)
            				   bmBackgroundTemp = imgFilter.applyTintEffect(Const.bmCropBlurShape, 100);
        				break;
					case 3:
        				if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 3,5);		        				
	        			else if(flagBackFore == 0)
	        				bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 3,5);				
        				break;
					case 4:
        				if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 4,5);		        				
        				else if(flagBackFore == 0)
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 4,5);
        				break;
					case 5:
        				if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 5, 200,100,50);		        				
        				else if(flagBackFore == 0)
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 5,200,100,50);
        				break;
					case 6:
        				if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 6,10);		        				
        				else if(flagBackFore == 0)
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 6,10);
        				break;
					// Arguments come from the image size: 900×1200 gives 300, 600 and 450.
					case 12:
        				if(1 == flagBackFore)
        				{
        					int w = Const.bmCropShape.getWidth();
        					int h = Const.bmCropShape.getHeight();
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 12, w/3, h/2, w/2);		        				
        				}
        				else if(flagBackFore == 0)
        				{
        					int w = Const.bmCropBlurShape.getWidth();
        					int h = Const.bmCropBlurShape.getHeight();
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 12, w/3, h/2, w/2);
        				}
        				break;
					case 13:
        				if(1 == flagBackFore)
        				{
	        				// The value is 95% of half the width: a width of 1000 gives 475.0.
	        				double r = ((double)Const.bmCropShape.getWidth()/2.0) * 95.0 / 100.0;
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 13, r);
        				}
        				else if(flagBackFore == 0)
        				{
        					double r = ((double)Const.bmCropBlurShape.getWidth()/2.0) * 95.0 / 100.0;
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 13, r);
        				}
        				break;
					case 15:
        				if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 15, 1.2);		        				
        				else if(flagBackFore == 0)
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 15, 1.2);
        				break;
					case 16:
        				if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 16, 0.6);		        				
        				else if(flagBackFore == 0)
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 16, 0.6);
        				break;
					case 18:
        				if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, 18, 10,1);		        				
        				else if(flagBackFore == 0)
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, 18, 10,1);
        				break;
					default:
						if(1 == flagBackFore)
	        				bmForegroundTemp = BitmapFilter.changeStyle(Const.bmCropShape, position);		        				
        				else if(flagBackFore == 0)
        					bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmCropBlurShape, position);
        				break;
				}
        		   					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
        /**
         * Runs on the main thread once filtering ends, hiding the overlay and redrawing with the
         * new temp bitmap.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rlLoading.setVisibility(View.GONE);
            bmShape(posSelectedShape);
		}

  	}
  	
  	
}
