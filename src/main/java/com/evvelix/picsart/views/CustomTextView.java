/*
 * Paints its text up to three times per frame through the TextView's own paint: a normal fill, an
 * optional shadow copy and an optional outline. Stroke color and width come from XML attributes or
 * default to the current text color and zero. The setters only store values, which are used on the
 * next draw.
 */
package com.evvelix.picsart.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvelix.picsart.R;

public class CustomTextView extends TextView {
	private float strokeWidth;
	private int strokeColor;
	private float shadowWidth;
	private int shadowColor;
	private static final int DEFAULT_STROKE_WIDTH = 0;
	Paint paint = null;
	private boolean isStroke = false;
	private boolean isShadow = false;

	public CustomTextView(Context context) {
		this(context, null, 0);
		paint = getPaint();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		paint = getPaint();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = getPaint();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.StrokedTextAttrs);
			// index 0: stroke color, index 1: stroke width (dp)
			strokeColor = a.getColor(R.styleable.StrokedTextAttrs_textStrokeColor, getCurrentTextColor());
			strokeWidth = a.getFloat(R.styleable.StrokedTextAttrs_textStrokeWidth, DEFAULT_STROKE_WIDTH);
			a.recycle();

		} else {
			strokeColor = getCurrentTextColor();
			strokeWidth = DEFAULT_STROKE_WIDTH;
		}
		// The width read from XML is in dp and converted once here, while values passed to
		// setStrokeWidth are stored as given, in pixels.
		strokeWidth = dpToPx(context, strokeWidth);
	}

	public void setStroke(boolean isStroke) {
		this.isStroke = isStroke;
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
	}

	public void setShadow(boolean isShadow) {
		this.isShadow = isShadow;
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
	}

	public void setShadowColor(int color) {
		shadowColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fill pass, optional shadow pass, then, when stroked, an outline pass in the stroke color.
		paint.setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
		// This is saved before the stroke pass swaps in the stroke color, so it can be restored
		// afterwards.
		final int textColor = getCurrentTextColor();
		if (isShadow) {
			// shadowWidth serves as the blur radius with zero offset, and the shader is cleared so
			// the shadow copy is drawn without it.
			paint.setShadowLayer(shadowWidth, 0, 0, shadowColor);
			paint.setShader(null);
			super.onDraw(canvas);

			paint.clearShadowLayer();
		}
		paint.clearShadowLayer();
		if (isStroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			setTextColor(strokeColor);
			super.onDraw(canvas);

			setTextColor(textColor);
		}
	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to nearest: 1 dp at density 1.5
		// gives 2.0, so 2 px.
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}
}
