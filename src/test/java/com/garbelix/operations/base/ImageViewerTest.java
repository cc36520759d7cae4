package com.garbelix.operations.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.sdk.unity.UnityMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    private static String photo(File dir, String name, int width, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void viewerOpensThePreviewOfThePhotosGiven() throws Exception {
        UnityMainActivity activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo(activity.getCacheDir(), "a.png", 30, Color.RED),
                photo(activity.getCacheDir(), "b.png", 20, Color.BLUE)));
        ImageViewer.Companion.show(activity, paths, new ArrayList<>(Arrays.asList(11L, 12L)));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), started.getComponent().getClassName());
        List<PhotoModel> photos = (List<PhotoModel>) started.getSerializableExtra("photos");
        assertEquals(12L, photos.get(1).getId());
        MixedPreviewActivity preview = Robolectric.buildActivity(MixedPreviewActivity.class, started).setup().get();
        ImageView image = (ImageView) shadowOf(preview).getContentView();
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("1/2", preview.getTitle().toString());
        image.performClick();
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(preview.isFinishing());
    }
}
