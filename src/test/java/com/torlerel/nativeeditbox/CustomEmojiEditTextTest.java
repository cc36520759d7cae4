/*
 * Checks that CustomEmojiEditText shows the character after "hi " as an image span drawn from the
 * matching emoji drawable. It also checks that with a length limit set, the view drops newlines
 * and cuts text to that length.
 */
package com.torlerel.nativeeditbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.style.ImageSpan;

import com.garbelix.sdk.unity.UnityMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEmojiEditTextTest {

    @Test
    public void emojiGetImagesAndNewlinesAreRemovedWithinTheLimit() {
        UnityMainActivity activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        CustomEmojiEditText edit = new CustomEmojiEditText(activity);
        edit.setText("hi \uE001!");
        Editable text = edit.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertTrue(spans.length > 0);
        // The span starts at index 3, the character right after "hi ".
        assertEquals(3, text.getSpanStart(spans[0]));
        int e001 = activity.getResources().getIdentifier("emoji_e001", "drawable", activity.getPackageName());
        int e002 = activity.getResources().getIdentifier("emoji_e002", "drawable", activity.getPackageName());
        // The centre pixels tell the two drawables apart, so the span must show emoji_e001 and not
        // emoji_e002.
        int shown = ((BitmapDrawable) spans[0].getDrawable()).getBitmap().getPixel(16, 16);
        assertEquals(((BitmapDrawable) activity.getDrawable(e001)).getBitmap().getPixel(16, 16), shown);
        assertTrue(shown != ((BitmapDrawable) activity.getDrawable(e002)).getBitmap().getPixel(16, 16));
        text.append("?");
        // Appending after it still leaves exactly one span over index 3.
        assertEquals(1, text.getSpans(3, 4, ImageSpan.class).length);

        edit.setMaxTextLength(5);
        edit.setText("ab\ncdefg");
        // The newline is dropped and "abcdefg" is cut to five characters, with the cursor at the
        // end.
        assertEquals("abcde", edit.getText().toString());
        assertEquals(5, edit.getSelectionStart());
        edit.setText("abcdefgh");
        // Text without a newline that passes the limit is cut the same way.
        assertEquals("abcde", edit.getText().toString());
    }
}
