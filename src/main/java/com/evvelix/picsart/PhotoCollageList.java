/*
 * Lists the collage templates as a grid of small previews and opens PhotoCollage on the one
 * tapped. onCreate asks Const.getCollageData for templates 0, 1, 2 and so on until it gets none.
 * It draws a preview of each cell layout and keeps it in arrPreview, whose index is the template
 * number handed on.
 */
package com.evvelix.picsart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvelix.picsart.utils.Collage;
import com.evvelix.picsart.utils.Const;

import java.util.ArrayList;

/**
 * The collage templates of Const.getCollageData, one small preview of its cells each. A tap opens
 * PhotoCollage on that template (extra CollagePosition).
 */
public class PhotoCollageList extends AppCompatActivity {

	GridView gvCollageList;
	ArrayList<Bitmap> arrPreview = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_collage_list);
		getSupportActionBar().hide();

		gvCollageList = (GridView) findViewById(R.id.gv_collage_list);

		// Templates are numbered from 0 until getCollageData has no cells for the number
		for (int pos = 0; ; pos++) {
			ArrayList<Collage> cells = Const.getCollageData(pos);
			if (cells == null || cells.isEmpty())
				break;
			// The preview is drawn 96 pixels square; the grid shows it in a 96-unit view scaled by
			// the density.
			arrPreview.add(templatePreview(cells, 96));
		}

		gvCollageList.setAdapter(new CollageAdapter());
		gvCollageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(PhotoCollageList.this, PhotoCollage.class);
				// Previews were added from template 0 in order, so the grid position is the
				// template number.
				i.putExtra("CollagePosition", position);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A saved collage closes this list too, back to the menu
		if (1 == Const.saveFlag)
			finish();
	}

	// Each cell as a grey rectangle, or its mask when the cell is shaped, on a white square
	Bitmap templatePreview(ArrayList<Collage> cells, int size) {
		Bitmap b = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.parseColor("#888888"));
		for (Collage cell : cells) {
			// Collage coordinates run from 0 to Const.totalCollageSize, so s maps them onto the
			// preview: a cell covering the right half maps to x 48 to 96.
			float s = (float) size / Const.totalCollageSize;
			RectF r = new RectF(cell.getX() * s, cell.getY() * s, (cell.getX() + cell.getWidth()) * s, (cell.getY() + cell.getHeight()) * s);
			if (cell.getsName().equals("")) {
				// Shrinking each rectangle by one pixel per side leaves white lines between
				// neighbouring cells.
				r.inset(1, 1);
				c.drawRect(r, p);
			} else {
				Bitmap mask = PhotoCollage.getOverlayBitmap(this, cell.getsName());
				// A shape whose mask cannot be loaded is left out of the preview.
				if (mask != null)
					c.drawBitmap(mask, null, r, p);
			}
		}
		return b;
	}

	class CollageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrPreview.size();
		}

		@Override
		public Object getItem(int position) {
			return arrPreview.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view already has its size and padding, so only its picture is replaced.
			ImageView img = (ImageView) convertView;
			if (img == null) {
				int side = (int) (96 * getResources().getDisplayMetrics().density);
				img = new ImageView(PhotoCollageList.this);
				img.setLayoutParams(new GridView.LayoutParams(side, side));
				img.setPadding(4, 4, 4, 4);
			}
			img.setImageBitmap(arrPreview.get(position));
			return img;
		}
	}
}
