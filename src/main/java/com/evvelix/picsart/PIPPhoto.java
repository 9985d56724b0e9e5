/*
 * Runs a picture-in-picture editor: the photo in Const.bmScale is shown inside a chosen frame
 * slot, over a background drawn through Const.blur at a seek-bar strength, and either layer can be
 * filtered or replaced. onCreate resets the shared static state, seeds ten slot sizes and draws
 * the first preview through setBlurBg and setPip. Later changes to frame, effect, blur or image
 * end by calling one or both of those again. Effects run in the effectImages task, which writes
 * the foreground result to Const.bmScaleEffect or the background result to bmBackgroundTemp,
 * leaving the sources Const.bmScale and Const.bmBlur untouched. A new image comes from the
 * gallery, then goes to a square crop for the background or to PreviewImage for the foreground,
 * and its result returns through onActivityResult or onResume.
 */
package com.evvelix.picsart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.evvelix.picsart.imagezoom.pip.ImageViewOverlay;
import com.evvelix.picsart.imagezoom.pip.PIP;
import com.evvelix.picsart.simplecropimage.CropImage;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.ImageEffects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Most image state lives in public static fields here and in Const; onCreate resets them because
 * static values outlive each instance of this screen.
 */
public class PIPPhoto extends AppCompatActivity {

