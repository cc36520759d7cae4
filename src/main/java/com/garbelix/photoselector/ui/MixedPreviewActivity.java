/*
 * Builds its one full-screen ImageView in code, shows one photo, and moves on when tapped. show is
 * the single place that updates current, the image and the title together.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos it is given ("photos", a list of PhotoModel) one at a time, from their files;
 * a tap shows the next one and the last one closes it.
 */
public class MixedPreviewActivity extends Activity {
    private List<PhotoModel> photos = new ArrayList<>();
    private int current;
    private ImageView image;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object given = getIntent().getSerializableExtra("photos");
        // A missing extra, or one of another type, keeps the empty list, which closes the activity
        // below; the elements are cast unchecked.
        if (given instanceof List) {
            photos = (List<PhotoModel>) given;
        }
        image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> {
            // With three photos, taps go from index 0 to 1 to 2; a tap on index 2 fails 3 < 3 and
            // finishes.
            if (current + 1 < photos.size()) {
                show(current + 1);
            } else {
                finish();
            }
        });
        setContentView(image);
        // The view is set before this check, so even an activity that finishes at once has
        // content.
        if (photos.isEmpty()) {
            finish();
        } else {
            show(0);
        }
    }

    private void show(int index) {
        current = index;
        // decodeFile gives null for a missing or undecodable file, which leaves the view blank
        // while the title still advances.
        image.setImageBitmap(BitmapFactory.decodeFile(photos.get(index).getAbsoluteFileSystemPath()));
        // The title counts from one, so index 0 of three reads "1/3".
        setTitle((index + 1) + "/" + photos.size());
    }
}
