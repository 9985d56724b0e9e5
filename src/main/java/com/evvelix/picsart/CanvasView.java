/*
 * Renders a saved design offscreen: it rebuilds a view tree from the shared item list in Const and
 * paints that tree onto this view's canvas. setdata runs once from the constructor and builds the
 * tree. Each item becomes a padded RelativeLayout that is scaled, positioned and rotated by
 * Const.scale, holding either a CustomTextView or an ImageView. A frame ImageView goes on top of
 * all items. The root layout is never attached to a window, so onSizeChanged and onDraw measure
 * and lay it out by hand at the current size before it is drawn.
 */
package com.evvelix.picsart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.views.CustomTextView;

public class CanvasView extends View {
    /**
     * Kept so setdata can build child views after construction.
     */
    Context mContext;
    /**
     * Detached container for every item and the frame; it exists only after setdata has run.
     */
    RelativeLayout root;
    public CanvasView(Context context) {
        super(context);
        this.mContext=context;
        // Must run here because onSizeChanged and onDraw dereference root; calling either before
        // setdata would throw.
        setdata();

    }
@Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

       
        // Measuring with EXACTLY forces the detached root to fill the whole canvas, whatever size
        // its layout params ask for.
        root.measure(MeasureSpec.makeMeasureSpec(canvas.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.EXACTLY));
       
            // Without an explicit layout call the children keep zero bounds, and draw would paint
            // nothing.
            root.layout(0,0,canvas.getWidth(),canvas.getHeight());
        
       
        root.draw(canvas);
    }

@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Repeats the measure and layout at the new size so the tree is ready before the next
        // draw.
        root.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        root.layout(0, 0,w,h);
    }

/**
 * Rebuilds root from scratch, so the state in Const (scale, template, frames, arrViews) must be
 * filled in first.
 */
public void setdata(){
    
    root=new RelativeLayout(mContext);
    // These params only matter if root is added to a parent; onDraw and onSizeChanged overwrite
    // its size with exact specs.
    LayoutParams rootLp=new LayoutParams(Const.savedSize,Const.savedSize);
    
    root.setLayoutParams(rootLp);
    Const.setBackground(mContext, Const.template, root);
   
    
		for(int i=0;i<Const.arrViews.size();i++){
			
			int opacity = Const.arrViews.get(i).getOpacity();
			RelativeLayout mView = new RelativeLayout(mContext);
			// The padding grows with scale: at a scale of 2.0 it is round(12.0) = 12 px on every
			// side.
			int padding = Math.round(6.0f*Const.scale); 
			mView.setPadding(padding, padding, padding, padding);
            
			LayoutParams mViewLP = new LayoutParams((int) (Const.arrViews
					.get(i).getRlwidth() * Const.scale),
					(int) (Const.arrViews.get(i).getRlheight() * Const.scale));

			// Saved coordinates are scaled and then truncated to whole pixels, so 10.7 × 1.5 =
			// 16.05 lands at 16.
			mView.setX((int) (Const.arrViews.get(i).getRlx()* Const.scale));
			mView.setY((int) (Const.arrViews.get(i).getRly()* Const.scale));
			

			
			mView.setRotation(Const.arrViews.get(i).getRlrotation());

			mView.setLayoutParams(mViewLP);

			// Type 0 is text and type 1 is an image; any other type still adds an empty padded
			// layout.
			if (Const.arrViews.get(i).getType() == 0) {
				CustomTextView mTv = new CustomTextView(mContext);
			
				mTv.setText(Const.arrViews.get(i)
						.getText());
				
				mTv.setTextColor(Const.arrViews.get(i)
						.getTextcolor());
				mTv.setTextSize((int) (Const.arrViews.get(i).getTextsize()*Const.scale));
				mTv.setLineSpacing((int) (Const.arrViews.get(i).getTextlinespace()*Const.scale), 1);
			
				mTv.setGravity(Const.setGravity(Const.arrViews.get(i).getGravity()));
				
			

				
				// The font lookup takes the list index, not the item, so i must match the position
				// in arrViews.
				Const.setFontStyle(mContext, mTv, i);
				
				if (Const.arrViews.get(i).isTextstroke() == true) {
					mTv.setStroke(true);
					mTv.setStrokeWidth(Math.round(Const.arrViews.get(i)
							.getTextstrokesize()
							* Const.scale));
					mTv.setStrokeColor(Const.arrViews.get(i)
							.getTextstrokecolor());
				} else {
					// Clearing width and color resets the stroke, though setStroke(false) is not
					// called here.
					mTv.setStrokeWidth(0);
					mTv.setStrokeColor(0);
				}

				if (Const.arrViews.get(i).isTextshadow() == true) {
					mTv.setShadow(true);
					mTv.setShadowWidth(Const.arrViews.get(i)
							.getTextshadowsize());
					mTv.setShadowColor(Const.arrViews.get(i)
							.getTextshadowcolor());
				} else {
					mTv.setShadow(false);
					mTv.setShadowWidth(0);
					mTv.setShadowColor(0);
				}

				if (Const.arrViews.get(i).isTextunderline() == true) {
					// Paint flags are combined bit by bit, so underline and strike-through can be
					// on at the same time.
					mTv.setPaintFlags(mTv.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				} else {
					mTv.setPaintFlags(mTv.getPaintFlags()
							& ~Paint.UNDERLINE_TEXT_FLAG);
				}

				if (Const.arrViews.get(i).isTextoverline() == true) {
					mTv.setPaintFlags(mTv.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					mTv.setPaintFlags(mTv.getPaintFlags()
							& ~Paint.STRIKE_THRU_TEXT_FLAG);
				}

				LayoutParams mTvLP = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				mTv.setLayoutParams(mTvLP);

				

				mView.addView(mTv);

			} else if (Const.arrViews.get(i).getType() == 1) {
				ImageView mIv = new ImageView(mContext);
				
				if (Const.arrViews.get(i).isFlagEffect() == true) {
					mIv.setImageBitmap(Const.arrViews.get(i)
							.getImagebitmapeffect());
				} else {
					mIv.setImageBitmap(Const.arrViews.get(i)
							.getImagebitmap());
				}

				mIv.setScaleType(ScaleType.FIT_XY);
				// Opacity is applied only to image items; text items ignore it.
				mIv.setAlpha(opacity);
				LayoutParams mIvLP = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);

				mIv.setLayoutParams(mIvLP);

				mView.addView(mIv);
			}

			
			
			root.addView(mView);

		}
		
		// Added after every item, so it is drawn last and overlays them all.
		ImageView mFrameView = new ImageView(mContext);
		
		mFrameView.setScaleType(ScaleType.FIT_XY);
		LayoutParams mFrameViewLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mFrameView.setLayoutParams(mFrameViewLP);
		// Const.setFrame picks the frame image from Const.frames; FIT_XY stretches it to the full
		// canvas.
		Const.setFrame(mContext, Const.frames, mFrameView);
		
		root.addView(mFrameView);
}
}
