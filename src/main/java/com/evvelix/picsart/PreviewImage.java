package com.evvelix.picsart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvelix.picsart.utils.Const;

/**
 * Shows the picture picked for PIP. Done opens PIPPhoto on it; opened by PIPPhoto to change the
 * foreground (extra flagChange), it shows PIPPhoto.bmChange and Done hands it back through
 * PIPPhoto.flagChange.
 */
public class PreviewImage extends AppCompatActivity {

    ImageView imgPreview;
    RelativeLayout rlDone;
    boolean flagChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_image);
        getSupportActionBar().hide();

        flagChange = getIntent().getBooleanExtra("flagChange", false);
        imgPreview = (ImageView) findViewById(R.id.img_preview);
        rlDone = (RelativeLayout) findViewById(R.id.rl_done);
        imgPreview.setImageBitmap(flagChange ? PIPPhoto.bmChange : Const.bmScale);

        rlDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flagChange) {
                    PIPPhoto.flagChange = true;
                } else {
                    Intent i = new Intent(PreviewImage.this, PIPPhoto.class);
                    startActivity(i);
                }
                finish();
            }
        });
    }
}
