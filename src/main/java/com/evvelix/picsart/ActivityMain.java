/*
 * Runs a square photo-collage editor built from a background, an optional frame and layers that
 * can be dragged and resized. A layer holds text or an image sticker. Each layer is a
 * RelativeLayout with its content and three handles (remove, edit, zoom), added to rlMainView and
 * recorded as a Views entry in the static list Const.arrViews. The list index, stored as the tag
 * of every handle, is how the touch and click handlers find their layer, and Const.viewPos holds
 * the selected one. Tab fragments report choices through the two ClickListner onClick callbacks,
 * which update Const.template, Const.frames or the selected layer. The done item renders
 * everything into Const.bitmap and opens the preview.
 */
package com.evvelix.picsart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.evvelix.picsart.adapter.PagerAdapterBg;
import com.evvelix.picsart.adapter.PagerAdapterImage;
import com.evvelix.picsart.adapter.PagerAdapterText;
import com.evvelix.picsart.fragments.FragmentImageRotate;
import com.evvelix.picsart.fragments.FragmentOpacity;
import com.evvelix.picsart.fragments.FragmentTextLineSpace;
import com.evvelix.picsart.fragments.FragmentTextRotate;
import com.evvelix.picsart.fragments.FragmentTextShadow;
import com.evvelix.picsart.fragments.FragmentTextSize;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.utils.Backgrounds;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.Frames;
import com.evvelix.picsart.utils.ImageEffects;
import com.evvelix.picsart.utils.Views;
import com.evvelix.picsart.views.CustomTextView;

import java.util.ArrayList;

public class ActivityMain extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ClickListner {

    /**
     * Both fields are set to this activity in onCreate and used wherever a Context is needed.
     */
    Context mContext;
    Activity mActivity;

    /**
     * Confirmation state shared by the back key and the home button: 0 means the next press only
     * shows the exit toast and sets 1, and any press while it is 1 finishes the activity.
     */
    int back = 0;
    int status = 0;

    SharedPreferences preferences;

    /**
     * oldX/oldY are the raw touch point and viewW/viewH the layer size captured when the zoom
     * handle goes down; every move recomputes the size from these start values, so resizing
     * follows the total finger travel rather than adding up per-event steps.
     */
    int oldX = 0, oldY = 0, viewW = 0, viewH = 0;
    /**
     * Offset between the finger's raw position and the layer's left/top margin at the start of a
     * drag, so the layer keeps its grip point instead of jumping its corner under the finger.
     */
    int _xDelta;
    int _yDelta;

    /**
     * The background, text and image tool panels; setDisplayLayoutType keeps exactly one of them
     * visible.
     */
    LinearLayout llBg, llText, llImage;
    FrameLayout flRootView;
    ViewPager vpBg, vpText, vpImage;
    RelativeLayout rlCloseTextTabs, rlCloseImageTabs;
    RelativeLayout rlLoading;

    SlidingTabLayout stBg, stText, stImage;
    PagerAdapterText adapterText;
    PagerAdapterBg adapterBg;
    PagerAdapterImage adapterImage;

    CanvasView customview;
    ViewGroup rlMainView;
    ImageView ivFrame;

    /**
     * Last colour chosen in the picker, split into channels that start at 0xff (white) and seed
     * the next picker so it opens on the previous choice; selectedColorRGB is the packed colour
     * that is applied.
     */
    int selectedColorR = 0xff, selectedColorG = 0xff, selectedColorB = 0xff, selectedColorRGB;

    /**
     * Built once by updateTextDialog and reused; editText is the dialog's input, refilled with the
     * layer's text before each show.
     */
    AlertDialog alertDialog;
    EditText editText;