    public static final int REQUEST_CODE_GALLERY = 1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Double-press guard for exit: 1 after the first back press. Almost any other interaction sets
     * it back to 0, so the next back press only warns again.
     */
    int back = 0;
    /**
     * Effect index highlighted in the list currently shown; copied from posEffectBack or
     * posEffectFore whenever the side changes.
     */
    int posEffect = 0;
    /**
     * Which layer effects apply to: 1 for the foreground photo, 0 for the background.
     */
    int flagBackFore = 1;
    /**
     * Last effect index chosen for each side, so switching sides restores its highlight and a
     * replaced image can be refiltered with the same effect.
     */
    int posEffectBack = 0;
    int posEffectFore = 0;
    HorizontalScrollView svEffectList;
    ImageView imgBg, imgOverlay, imgDone;
    RelativeLayout rlPreview, rlShape,
            rlSelectBackgroungImage, rlLoading, rlDone,
            rlForeground1, rlBackground1;
    TextView txtShape, txtEffect;
    ImageViewOverlay mImage;
    SeekBar sbBlur;
    LinearLayout llMaskList, llBackground,
            llEffectList, llEffects, llShape;
    File mFileTemp;
    View vShape, vEffect, vForeground1, vBackground1;
    Tracker mTracker;
    public static float distanceX, distanceY, centerX, centerY, targetScale;
    public static Matrix mMatrixTemp;
    /**
     * Clip rectangle used by bmShape3 and bmShapeFinal before the matrix is applied.
     */
    public static RectF mRect = new RectF();
    public static Drawable drawable;
    /**
     * Screen-space transform of the foreground, read on Done and by the shape methods; the shape
     * methods draw untransformed when it is null.
     */
    public static Matrix mMatrix;
    /**
     * overlay is the mask rescaled as setPip decides; bmMask is the frame's mask at slot size in
     * display pixels.
     */
    public static Bitmap overlay, bmMask;
    public static Bitmap bmFinalBlur;
    public static Bitmap bmShape;
    /**
     * Current background after any effect; Const.bmBlur stays the unfiltered background source.
     */
    public static Bitmap bmBackgroundTemp;
    public static Bitmap bmOverLayBg;
    public static boolean flagBackground;
    DisplayMetrics metrics;
    /**
     * Screen size in pixels for the current orientation. All slot geometry is scaled from
     * Const.totalSize units to displayWidth.
     */
    static int displayWidth, displayHeight;
    /**
     * Index of the selected frame into Const.arrPIP, Const.arrPIPMask and Const.arrMangeSize.
     */
    static int posPIP = 0;
    static int displayTypeCount = 0;
    /**
     * Side picked in the change-image dialog, 0 for background or 1 for foreground, kept until the
     * gallery result arrives.
     */
    static int posChange;
    /**
     * Blur strength passed to Const.blur. The seek bar maps to it as progress / 4, so the default
     * 16 puts the bar at 64.
     */
    public static float intBlur = 16;
    /**
     * Signals onResume to take bmChange as the new foreground; cleared once used and in onDestroy.
     */
    public static boolean flagChange = false;
    public static Bitmap bmChange;
    InterstitialAd mInterstitialAd;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_photo);
        getSupportActionBar().hide();
        // Counts screen openings across the app. An interstitial is requested on every seventh
        // count, e.g. 7 and 14, and shown as soon as it loads.
        Const.intPageCount++;
        if ((Const.intPageCount % 7) == 0) {
            mInterstitialAd = new InterstitialAd(this);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                    .build();
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
        }

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("PIP Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.app_bg));
        }

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        mAdView.loadAd(adRequest);
        // The banner stays as laid out until an ad loads, then is made visible.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Picked images are copied into this temp file, on external storage when it is mounted and
        // otherwise in the app's private files directory. If this throws, mFileTemp stays null and
        // the later copy fails into the gallery case's catch.
        try {
            String state = android.os.Environment.getExternalStorageState();
            if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                mFileTemp = new File(android.os.Environment.getExternalStorageDirectory(),
                        TEMP_PHOTO_FILE_NAME);
            } else {
                mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These fields are static and keep values from an earlier visit, so each start resets
        // selection, effects and blur to their defaults.
        Const.bmBlur = null;
        bmBackgroundTemp = null;
        posPIP = 0;
        flagChange = false;
        posEffect = 0;
        posEffectBack = 0;
        posEffectFore = 0;
        intBlur = 16.0f;
        // One slot entry per frame in Const.totalSize units, looked up by posPIP. It needs an
        // entry for each index of Const.arrPIP that setMaskList offers.
        Const.arrMangeSize = new ArrayList<PIP>();
        Const.arrMangeSize.add(new PIP(172, 156, 248, 375));
        Const.arrMangeSize.add(new PIP(340, 340, 195, 163));
        Const.arrMangeSize.add(new PIP(351, 221, 192, 208));
        Const.arrMangeSize.add(new PIP(412, 334, 98, 212));
        Const.arrMangeSize.add(new PIP(253, 358, 180, 166));
        Const.arrMangeSize.add(new PIP(268, 267, 263, 273));
        Const.arrMangeSize.add(new PIP(365, 414, 115, 187));
        Const.arrMangeSize.add(new PIP(289, 456, 158, 146));
        Const.arrMangeSize.add(new PIP(399, 398, 98, 202));
        Const.arrMangeSize.add(new PIP(380, 382, 111, 218));

        Resources res = getResources();
        metrics = res.getDisplayMetrics();
        // Width is the shorter screen side in portrait and the longer in landscape. For example, a
        // 1080 by 1920 screen gives displayWidth 1080 in portrait and 1920 in landscape.
        displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);

        svEffectList = (HorizontalScrollView) findViewById(R.id.sv_effect_list);
        mImage = (ImageViewOverlay) findViewById(R.id.image);
        rlPreview = (RelativeLayout) findViewById(R.id.rl_preview);
        rlShape = (RelativeLayout) findViewById(R.id.rl_shape);
        rlSelectBackgroungImage = (RelativeLayout) findViewById(R.id.rl_select_backgroung_image);
        llMaskList = (LinearLayout) findViewById(R.id.ll_mask_list);
        llEffectList = (LinearLayout) findViewById(R.id.ll_effect_list);
        llEffects = (LinearLayout) findViewById(R.id.ll_effects);
        llBackground = (LinearLayout) findViewById(R.id.ll_background);
        llShape = (LinearLayout) findViewById(R.id.ll_shape);
        imgBg = (ImageView) findViewById(R.id.img_bg);
        imgOverlay = (ImageView) findViewById(R.id.img_overlay);
        imgDone = (ImageView) findViewById(R.id.img_done);
        mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        rlDone = (RelativeLayout) findViewById(R.id.rl_done);
        txtShape = (TextView) findViewById(R.id.txt_shape);
        txtEffect = (TextView) findViewById(R.id.txt_effect);
        sbBlur = (SeekBar) findViewById(R.id.sb_blur);
        vShape = findViewById(R.id.v_shape);
        vEffect = findViewById(R.id.v_effect);
        vForeground1 = findViewById(R.id.v_foreground1);
        vBackground1 = findViewById(R.id.v_background1);
        rlForeground1 = (RelativeLayout) findViewById(R.id.rl_foreground1);
        rlBackground1 = (RelativeLayout) findViewById(R.id.rl_background1);

        // The Shape tab and the foreground side start selected, matching flagBackFore 1 and the
        // visible frame list.
        vEffect.setVisibility(View.GONE);
        vBackground1.setVisibility(View.GONE);

        // The background source is derived from the same photo and the foreground starts
        // unfiltered. Both must be set before setBlurBg and setPip, which read bmBackgroundTemp
        // and Const.bmScaleEffect.
        Const.bmBlur = Const.bitmapScale(Const.bmScale);
        bmBackgroundTemp = Const.bmBlur;
        flagBackground = true;
        Const.bmScaleEffect = Const.bmScale;
        // Puts the bar at 64 to match the default strength of 16.
        sbBlur.setProgress((int) (intBlur * 4));
        setBlurBg();
        setPip();
        setMaskList();
        setEffectList();

        rlDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Done PIP")
                        .build());

                // Hands the filtered background, not the raw one, to the save screen, and clears
                // the shared clip rectangle.
                Const.bmBlur = bmBackgroundTemp;
                back = 0;
                Const.mRect = new RectF();
                Intent i = new Intent(PIPPhoto.this, SavePhoto.class);
                // startActivity only queues the launch, so Const.mMatrix, built below, is in place
                // before SavePhoto runs.
                startActivity(i);

                float[] v = new float[9];
                mMatrix.getValues(v);

                float transX = v[Matrix.MTRANS_X];
                float transY = v[Matrix.MTRANS_Y];
                float scaleX = v[Matrix.MSCALE_X];
                float scaleY = v[Matrix.MSCALE_Y];
                float skewY = v[Matrix.MSKEW_Y];
                float skewX = v[Matrix.MSKEW_X];

                // Convert the on-screen matrix to the full-size output scale
                Const.mMatrix = new Matrix();
                // Each component is multiplied by Const.totalSize / displayWidth and composed in
                // the order scale, skew, translate. For example, with displayWidth 720 and
                // totalSize 1440, a scale of 0.5 becomes 1.0 and a translation of 100 becomes 200.
                Const.mMatrix.postScale(Const.totalSize * scaleX / displayWidth, Const.totalSize * scaleY / displayWidth);
                Const.mMatrix.postSkew(Const.totalSize * skewX / displayWidth, Const.totalSize * skewY / displayWidth);
                Const.mMatrix.postTranslate(Const.totalSize * transX / displayWidth, Const.totalSize * transY / displayWidth);
            }
        });

        rlSelectBackgroungImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back = 0;
                // Item 0 replaces the background and item 1 the foreground. The choice is kept in
                // posChange because the picked image arrives later in onActivityResult.
                final CharSequence[] items = {getResources().getString(R.string.str_background1), getResources().getString(R.string.str_foreground1)};
                AlertDialog.Builder builder = new AlertDialog.Builder(PIPPhoto.this);
                builder.setTitle(getResources().getString(R.string.str_change_image));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0 || item == 1) {
                            posChange = item;
                            // KitKat and later use the document picker; both paths report back
                            // under REQUEST_CODE_GALLERY.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), REQUEST_CODE_GALLERY);
                            } else {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), REQUEST_CODE_GALLERY);
                            }
                        }
                    }
                });
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        rlForeground1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching side restores that side's remembered effect as the highlight, then
                // clears and rebuilds the list, since setEffectList only appends.
                vBackground1.setVisibility(View.GONE);
                vForeground1.setVisibility(View.VISIBLE);
                flagBackFore = 1;
                posEffect = posEffectFore;
                llEffectList.removeAllViews();
                setEffectList();
            }
        });

        rlBackground1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vBackground1.setVisibility(View.VISIBLE);
                vForeground1.setVisibility(View.GONE);
                flagBackFore = 0;
                posEffect = posEffectBack;
                llEffectList.removeAllViews();
                setEffectList();
            }
        });

        // The two tabs toggle between the frame list and the effect list, each with its underline
        // view.
        txtShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vShape.setVisibility(View.VISIBLE);
                vEffect.setVisibility(View.GONE);
                llShape.setVisibility(View.VISIBLE);
                llEffects.setVisibility(View.GONE);
            }
        });

        txtEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vShape.setVisibility(View.GONE);
                vEffect.setVisibility(View.VISIBLE);
                llShape.setVisibility(View.GONE);
                llEffects.setVisibility(View.VISIBLE);
            }
        });

        sbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Integer division, then a clamp to 1..24. For example, progress 67 gives 16,
                // progress 2 gives 0 and becomes 1, and progress 100 gives 25 and becomes 24. The
                // background is redrawn only when the drag ends, not on each progress step.
                intBlur = seekBar.getProgress() / 4;
                if (intBlur <= 0) {
                    intBlur = 1;
                } else if (intBlur >= 25) {
                    intBlur = 24;
                }
                setBlurBg();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    /**
     * Load the image specified by asset path as a {@link android.graphics.Bitmap}
     * object.
     *
     * @param assetPath image asset path
     * @return {@link android.graphics.Bitmap} object or null
     */
    private Bitmap getOverlayBitmap(final String assetPath) {
        // An empty or null name picks a random file from assets/images; otherwise the given name
        // is used under that folder.
        String path = null;
        if (TextUtils.isEmpty(assetPath)) {
            try {
                String[] files = getAssets().list("images");
                if (files != null && files.length > 0) {
                    int position = (int) (Math.random() * files.length);
                    path = files[position];
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            path = assetPath;
        }

        try {
            InputStream stream = getAssets().open("images/" + path);
            // The stream is closed even when decoding throws. Any IOException, from listing or
            // from opening, yields null.
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Renders the static drawable into an overlay-sized bitmap, clipped to mRect and transformed
     * by mMatrix when set, then cuts it to the frame shape. It needs overlay, drawable and bmMask
     * to be set. The result is also kept in the static bmShape.
     */
    public static Bitmap bmShape3() {
        Bitmap bmDrawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmDrawn);
        canvas.clipRect(mRect);
        if (mMatrix != null) {
            canvas.concat(mMatrix);
        }
        drawable.draw(canvas);
        bmShape = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(bmShape);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the drawn pixels only where the mask has alpha, scaling their alpha by it,
        // so the photo takes the mask's outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Order matters: the photo is drawn plainly first, then the mask with DST_IN over it.
        maskCanvas.drawBitmap(bmDrawn, 0, 0, null);
        maskCanvas.drawBitmap(bmMask, 0, 0, paint);
        paint.setXfermode(null);
        return bmShape;
    }

    /**
     * Same masking as bmShape3, but the mask is loaded from bottle_mask.png at the slot size in
     * Const.totalSize units rather than display pixels. It overwrites the static bmMask and
     * returns a new bitmap without touching bmShape.
     */
    public Bitmap bmShapeFinal(Bitmap bm) {
        Bitmap bmDrawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmDrawn);
        canvas.clipRect(mRect);
        if (mMatrix != null) {
            canvas.concat(mMatrix);
        }
        drawable.draw(canvas);
        Bitmap result = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskCanvas.drawBitmap(bmDrawn, 0, 0, null);
        // Mask size is the raw slot width and height; e.g. a slot 200 by 300 units gives a 200 by
        // 300 pixel mask whatever the screen.
        bmMask = Bitmap.createScaledBitmap(getOverlayBitmap("bottle_mask.png"), Const.arrMangeSize.get(posPIP).getWidth(), Const.arrMangeSize.get(posPIP).getHeight(), false);
        maskCanvas.drawBitmap(bmMask, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    /**
     * Appends one thumbnail per frame in Const.arrPIP, with icons from Const.arrPIPIcon at the
     * same index, so the icon array must be at least as long. Callers clear llMaskList first or
     * the entries duplicate.
     */
    public void setMaskList() {
        for (int i = 0; i < Const.arrPIP.length; i++) {

            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_pip_list, null);

            ImageView imgMasks = (ImageView) view.findViewById(R.id.img);

            View vwSelected = view.findViewById(R.id.vw_selected);

            if (posPIP == i) {
                vwSelected.setVisibility(View.VISIBLE);
            } else {
                vwSelected.setVisibility(View.GONE);
            }
            // The tag carries the index to the click handler, which parses it back.
            view.setTag(i);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                InputStream stream = getAssets().open("images/" + Const.arrPIPIcon[i]);
                Bitmap b = BitmapFactory.decodeStream(stream, null, bmOptions);
                stream.close();
                imgMasks.setImageBitmap(b);
            } catch (IOException e) {
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back = 0;
                    int p = Integer.parseInt(v.getTag().toString());
                    // Clicking the current frame does nothing. Otherwise the whole list is rebuilt
                    // to move the highlight, then the preview is redrawn for the new slot.
                    if (p != posPIP) {
                        posPIP = p;
                        llMaskList.removeAllViews();
                        setMaskList();
                        setPip();
                    }
                }
            });
            llMaskList.addView(view);
        }
    }

    /**
     * Builds the effect thumbnails the same way from assets/effects. The highlight follows
     * posEffect, and a tap is compared with the remembered index of the side being edited.
     */
    public void setEffectList() {
        for (int i = 0; i < Const.arrEffectsImages.length; i++) {

            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_effect_list, null);

            ImageView img = (ImageView) view.findViewById(R.id.img);

            View vwSelected = view.findViewById(R.id.vw_selected);

            if (posEffect == i) {
                vwSelected.setVisibility(View.VISIBLE);
            } else {
                vwSelected.setVisibility(View.GONE);
            }

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                InputStream stream = getAssets().open("effects/" + Const.arrEffectsImages[i]);
                Bitmap b = BitmapFactory.decodeStream(stream, null, bmOptions);
                stream.close();
                img.setImageBitmap(b);
            } catch (IOException e) {
                e.printStackTrace();
            }

            view.setTag(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    back = 0;
                    int p = Integer.parseInt(v.getTag().toString());

                    // Ignores taps on the effect already applied to this side, and all taps while
                    // no foreground photo is loaded.
                    if ((flagBackFore == 0 ? posEffectBack : posEffectFore) != p && Const.bmScale != null) {
                        posEffect = p;
                        llEffectList.removeAllViews();
                        setEffectList();
                        if (flagBackFore == 0) {
                            posEffectBack = p;
                        } else {
                            posEffectFore = p;
                        }
                        // Index 0 restores the side's unfiltered source directly and redraws.
                        // Other indexes are mapped through Const.arrEffectsPos to a filter code
                        // that runs in the background task.
                        if (p == 0) {
                            if (flagBackFore == 0) {
                                bmBackgroundTemp = Const.bmBlur;
                            } else if (1 == flagBackFore) {
                                Const.bmScaleEffect = Const.bmScale;
                            }
                            setBlurBg();
                            setPip();
                        } else {
                            if (flagBackFore == 0) {
                                new effectImages(Const.arrEffectsPos[posEffectBack]).execute();
                            } else {
                                new effectImages(Const.arrEffectsPos[posEffectFore]).execute();
                            }
                        }
                    }
                }
            });
            llEffectList.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only warns. A second press without other interaction in between frees
        // the shared bitmaps and closes. The recycles share one try, so any exception is printed
        // and finish still runs.
        if (back == 0) {
            back = 1;
            Toast.makeText(this, getResources().getString(R.string.str_exit), Toast.LENGTH_SHORT)
                    .show();
        } else {
            try {
                Const.bmCanvas.recycle();
                overlay.recycle();
                bmMask.recycle();
                bmOverLayBg.recycle();
                bmShape.recycle();
                Const.bmScale.recycle();
                Const.bmScaleEffect.recycle();
                Const.bmBlur.recycle();
                bmBackgroundTemp.recycle();
                bmChange.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Applies one filter to the captured side off the UI thread, then redraws. Each run reads the
     * unfiltered source, Const.bmScale or Const.bmBlur, so picking a new effect replaces the old
     * one rather than stacking on it.
     */
    class effectImages extends AsyncTask<Void, Void, Void> {

        ImageEffects imgFilter;
        int position;
        // the side chosen when the task starts, kept if the user switches sides while it runs
        int flagBackFore = PIPPhoto.this.flagBackFore;

        /**
         * position is a filter code taken from Const.arrEffectsPos, not a list index.
         */
        public effectImages(int position) {
            super();
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading overlay stays up until onPostExecute hides it.
            rlLoading.setVisibility(View.VISIBLE);
            imgFilter = new ImageEffects();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Codes with their own case pass fixed extra arguments; any other code goes to
                // BitmapFilter.changeStyle with only the code.
                switch (position) {

                    case 3:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 3, 5);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 3, 5);
                        }
                        break;

                    case 4:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 4, 5);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 4, 5);
                        }
                        break;

                    case 5:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 5, 200, 100, 50);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 5, 200, 100, 50);
                        }
                        break;

                    case 6:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 6, 10);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 6, 10);
                        }
                        break;

                    case 12:

                        if (1 == flagBackFore) {

                            int width = Const.bmScale.getWidth();
                            int height = Const.bmScale.getHeight();

                            // Arguments come from the source size with integer division; e.g. 900
                            // by 600 gives 300, 300 and 450.
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 12, width / 3, height / 2, width / 2);
                        } else if (flagBackFore == 0) {

                            int width = Const.bmBlur.getWidth();
                            int height = Const.bmBlur.getHeight();

                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 12, width / 3, height / 2, width / 2);
                        }
                        break;

                    case 13:

                        if (1 == flagBackFore) {
                            // The argument is 95% of half the width; e.g. a width of 800 gives
                            // 380.0.
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 13, (Const.bmScale.getWidth() / 2.0 * 95.0 / 100.0));
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 13, (Const.bmBlur.getWidth() / 2.0 * 95.0 / 100.0));
                        }
                        break;

                    case 15:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 15, 1.2);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 15, 1.2);
                        }
                        break;

                    case 16:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 16, 0.6);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 16, 0.6);
                        }
                        break;

                    case 18:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, 18, 10, 1);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, 18, 10, 1);
                        }
                        break;

                    case 101:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyBlackFilter(Const.bmScale);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyBlackFilter(Const.bmBlur);
                        }
                        break;

                    case 102:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyBoostEffect(Const.bmScale, 3, 67.0f);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyBoostEffect(Const.bmBlur, 3, 67.0f);
                        }
                        break;

                    case 103:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyBrightnessEffect(Const.bmScale, 80);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyBrightnessEffect(Const.bmBlur, 80);
                        }
                        break;

                    case 104:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyGammaEffect(Const.bmScale, 1.8, 1.8, 1.8);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyGammaEffect(Const.bmBlur, 1.8, 1.8, 1.8);
                        }
                        break;

                    case 105:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyGreyscaleEffect(Const.bmScale);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyGreyscaleEffect(Const.bmBlur);
                        }
                        break;

                    case 107:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applySepiaToningEffect(Const.bmScale, 10, 1.5, 0.6, 0.12);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applySepiaToningEffect(Const.bmBlur, 10, 1.5, 0.6, 0.12);
                        }
                        break;

                    case 108:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applySepiaToningEffect(Const.bmScale, 10, 1.2, 0.87, 2.1);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applySepiaToningEffect(Const.bmBlur, 10, 1.2, 0.87, 2.1);
                        }
                        break;

                    case 109:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applySepiaToningEffect(Const.bmScale, 10, 0.88, 2.45, 1.43);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applySepiaToningEffect(Const.bmBlur, 10, 0.88, 2.45, 1.43);
                        }
                        break;

                    case 110:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyShadingFilter(Const.bmScale, 0xFF00FFFF);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyShadingFilter(Const.bmBlur, 0xFF00FFFF);
                        }
                        break;

                    case 111:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyShadingFilter(Const.bmScale, 0xFF00FF00);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyShadingFilter(Const.bmBlur, 0xFF00FF00);
                        }
                        break;

                    case 112:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyShadingFilter(Const.bmScale, 0xFFFFFF00);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyShadingFilter(Const.bmBlur, 0xFFFFFF00);
                        }
                        break;

                    case 113:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = imgFilter.applyTintEffect(Const.bmScale, 100);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = imgFilter.applyTintEffect(Const.bmBlur, 100);
                        }

                        break;
                    // Any code without its own case is passed through as the style number.
                    default:

                        if (1 == flagBackFore) {
                            Const.bmScaleEffect = BitmapFilter.changeStyle(Const.bmScale, position);
                        } else if (flagBackFore == 0) {
                            bmBackgroundTemp = BitmapFilter.changeStyle(Const.bmBlur, position);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rlLoading.setVisibility(View.GONE);
            setBlurBg();
            setPip();
        }
    }

    /**
     * Redraws the background from bmBackgroundTemp, which must be non-null. It is first scaled to
     * a fixed 600 by 600, ignoring aspect ratio, then passed with intBlur to Const.blur, and the
     * result replaces imgBg's content.
     */
    public void setBlurBg() {
        Bitmap b = Bitmap.createScaledBitmap(bmBackgroundTemp, 600, 600, true);
        imgBg.setImageBitmap(Const.blur(this, b, intBlur));
    }

    /**
     * Lays out the frame for posPIP. It loads the frame artwork into imgOverlay, builds the
     * display-size mask and the overlay bitmap, sizes the square preview and places rlShape over
     * the slot. It then shows Const.bmScaleEffect in mImage through that overlay.
     */
    public void setPip() {
        bmOverLayBg = getOverlayBitmap(Const.arrPIP[posPIP]);
        imgOverlay.setImageBitmap(bmOverLayBg);
        // Slot sizes convert from Const.totalSize units to pixels as value * displayWidth /
        // Const.totalSize, multiplying first so integer division loses less. For example, width
        // 300 with displayWidth 720 and totalSize 1080 gives 200.
        bmMask = Bitmap.createScaledBitmap(getOverlayBitmap(Const.arrPIPMask[posPIP]), Const.arrMangeSize.get(posPIP).getWidth() * displayWidth / Const.totalSize, Const.arrMangeSize.get(posPIP).getHeight() * displayWidth / Const.totalSize, false);

        // On screens narrower than Const.totalSize, the overlay is rescaled so its longer side
        // equals Const.totalSize and the slot's ratio is kept. For example, a slot 200 wide and
        // 300 tall gives totalSize*200/300 by totalSize, and a square slot gives totalSize on both
        // sides.
        if (displayWidth < Const.totalSize) {
            if (Const.arrMangeSize.get(posPIP).getWidth() > Const.arrMangeSize.get(posPIP).getHeight()) {
                overlay = Bitmap.createScaledBitmap(bmMask,
                        Const.totalSize, Const.totalSize * Const.arrMangeSize.get(posPIP).getHeight() / Const.arrMangeSize.get(posPIP).getWidth(), false);
            } else if (Const.arrMangeSize.get(posPIP).getHeight() > Const.arrMangeSize.get(posPIP).getWidth()) {
                overlay = Bitmap.createScaledBitmap(bmMask, Const.totalSize * Const.arrMangeSize.get(posPIP).getWidth() / Const.arrMangeSize.get(posPIP).getHeight(), Const.totalSize, false);
            } else {
                overlay = Bitmap.createScaledBitmap(bmMask, Const.totalSize,
                        Const.totalSize, false);
            }
        } else {
            // On other screens the overlay is the display-size mask made one pixel smaller in
            // width and height, whatever the slot's shape.
            if (Const.arrMangeSize.get(posPIP).getWidth() * displayWidth / Const.totalSize > Const.arrMangeSize.get(posPIP).getHeight() * displayWidth / Const.totalSize) {
                overlay = Bitmap.createScaledBitmap(bmMask,
                        bmMask.getWidth() - 1, bmMask.getHeight() - 1, false);
            } else if (Const.arrMangeSize.get(posPIP).getWidth() * displayWidth / Const.totalSize < Const.arrMangeSize.get(posPIP).getHeight() * displayWidth / Const.totalSize) {
                overlay = Bitmap.createScaledBitmap(bmMask,
                        bmMask.getWidth() - 1, bmMask.getHeight() - 1, false);
            } else {
                overlay = Bitmap.createScaledBitmap(bmMask,
                        bmMask.getWidth() - 1, bmMask.getHeight() - 1, false);
            }
        }

        // The preview is a displayWidth square under the toolbar, and the slot is sized and
        // positioned inside it with the same unit conversion as the mask.
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        previewParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rlPreview.setLayoutParams(previewParams);

        RelativeLayout.LayoutParams shapeParams = new RelativeLayout.LayoutParams(Const.arrMangeSize.get(posPIP).getWidth() * displayWidth / Const.totalSize, Const.arrMangeSize.get(posPIP).getHeight() * displayWidth / Const.totalSize);
        rlShape.setLayoutParams(shapeParams);
        rlShape.setX(Const.arrMangeSize.get(posPIP).getX() * displayWidth / Const.totalSize);
        rlShape.setY(Const.arrMangeSize.get(posPIP).getY() * displayWidth / Const.totalSize);

        // With no foreground loaded, the preview keeps its previous image and a load-failure toast
        // shows instead.
        if (Const.bmScaleEffect != null) {
            mImage.setImageBitmap(Const.bmScaleEffect, overlay);
        } else {
            Toast.makeText(this, getResources().getString(R.string.str_fail_load), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is not checked; the gallery case acts only when an intent is returned.
        switch (requestCode) {

            case REQUEST_CODE_GALLERY:

                if (intent != null) {

                    try {

                        // Copies the picked content into mFileTemp so later steps can work from a
                        // file path; both streams close even if the copy throws.
                        try (InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        }

                        // A background replacement goes through a square crop first. A foreground
                        // replacement is decoded now and shown in PreviewImage, and onResume
                        // applies bmChange when flagChange is set.
                        if (posChange == 0) {
                            vBackground1.setVisibility(View.VISIBLE);
                            vForeground1.setVisibility(View.GONE);
                            flagBackFore = 0;
                            startCropImage();
                        } else {
                            vBackground1.setVisibility(View.GONE);
                            vForeground1.setVisibility(View.VISIBLE);
                            flagBackFore = 1;
                            // Narrow screens decode at Const.totalSize, others through
                            // Const.getScaleBitmap; if either returns null, nothing further
                            // happens.
                            if (displayWidth < Const.totalSize) {
                                bmChange = Const.getBitmap(this, mFileTemp.getPath(), Const.totalSize);
                            } else {
                                bmChange = Const.getScaleBitmap(this, mFileTemp.getPath());
                            }
                            if (bmChange != null) {
                                Intent i = new Intent(this, PreviewImage.class);
                                i.putExtra("flagChange", true);
                                startActivity(i);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.str_fail_load), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case REQUEST_CODE_CROP_IMAGE:
                try {
                    // The crop screen reports the saved file under image-path; without it the old
                    // background stays.
                    String path = intent.getStringExtra("image-path");
                    if (path == null) {
                        break;
                    }
                    // Frees the previous background source before decoding the cropped file, then
                    // points bmBackgroundTemp at the new one.
                    if (Const.bmBlur != null) {
                        Const.bmBlur.recycle();
                        Const.bmBlur = null;
                    }
                    Const.bmBlur = BitmapFactory.decodeFile(path);
                    bmBackgroundTemp = Const.bmBlur;
                    // Reapplies the background's remembered effect to the new image, which also
                    // redraws both layers when it finishes.
                    flagBackFore = 0;
                    new effectImages(Const.arrEffectsPos[posEffectBack]).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // flagChange is static, so clearing it keeps a later instance from picking up a stale
        // bmChange.
        flagChange = false;
    }

    @Override
    protected void onResume() {
        // Checked in order each time the screen returns. A finished save closes it, a sticker
        // request hands over to EditPhoto, and a confirmed foreground replacement is applied.
        // Otherwise the preview is redrawn, which also happens right after onCreate.
        super.onResume();
        if (1 == Const.saveFlag) {
            finish();
        } else if (SavePhoto.flagStickers) {
            SavePhoto.flagStickers = false;
            Intent i = new Intent(this, EditPhoto.class);
            startActivity(i);
            finish();
        } else if (flagChange) {
            vBackground1.setVisibility(View.GONE);
            vForeground1.setVisibility(View.VISIBLE);
            flagBackFore = 1;
            flagChange = false;
            // The previewed image becomes the foreground source and is refiltered with the
            // foreground's remembered effect.
            Const.bmScale = bmChange;
            new effectImages(Const.arrEffectsPos[posEffectFore]).execute();
        } else {
            setPip();
        }
    }

    private void startCropImage() {
        // Requests a 1:1 crop of the temp file with scale set to false; the result returns under
        // REQUEST_CODE_CROP_IMAGE.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
}
