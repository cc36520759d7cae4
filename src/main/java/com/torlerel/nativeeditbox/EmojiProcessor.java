package com.torlerel.nativeeditbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edit the input box and replace the reserved character editing mode.
 * Emoticons will be directly displayed using emoji symbols in the system, which will be replaced by associated pictures.
 */
public class EmojiProcessor {
    /**
     * Each match is one private-use character from U+E001 to U+E067. That is a single UTF-16 unit,
     * so a match always covers one index.
     */
    private static final String EMOJI_REGEX = "[\\uE001-\\uE067]";
    private final Context context;
    private final LruCache<String, Drawable> emojiCache;

    public EmojiProcessor(Context context) {
        this.context = context;
        // Holds at most 100 drawables, counted per entry.
        this.emojiCache = new LruCache<>(100);
    }

    private Drawable getEmojiDrawable(String emoji) {
        // Priority query cache
        Drawable cached = emojiCache.get(emoji);
        if (cached != null) return cached;

        // Use Unicode encoding to locate emoji
        String packageName = context.getPackageName();
        // Example: U+E00A gives "emoji_E00A", which is looked up as drawable "emoji_e00a" in the
        // app's own package.
        String resourceName = "emoji_" + String.format("%04X", emoji.codePointAt(0));
        int resourceId = context.getResources().getIdentifier(
                resourceName.toLowerCase(),
                "drawable",
                packageName
        );


        // Missing drawables are not cached, so the lookup repeats on every edit.
        if (resourceId != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            // Every span of this character reuses the cached Drawable instance, so bounds set
            // later apply to all of them.
            emojiCache.put(emoji, drawable);
            return drawable;
        }
        return null;
    }

    /**
     * Prints each UTF-16 unit. For a surrogate pair it also prints the combined code point and
     * then skips both units.
     */
    public static void logStringAsHex(String input) {
        if (input == null) {
            System.out.println("输入字符串为null");
            return;
        }

        System.out.println("原始字符串: " + input);
        System.out.println("UTF-16编码分析:");

        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            System.out.printf("字符[%d]: %c -> 码点: U+%04X%n",
                    i, c, (int) c);

            // 处理代理对（emoji等非BMP字符）
            if (Character.isHighSurrogate(c) && (i + 1) < input.length()) {
                char low = input.charAt(i + 1);
                if (Character.isLowSurrogate(low)) {
                    int codePoint = Character.toCodePoint(c, low);
                    System.out.printf("  (代理对组合: U+%06X)%n", codePoint);
                    i++; // 跳过下一个字符
                }
            }
            i++;
        }
    }

    private void replaceWithEmojiDrawable(Editable s, int start, int end) {
        String emoji = s.subSequence(start, end).toString();
        Drawable drawable = getEmojiDrawable(emoji);
        if (drawable != null) {

            // Example: a 64×64 drawable is drawn at 19×19.
            double scale = 0.3;
            drawable.setBounds(
                    0,
                    0,
                    (int) (drawable.getIntrinsicWidth() * scale),
                    (int) (drawable.getIntrinsicHeight()* scale)
            );

            // 基线对齐
            ImageSpan span = new ImageSpan(
                    drawable,
                    ImageSpan.ALIGN_BASELINE
            );

            // The span is exclusive at both ends, so text typed next to the emoji is not covered
            // by it. The span of an earlier pass is replaced, so each emoji keeps one.
            for (ImageSpan old : s.getSpans(start, end, ImageSpan.class)) {
                s.removeSpan(old);
            }
            s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void process(Editable s) {
        Pattern pattern = Pattern.compile(EMOJI_REGEX,
                Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(s);

        // Setting spans leaves the characters unchanged, so the matcher stays valid inside the
        // loop.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            replaceWithEmojiDrawable(s, start, end);
        }
    }
}