    /**
     * Sets up the editor: records the screen width, resets the shared template and frame state,
     * sizes the canvas square, starts an empty layer list, wires the three pager/tab pairs and
     * builds the text dialog once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The order of these titles fixes the tab indices that setDisplayLayoutType switches on.
        // For text, 0 is rotate, 4 is size, 6 is shadow and 7 is line space. For images, 1 is
        // rotate and 2 is opacity.
        CharSequence TabTextList[] = {getResources().getString(R.string.str_rotate), getResources().getString(R.string.str_gravity), getResources().getString(R.string.str_font), getResources().getString(R.string.str_color), getResources().getString(R.string.str_size), getResources().getString(R.string.str_stroke), getResources().getString(R.string.str_shadow), getResources().getString(R.string.str_line_space)};
        CharSequence TabImageList[] = {getResources().getString(R.string.str_crop), getResources().getString(R.string.str_rotate), getResources().getString(R.string.str_opacity), getResources().getString(R.string.str_filter)};
        CharSequence TabBgList[] = {getResources().getString(R.string.str_add_view), getResources().getString(R.string.str_background), getResources().getString(R.string.str_frame), getResources().getString(R.string.str_sticker)};

        getSupportActionBar().setTitle("Picture Art");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // screenWidth must be set before the canvas layout params below, which use it; the float
        // cast keeps scale from being integer-divided.
        Const.screenWidth = displaymetrics.widthPixels;
        // Ratio of the saved bitmap side to the on-screen canvas side. For example, on a
        // 1080px-wide screen the canvas is 1040px, so scale is Const.savedSize / 1040.
        Const.scale = (float) Const.savedSize / (Const.screenWidth - 40);

        mContext = this;
        mActivity = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Default background is template type 0, where the template string holds a colour int
        // (here white). Type 1, set in onClick, holds an asset path instead. Blur starts off.
        Const.template = new Backgrounds();
        Const.template.setTemplatetype(0);
        Const.template.setTemplate(String.valueOf(Color.WHITE));
        Const.template.setFlagBlur(false);

        // Default frame: turned off, index 0, fully opaque (255), white.
        Const.frames = new Frames();
        Const.frames.setFrame(false);
        Const.frames.setFrameindex(0);
        Const.frames.setFrameopacity(255);
        Const.frames.setFramecolor(Color.parseColor("#ffffff"));

        rlMainView = (ViewGroup) findViewById(R.id.rl_main_view);
        // Applied at once so the canvas shows the default background before the user picks
        // anything.
        Const.setBackground(mContext, Const.template, rlMainView);

        flRootView = (FrameLayout) findViewById(R.id.fl_root_view);
        ivFrame = (ImageView) findViewById(R.id.iv_frame);

        llBg = (LinearLayout) findViewById(R.id.ll_bg);
        llText = (LinearLayout) findViewById(R.id.ll_text);
        llImage = (LinearLayout) findViewById(R.id.ll_image);
        rlCloseTextTabs = (RelativeLayout) findViewById(R.id.rl_close_text_tabs);
        rlCloseImageTabs = (RelativeLayout) findViewById(R.id.rl_close_image_tabs);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);

        vpBg = (ViewPager) findViewById(R.id.vp_bg);
        vpText = (ViewPager) findViewById(R.id.vp_text);
        vpImage = (ViewPager) findViewById(R.id.vp_image);
        stBg = (SlidingTabLayout) findViewById(R.id.st_bg);
        stText = (SlidingTabLayout) findViewById(R.id.st_text);
        stImage = (SlidingTabLayout) findViewById(R.id.st_image);

        // The canvas is a square with a side of screenWidth - 40, centred in its parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Const.screenWidth - 40, Const.screenWidth - 40);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        flRootView.setLayoutParams(lp);

        // A new empty list replaces any layers left in the static field from an earlier screen.
        Const.arrViews = new ArrayList<>();

        adapterText = new PagerAdapterText(getSupportFragmentManager(), TabTextList, TabTextList.length, mContext);
        adapterBg = new PagerAdapterBg(getSupportFragmentManager(), TabBgList, TabBgList.length, mContext);
        adapterImage = new PagerAdapterImage(getSupportFragmentManager(), TabImageList, TabImageList.length, mContext);

        vpText.setAdapter(adapterText);
        vpBg.setAdapter(adapterBg);
        vpImage.setAdapter(adapterImage);

        stText.setViewPager(vpText);
        stBg.setViewPager(vpBg);
        stImage.setViewPager(vpImage);

        // A tap on empty canvas or on either close button clears the selection, through
        // onClick(View).
        rlMainView.setOnClickListener(this);
        rlCloseTextTabs.setOnClickListener(this);
        rlCloseImageTabs.setOnClickListener(this);
        // The dialog must exist before any edit handle is clicked, because those clicks only fill
        // and show it.
        updateTextDialog();
    }

    /**
     * refreshViews(-1) deselects every layer, because no index equals -1. The background panel is
     * then shown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_main_view || v.getId() == R.id.rl_close_image_tabs || v.getId() == R.id.rl_close_text_tabs) {
            refreshViews(-1);
            setDisplayLayoutType(2);
        }
    }

    /**
     * Handles touches on two kinds of view: a layer container (id mainview) is dragged, and a zoom
     * handle resizes its layer. The tag set by setViewIds gives the index into Const.arrViews and
     * is stored in Const.viewPos, so later panel callbacks act on this layer. The method always
     * returns true, which consumes the event and makes the same view receive the rest of the
     * gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every view with this listener must carry an integer tag; setViewIds guarantees it.
        Const.viewPos = Integer.parseInt(view.getTag().toString());
        if (view.getId() == R.id.mainview) {
            // The panel for the layer's type is reselected on every event, not only on touch down.
            setDisplayLayoutType(Const.arrViews.get(Const.viewPos).getType());

            // Raw screen coordinates are used because the view itself moves under the finger, so
            // coordinates relative to the view would shift during the drag.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    refreshViews(Const.viewPos);
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Example: with a left margin of 50 and the finger at raw X 300, _xDelta is
                    // 250. When the finger moves to 420, the move branch sets leftMargin to 420 -
                    // 250 = 170.
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_UP:
                    Const.arrViews.get(Const.viewPos).getRl().setBackgroundResource(R.drawable.viewbg_normal);
                    // The final position is stored in the model from the container's actual x/y,
                    // so setCropImage can later restore it as margins.
                    Const.arrViews.get(Const.viewPos).setRlx(Const.arrViews.get(Const.viewPos).getRl().getX());
                    Const.arrViews.get(Const.viewPos).setRly(Const.arrViews.get(Const.viewPos).getRl().getY());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    view.setBackgroundResource(R.drawable.viewbg_click);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Right and bottom margins are set to the same dimension values addView used,
                    // on every move, before the left/top margins follow the finger.
                    layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.view_right_margin);
                    layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.view_bottom_margin);
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    Const.arrViews.get(Const.viewPos).getRl().setLayoutParams(layoutParams);
                    break;
            }

        } else if (view.getId() == R.id.zoom) {
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            // rl is the container of the layer that owns this zoom handle.
            View rl = Const.arrViews.get(Const.viewPos).getRl();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // The start size and grab point are captured once per gesture; the move branch
                    // measures everything from them.
                    viewW = Const.arrViews.get(Const.viewPos).getRl().getWidth();
                    viewH = Const.arrViews.get(Const.viewPos).getRl().getHeight();
                    status = 1;
                    oldX = X;
                    oldY = Y;
                    refreshViews(Const.viewPos);
                    break;
                case MotionEvent.ACTION_UP:
                    Const.arrViews.get(Const.viewPos).getRl().setBackgroundResource(R.drawable.viewbg_normal);
                    // The final size is stored in the model once the finger lifts.
                    Const.arrViews.get(Const.viewPos).setRlwidth(Const.arrViews.get(Const.viewPos).getRl().getWidth());
                    Const.arrViews.get(Const.viewPos).setRlheight(Const.arrViews.get(Const.viewPos).getRl().getHeight());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    Const.arrViews.get(Const.viewPos).getRl().setBackgroundResource(R.drawable.viewbg_click);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                    // Text layers (type 0) stretch freely on both axes. Example: starting at
                    // 600x400 and dragging +40 in x and -20 in y gives 640x380.
                    if (Const.arrViews.get(Const.viewPos).getType() == 0) {
                        layoutParams.width = viewW + (X - oldX);
                        layoutParams.height = viewH + (Y - oldY);
                    } else if (Const.arrViews.get(Const.viewPos).getType() == 1) {
                        // images keep their aspect ratio while resizing
                        if (X - oldX >= (Y - oldY)) {
                            float scale = (float) (viewW + (X - oldX)) / viewW;
                            layoutParams.width = viewW + (X - oldX);
                            layoutParams.height = (int) (viewH * scale);
                        } else if ((X - oldX) < (Y - oldY)) {
                            float scale = (float) (viewH + (Y - oldY)) / viewH;
                            layoutParams.width = (int) (viewW * scale);
                            layoutParams.height = viewH + (Y - oldY);
                        }
                    }
                    // Applying the params triggers a relayout at the new size.
                    Const.arrViews.get(Const.viewPos).getRl().setLayoutParams(layoutParams);
                    break;
            }
        }
        // Runs for every touched view, including ids neither branch handles.
        rlMainView.invalidate();
        return true;
    }

    /**
     * Creates a layer of type 0 (text, bm unused and passed as null) or type 1 (image from bm). It
     * builds the container with hidden handles, appends it to rlMainView and to Const.arrViews at
     * matching positions, then retags all layers and selects the new one.
     */
    public void addView(int type, Bitmap bm) {
        ImageView mIv = null;
        CustomTextView mTv = null;
        // Default container size, kept for text layers.
        int rlWidth = 600;
        int rlHeight = 400;

        // fit images into a 380px box, keeping the aspect ratio
        if (type == 1) {
            // Multiplying before dividing keeps integer precision. Examples: 1000x500 gives
            // 380x190, 500x1000 gives 190x380, and 300x700 gives 162x380 after truncation.
            if (bm.getWidth() > bm.getHeight()) {
                rlWidth = 380;
                rlHeight = (bm.getHeight() * 380) / bm.getWidth();
            } else if (bm.getHeight() > bm.getWidth()) {
                rlHeight = 380;
                rlWidth = (bm.getWidth() * 380) / bm.getHeight();
            } else {
                rlHeight = 380;
                rlWidth = 380;
            }
        }

        RelativeLayout mView = new RelativeLayout(mContext);
        mView.setPadding(6, 6, 6, 6);
        // Every layer container shares this id, which onTouch checks to choose dragging. Layers
        // are told apart only by their tags.
        mView.setId(R.id.mainview);
        RelativeLayout.LayoutParams mViewLP = new RelativeLayout.LayoutParams(rlWidth, rlHeight);
        // The starting position of 50,50 matches the setRlx/setRly values stored in the model
        // below.
        mViewLP.leftMargin = 50;
        mViewLP.topMargin = 50;
        mViewLP.rightMargin = (int) getResources().getDimension(R.dimen.view_right_margin);
        mViewLP.bottomMargin = (int) getResources().getDimension(R.dimen.view_bottom_margin);
        mView.setLayoutParams(mViewLP);

        // The handle with id rotate sits at the bottom left; its click, wired in setViewIds, opens
        // the text edit dialog.
        ImageView ivRotate = new ImageView(mContext);
        ivRotate.setId(R.id.rotate);
        ivRotate.setImageResource(R.drawable.ic_edit);
        ivRotate.setBackgroundResource(R.drawable.viewbutton_bg);
        ivRotate.setPadding(8, 8, 8, 8);
        RelativeLayout.LayoutParams ivRotateLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivRotateLp.setMargins(4, 4, 4, 4);

        ivRotateLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ivRotate.setLayoutParams(ivRotateLp);
        // All handles start hidden; refreshViews shows them when the layer is selected.
        ivRotate.setVisibility(View.INVISIBLE);

        ImageView ivZoom = new ImageView(mContext);
        // The zoom handle sits at the bottom right; its touches drive the resize branch of
        // onTouch.
        ivZoom.setId(R.id.zoom);
        ivZoom.setImageResource(R.drawable.ic_zoom);
        ivZoom.setBackgroundResource(R.drawable.viewbutton_bg);
        ivZoom.setPadding(8, 8, 8, 8);
        RelativeLayout.LayoutParams ivZoomLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivZoomLp.setMargins(4, 4, 4, 4);

        ivZoomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ivZoomLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ivZoom.setLayoutParams(ivZoomLp);
        ivZoom.setVisibility(View.INVISIBLE);

        ImageView ivRemove = new ImageView(mContext);
        ivRemove.setId(R.id.close);
        ivRemove.setImageResource(R.drawable.ic_close);
        ivRemove.setBackgroundResource(R.drawable.viewbutton_bg);
        ivRemove.setPadding(8, 8, 8, 8);
        RelativeLayout.LayoutParams ivRemoveLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivRemoveLp.setMargins(4, 4, 4, 4);
        // Only a right rule is set, so the remove handle sits at the top right.
        ivRemoveLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ivRemove.setLayoutParams(ivRemoveLp);
        ivRemove.setVisibility(View.INVISIBLE);

        if (type == 1) {
            mIv = new ImageView(mContext);
            // FIT_XY stretches the bitmap to fill the container, so resizing the container scales
            // the image; the aspect ratio is kept only by the ratio logic in onTouch.
            mIv.setScaleType(ImageView.ScaleType.FIT_XY);
            mIv.setImageBitmap(bm);
            RelativeLayout.LayoutParams mIvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mIv.setLayoutParams(mIvLP);
            mView.addView(mIv);
        } else if (type == 0) {
            mTv = new CustomTextView(mContext);
            mTv.setText(getResources().getString(R.string.str_default_text));
            mTv.setTextColor(Color.BLACK);
            mTv.setTextSize(20.0F);
            RelativeLayout.LayoutParams mTvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTv.setLayoutParams(mTvLP);
            mView.addView(mTv);
        }
        // The handles are added after the content so they draw on top of it.
        mView.addView(ivRemove);
        mView.addView(ivRotate);
        mView.addView(ivZoom);

        // Appended last, so the layer's child index here matches its index in Const.arrViews. The
        // remove handler deletes both at the same index, so the two must stay in step.
        rlMainView.addView(mView);

        // The model mirrors the view's starting state (size, position 50,50, rotation 0) so other
        // code can read a layer without querying its views.
        Views mLayer = new Views();
        mLayer.setType(type);
        mLayer.setRl(mView);
        mLayer.setRlwidth(rlWidth);
        mLayer.setRlheight(rlHeight);
        mLayer.setRlx(50.0F);
        mLayer.setRly(50.0F);
        mLayer.setRlrotation(0);

        if (type == 1) {
            mLayer.setIv(mIv);
            mLayer.setImagebitmap(bm);
        } else if (type == 0) {
            // These defaults repeat what was set on the TextView above (default text, black, size
            // 20), so the model and the view start out in agreement.
            mLayer.setTv(mTv);
            mLayer.setText(getResources().getString(R.string.str_default_text));
            mLayer.setGravity(0);
            mLayer.setTextsize(20);
            mLayer.setTextstyle(0);
            mLayer.setTextcolor(Color.parseColor("#000000"));
            mLayer.setTextbold(false);
            mLayer.setTextunderline(false);
            mLayer.setTextoverline(false);
            mLayer.setTextshadow(false);
            mLayer.setTextstroke(false);
            mLayer.setTextshadowsize(15);
            mLayer.setTextlinespace(0);
        }

        mLayer.setImgRemove(ivRemove);
        mLayer.setImgRotate(ivRotate);
        mLayer.setImgZoom(ivZoom);

        // The new layer is appended, every tag is restamped, and the new layer becomes the
        // selection so panel callbacks act on it.
        Const.arrViews.add(mLayer);
        setViewIds();
        Const.viewPos = Const.arrViews.size() - 1;
        refreshViews(Const.viewPos);
        setDisplayLayoutType(type);
    }

