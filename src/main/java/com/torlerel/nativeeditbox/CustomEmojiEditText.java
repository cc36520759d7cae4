package com.torlerel.nativeeditbox;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

/***
 * Custom edit text,added emoji file processing
 */
public class CustomEmojiEditText extends EditText {
    private int maxTextLength = 200;

    private final EmojiProcessor emojiProcessor;

    public CustomEmojiEditText(Context context) {
        super(context);
        emojiProcessor = new EmojiProcessor(context);
        initTextWatcher();
    }

    private void initTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText below calls this method again. The new text has no line break and
                // fits the limit, so the second pass changes nothing.
                if (s != null) {
                    try {
                        String processedText = "";
                        // Remove line break characters in real time and limit the number of characters in the input box.
                        if (s.toString().contains("\n") || s.length() > maxTextLength) {
                            // Example: with a limit of 5, "ab\ncdefg" becomes "abcdefg", then
                            // "abcde", and the cursor goes to 5.
                            String inputText = s.toString().replace("\n", "");
                            if (inputText.length() > maxTextLength) {
                                inputText = inputText.substring(0, maxTextLength);
                            }

                            // Ensure the processing text is not empty
                            processedText = inputText != null && !inputText.isEmpty() ? inputText : "";

                            // set up text
                            setText(processedText);

                            // Ensure that the selection position is within a valid range
                            int safeSelection = Math.max(0, Math.min(processedText.length(), maxTextLength));
                            // processedText is never longer than maxTextLength, so this puts the
                            // cursor at the end.
                            setSelection(safeSelection);
                        }
                    } catch (Exception e) {
                        Log.e("CustomEmojiEditText", "Error in onTextChanged: " + e.getMessage());
                        // Set default selection position
                        try {
                            // The cursor falls back to the start of the text. A second failure is
                            // only logged.
                            setSelection(0);
                        } catch (Exception ex) {
                            Log.e("CustomEmojiEditText", "Failed to set safe selection: " + ex.getMessage());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s != null && emojiProcessor != null) {
                        // This runs after every change, including the setText above, so emoji
                        // spans are applied to the new content.
                        emojiProcessor.process(s);
                    }
                } catch (Exception e) {
                    Log.e("CustomEmojiEditText", "Error in afterTextChanged: " + e.getMessage());
                }
            }
        });
    }

    public int getMaxTextLength() {
        return maxTextLength;
    }

    public void setMaxTextLength(int maxTextLength) {
        // Zero or a negative value restores the default of 200.
        if (maxTextLength <= 0) {
            this.maxTextLength = 200;
        } else {
            this.maxTextLength = maxTextLength;
        }
    }
}