    /**
     * Stamps every layer's container and handles with its current list index and attaches fresh
     * listeners. It must run after any add or remove, because removal shifts later indices.
     * Example: removing layer 1 of 0,1,2 moves the old layer 2 to index 1, and its tags become 1
     * here.
     */
    public void setViewIds() {
        for (int i = 0; i < Const.arrViews.size(); i++) {
            Const.arrViews.get(i).getRl().setTag(i);
            Const.arrViews.get(i).getImgZoom().setTag(i);
            Const.arrViews.get(i).getImgRotate().setTag(i);
            Const.arrViews.get(i).getImgRemove().setTag(i);

            // Containers and zoom handles get touches (onTouch); the remove and edit handles get
            // the click listeners below, which replace those from earlier calls.
            Const.arrViews.get(i).getRl().setOnTouchListener(this);
            Const.arrViews.get(i).getImgZoom().setOnTouchListener(this);

            Const.arrViews.get(i).getImgRemove().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos comes from the tag, so it is valid only because tags are restamped after
                    // every change to the list.
                    int pos = Integer.parseInt(view.getTag().toString());

                    Const.arrViews.remove(pos);
                    rlMainView.removeViewAt(pos);
                    rlMainView.invalidate();
                    // After removal, the tags are restamped, the selection is cleared and the
                    // background panel is shown.
                    setViewIds();
                    Const.viewPos = -1;
                    refreshViews(-1);
                    setDisplayLayoutType(2);
                }
            });
            Const.arrViews.get(i).getImgRotate().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layer is selected and the dialog prefilled with its stored text. The
                    // Update button then writes back to whatever Const.viewPos holds at that time.
                    Const.viewPos = Integer.parseInt(view.getTag().toString());
                    editText.setText(Const.arrViews.get(Const.viewPos).getText());
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Shows the selection state. The layer at posView gets the normal border and visible zoom and
     * remove handles; the edit handle appears only for text (type 0). Every other layer, or all of
     * them when posView is -1, gets a transparent background and hidden handles.
     */
    public void refreshViews(int posView) {
        for (int i = 0; i < Const.arrViews.size(); i++) {
            if (i == posView) {
                Const.arrViews.get(i).getRl().setBackgroundResource(R.drawable.viewbg_normal);
                Const.arrViews.get(i).getImgZoom().setVisibility(View.VISIBLE);
                Const.arrViews.get(i).getImgRemove().setVisibility(View.VISIBLE);
                if (Const.arrViews.get(i).getType() == 0)
                    Const.arrViews.get(i).getImgRotate().setVisibility(View.VISIBLE);
            } else {
                Const.arrViews.get(i).getRl().setBackgroundColor(Color.TRANSPARENT);
                Const.arrViews.get(i).getImgZoom().setVisibility(View.INVISIBLE);
                Const.arrViews.get(i).getImgRotate().setVisibility(View.INVISIBLE);
                Const.arrViews.get(i).getImgRemove().setVisibility(View.INVISIBLE);
            }
        }
        rlMainView.invalidate();
    }

    /**
     * Renders a new CanvasView into an ARGB bitmap of Const.savedSize on each side, stored in the
     * static Const.bitmap. It then starts ActivityPreview with an intent that carries no extras.
     */
    public void saveData() {
        Const.bitmap = Bitmap.createBitmap(Const.savedSize, Const.savedSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(Const.bitmap);
        // The view is never attached to a layout; draw is called directly on the canvas backed by
        // the bitmap.
        customview = new CanvasView(mContext);
        customview.draw(canvas);

        if (Const.bitmap != null) {
            Intent i = new Intent(mContext, ActivityPreview.class);
            startActivity(i);
        }
    }

    /**
     * Builds the edit-text dialog once. Update trims the input and writes it to both the model and
     * the TextView of the layer at Const.viewPos when the button is pressed. Cancel does nothing
     * beyond the dismissal AlertDialog buttons already perform.
     */
    public void updateTextDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The parent is null because the dialog supplies its own container for the inflated view.
        final View dialogView = getLayoutInflater().inflate(R.layout.item_dialog_add_text, null);
        dialogBuilder.setView(dialogView);
        editText = (EditText) dialogView.findViewById(R.id.edt_text);
        dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Const.arrViews.get(Const.viewPos).setText(editText.getText().toString().trim());
                Const.arrViews.get(Const.viewPos).getTv().setText(editText.getText().toString().trim());
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alertDialog = dialogBuilder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    /**
     * Home behaves like back, with the same double-press exit. Done saves the canvas and opens the
     * preview. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (back == 0) {
                    back = 1;
                    Toast.makeText(this, getResources().getString(R.string.str_exit), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            case R.id.done:
                saveData();
                break;
        }
        return true;
    }

    /**
     * Type 0 shows the text panel, 1 the image panel and 2 the background panel; other values
     * change nothing. For the text and image panels it also calls onRefresh on the current tab's
     * fragment for the tabs listed, and skips this when the adapter returns no fragment. The casts
     * assume the adapters put those fragment classes at those positions.
     */
    public void setDisplayLayoutType(int type) {
        if (type == 0) {
            llBg.setVisibility(View.GONE);
            llText.setVisibility(View.VISIBLE);
            llImage.setVisibility(View.GONE);
            Fragment fragment = adapterText.getFragment(vpText.getCurrentItem());
            if (fragment != null) {
                switch (vpText.getCurrentItem()) {
                    case 0:
                        ((FragmentTextRotate) fragment).onRefresh();
                        break;
                    case 4:
                        ((FragmentTextSize) fragment).onRefresh();
                        break;
                    case 6:
                        ((FragmentTextShadow) fragment).onRefresh();
                        break;
                    case 7:
                        ((FragmentTextLineSpace) fragment).onRefresh();
                        break;
                }
            }
        } else if (type == 1) {
            llBg.setVisibility(View.GONE);
            llText.setVisibility(View.GONE);
            llImage.setVisibility(View.VISIBLE);

            Fragment fragment = adapterImage.getFragment(vpImage.getCurrentItem());
            if (fragment != null) {
                switch (vpImage.getCurrentItem()) {
                    case 1:
                        ((FragmentImageRotate) fragment).onRefresh();
                        break;
                    case 2:
                        ((FragmentOpacity) fragment).onRefresh();
                        break;
                }
            }
        } else if (type == 2) {
            llBg.setVisibility(View.VISIBLE);
            llText.setVisibility(View.GONE);
            llImage.setVisibility(View.GONE);
        }
    }

    /**
     * ClickListner callback from the panels, with the id of the control and an integer choice,
     * dispatched on the id.
     */
    @Override
    public void onClick(int id, int value) {
        if (id == R.id.btn_add_text) {
            addView(0, null);
        } else if (id == R.id.img_blur_bg) {
            // The blur flag is flipped and the whole background reapplied.
            if (Const.template.isFlagBlur())
                Const.template.setFlagBlur(false);
            else
                Const.template.setFlagBlur(true);
            Const.setBackground(mContext, Const.template, rlMainView);
        } else if (id == R.id.img_template || id == R.id.img_template_btn) {
            // Choice 0 opens the colour picker for the background. Any other choice selects an
            // asset template numbered one lower, so value 1 loads templates/bg0.jpg, with type 1
            // marking the string as a path.
            if (value == 0) {
                showColorDialog("background");
            } else {
                Const.template.setTemplatetype(1);
                Const.template.setTemplate("templates/bg" + (value - 1) + ".jpg");
                Const.setBackground(mContext, Const.template, rlMainView);
            }
        } else if (id == R.id.ll_frame_list) {
            // A value of -1 reapplies the current frame settings and 0 opens the frame colour
            // picker. A value of 1 clears the frame: transparent image, index 0, flag off, white,
            // opaque. A value of 2 or more turns the frame on at index value - 1, so value 3
            // selects index 2.
            if (value == -1) {
                Const.setFrame(mContext, Const.frames, ivFrame);
            } else if (value == 0) {
                showColorDialog("frame");
            } else if (value == 1) {
                ivFrame.setImageResource(android.R.color.transparent);
                Const.frames.setFrameindex(value - 1);
                Const.frames.setFrame(false);
                Const.frames.setFramecolor(Color.WHITE);
                Const.frames.setFrameopacity(255);
                Const.setFrame(mContext, Const.frames, ivFrame);
            } else {
                Const.frames.setFrameindex(value - 1);
                Const.frames.setFrame(true);
                Const.setFrame(mContext, Const.frames, ivFrame);
            }
        } else if (id == R.id.ll_sticker_list) {
            // value indexes the resource ids in Const.arrSmily; the decoded sticker becomes a new
            // image layer.
            addView(1, BitmapFactory.decodeResource(getResources(), Const.arrSmily[value]));
        } else if (id == R.id.ll_color_list) {
            showColorDialog("textcolor");
        } else if (id == R.id.ll_stroke_color_list) {
            showColorDialog("strokecolor");
        } else if (id == R.id.ll_shadow_color_list) {
            showColorDialog("shadowcolor");
        } else if (id == R.id.ll_effect_list) {
            // A choice of 0 restores the layer's stored original bitmap and clears the effect
            // flag. Other choices map the list index through Const.arrEffectsPos to an effect code
            // and run it in the background. The list index is stored at once so a later crop can
            // rerun the same effect, while the flag is set only when the task finishes.
            if (value == 0) {
                Const.arrViews.get(Const.viewPos).setFlagEffect(false);
                Const.arrViews.get(Const.viewPos).getIv().setImageBitmap(Const.arrViews.get(Const.viewPos).getImagebitmap());
            } else {
                new effectImages(Const.arrEffectsPos[value], false).execute();
                Const.arrViews.get(Const.viewPos).setPosEffect(value);
            }

        }
    }

    /**
     * String-valued ClickListner callback. Adding an image loads a bitmap through
     * Const.calculateInSampleSizeBitmap, bounded by Const.reqWidth and Const.reqHeight, and adds
     * it as a layer.
     */
    @Override
    public void onClick(int id, String value) {
        if (id == R.id.btn_add_image) {
            Bitmap bm = Const.calculateInSampleSizeBitmap(value, Const.reqWidth, Const.reqHeight);
            addView(1, bm);
        } else if (id == R.id.img_template_btn) {
            Const.setBackground(mContext, Const.template, rlMainView);
        } else if (id == R.id.tv_image_crop) {
            // With an effect applied, the effect is rerun with crop set, and its result reaches
            // setCropImage in onPostExecute. Otherwise the stored bitmap goes straight to
            // setCropImage.
            if (Const.arrViews.get(Const.viewPos).isFlagEffect()) {
                Log.d("test", "isFlagEffect");
                new effectImages(Const.arrEffectsPos[Const.arrViews.get(Const.viewPos).getPosEffect()], true).execute();
            } else {
                Log.d("test", "!isFlagEffect");
                setCropImage(Const.arrViews.get(Const.viewPos).getImagebitmap());
            }
        }
    }

    /**
     * Opens the picker seeded with the last chosen colour. type selects what the OK button
     * changes: "background", "frame", or the text, stroke or shadow colour of the selected layer.
     * The button is looked up after show() so the picker's layout exists, and an unrecognised type
     * only dismisses.
     */
    public void showColorDialog(final String type) {
        final ColorPicker cp = new ColorPicker(this, selectedColorR, selectedColorG, selectedColorB);
        cp.show();
        Button okColor = (Button) cp.findViewById(R.id.okColorButton);
        okColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColorR = cp.getRed();
                selectedColorG = cp.getGreen();
                selectedColorB = cp.getBlue();
                selectedColorRGB = cp.getColor();

                if (type.equals("background")) {
                    // The colour int is stored as a string, with template type 0 marking it as a
                    // colour rather than an asset path.
                    Const.template.setTemplate(String.valueOf(selectedColorRGB));
                    Const.template.setTemplatetype(0);
                    Const.setBackground(mContext, Const.template, rlMainView);
                } else if (type.equals("frame")) {
                    Const.frames.setFramecolor(selectedColorRGB);
                    Const.setFrame(mContext, Const.frames, ivFrame);
                } else if (type.equals("textcolor")) {
                    // The model is updated first, then the TextView, and both the text and its
                    // container are redrawn.
                    Const.arrViews.get(Const.viewPos).setTextcolor(selectedColorRGB);
                    Const.arrViews.get(Const.viewPos).getTv().setTextColor(selectedColorRGB);
                    Const.arrViews.get(Const.viewPos).getTv().invalidate();
                    Const.arrViews.get(Const.viewPos).getRl().invalidate();
                } else if (type.equals("strokecolor")) {
                    Const.arrViews.get(Const.viewPos).setTextstrokecolor(selectedColorRGB);
                    // Choosing a stroke colour also turns the stroke on before Const.setStroke is
                    // called.
                    Const.arrViews.get(Const.viewPos).setTextstroke(true);
                    Const.setStroke();
                } else if (type.equals("shadowcolor")) {
                    Const.arrViews.get(Const.viewPos).setTextshadowcolor(selectedColorRGB);
                    Const.arrViews.get(Const.viewPos).setTextshadow(true);
                    // The shadow tab (index 6) is refreshed only when it is the visible tab, so it
                    // reflects the newly enabled shadow.
                    Fragment fragment = adapterText.getFragment(vpText.getCurrentItem());
                    if (fragment != null && vpText.getCurrentItem() == 6) {
                        ((FragmentTextShadow) fragment).onRefresh();
                    }
                    Const.setShadow();
                }
                cp.dismiss();
            }
        });
    }

    /**
     * Shows bm in the selected layer's ImageView and refits the container into the same 380px box
     * as addView. Example: a 1200x900 bitmap gives 380x285. The new size goes into the model and
     * the container's existing layout params.
     */
    public void setCropImage(Bitmap bm) {
        Const.arrViews.get(Const.viewPos).getIv().setImageBitmap(bm);

        int rlWidth, rlHeight;
        if (bm.getWidth() > bm.getHeight()) {
            rlWidth = 380;
            rlHeight = (bm.getHeight() * rlWidth) / bm.getWidth();
        } else if (bm.getHeight() > bm.getWidth()) {
            rlHeight = 380;
            rlWidth = (bm.getWidth() * rlHeight) / bm.getHeight();
        } else {
            rlWidth = rlHeight = 380;
        }
        Const.arrViews.get(Const.viewPos).setRlwidth(rlWidth);
        Const.arrViews.get(Const.viewPos).setRlheight(rlHeight);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Const.arrViews.get(Const.viewPos).getRl().getLayoutParams();
        layoutParams.width = rlWidth;
        layoutParams.height = rlHeight;
        // Left and top margins come from the rlx/rly values stored after the last drag, so the
        // layer stays where the user left it.
        layoutParams.leftMargin = (int) Const.arrViews.get(Const.viewPos).getRlx();
        layoutParams.topMargin = (int) Const.arrViews.get(Const.viewPos).getRly();
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.view_right_margin);
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.view_bottom_margin);
        Const.arrViews.get(Const.viewPos).getRl().setLayoutParams(layoutParams);
        rlMainView.invalidate();
    }

    /**
     * The same double-press exit as the home button, sharing the back flag.
     */
    @Override
    public void onBackPressed() {
        if (back == 0) {
            back = 1;
            Toast.makeText(this, getResources().getString(R.string.str_exit), Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Applies one effect to the selected layer's stored bitmap off the UI thread. position is an
     * effect code from Const.arrEffectsPos, not a list index. The codes listed call
     * BitmapFilter.changeStyle or ImageEffects with fixed arguments, and any other code goes to
     * changeStyle with the code alone. crop chooses whether the result is refitted through
     * setCropImage or only displayed.
     */
    class effectImages extends AsyncTask<Void, Void, Void> {
        Bitmap bmEffect;
        int position;
        ImageEffects imgFilter;
        boolean crop;

        public effectImages(int position, boolean crop) {
            this.position = position;
            this.crop = crop;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoading.setVisibility(View.VISIBLE);
            imgFilter = new ImageEffects();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                switch (position) {
                    case 3:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 3, 5);
                        break;
                    case 4:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 4, 5);
                        break;
                    case 5:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 5, 200, 100, 50);
                        break;
                    case 6:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 6, 10);
                        break;
                    case 12:
                        // Example: for a 600x400 bitmap the arguments are 200, 200 and 300.
                        int iWidth = Const.arrViews.get(Const.viewPos).getImagebitmap().getWidth();
                        int iHeight = Const.arrViews.get(Const.viewPos).getImagebitmap().getHeight();
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 12, iWidth / 3, iHeight / 2, iWidth / 2);
                        break;
                    case 13:
                        // Example: for a 600px-wide bitmap the argument is 600 / 2 * 95 / 100 =
                        // 285.0.
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 13, Const.arrViews.get(Const.viewPos).getImagebitmap().getWidth() / 2.0 * 95.0 / 100.0);
                        break;
                    case 15:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 15, 1.2);
                        break;
                    case 16:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 16, 0.6);
                        break;
                    case 18:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), 18, 10, 1);
                        break;
                    case 101:
                        bmEffect = imgFilter.applyBlackFilter(Const.arrViews.get(Const.viewPos).getImagebitmap());
                        break;
                    case 102:
                        bmEffect = imgFilter.applyBoostEffect(Const.arrViews.get(Const.viewPos).getImagebitmap(), 3, 67);
                        break;
                    case 103:
                        bmEffect = imgFilter.applyBrightnessEffect(Const.arrViews.get(Const.viewPos).getImagebitmap(), 80);
                        break;
                    case 104:
                        bmEffect = imgFilter.applyGammaEffect(Const.arrViews.get(Const.viewPos).getImagebitmap(), 1.8, 1.8, 1.8);
                        break;
                    case 105:
                        bmEffect = imgFilter.applyGreyscaleEffect(Const.arrViews.get(Const.viewPos).getImagebitmap());
                        break;
                    case 107:
                        bmEffect = imgFilter.applySepiaToningEffect(Const.arrViews.get(Const.viewPos).getImagebitmap(), 10, 1.5, 0.6, 0.12);
                        break;
                    case 108:
                        bmEffect = imgFilter.applySepiaToningEffect(Const.arrViews.get(Const.viewPos).getImagebitmap(), 10, 1.2, 0.87, 2.10);
                        break;
                    case 109:
                        bmEffect = imgFilter.applySepiaToningEffect(Const.arrViews.get(Const.viewPos).getImagebitmap(), 10, 0.88, 2.45, 1.43);
                        break;
                    case 110:
                        bmEffect = imgFilter.applyShadingFilter(Const.arrViews.get(Const.viewPos).getImagebitmap(), Color.CYAN);
                        break;
                    case 111:
                        bmEffect = imgFilter.applyShadingFilter(Const.arrViews.get(Const.viewPos).getImagebitmap(), Color.GREEN);
                        break;
                    case 112:
                        bmEffect = imgFilter.applyShadingFilter(Const.arrViews.get(Const.viewPos).getImagebitmap(), Color.YELLOW);
                        break;
                    case 113:
                        bmEffect = imgFilter.applyTintEffect(Const.arrViews.get(Const.viewPos).getImagebitmap(), 100);
                        break;
                    default:
                        bmEffect = BitmapFilter.changeStyle(Const.arrViews.get(Const.viewPos).getImagebitmap(), position);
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
            if (crop) {
                Const.arrViews.get(Const.viewPos).setImagebitmapeffect(bmEffect);
                setCropImage(bmEffect);
            } else {
                Const.arrViews.get(Const.viewPos).setImagebitmapeffect(bmEffect);
                Const.arrViews.get(Const.viewPos).setFlagEffect(true);
                Const.arrViews.get(Const.viewPos).getIv().setImageBitmap(bmEffect);
            }
            rlLoading.setVisibility(View.GONE);
        }
    }
}
