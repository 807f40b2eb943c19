package com.ralvador.photogenic.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class StringUtils {

    /**
     * Longest nickname, counted as RemarkEditDialog counts: non-ASCII characters count as two.
     */
    private static final int MAX_NAME_LENGTH = 16;

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Drops emoji: surrogate pairs, the symbol and dingbat block U+2600 to U+27BF and the emoji
     * variation selector U+FE0F. Returns null (keep the input) when nothing was dropped.
     */
    public static InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isSurrogate(c) && !(c >= 0x2600 && c <= 0x27BF) && c != 0xFE0F) {
                    sb.append(c);
                }
            }
            if (sb.length() == end - start)
                return null;
            return sb.toString();
        }
    };

    /**
     * Keeps the name within MAX_NAME_LENGTH: input that would pass it is cut at the last
     * character that still fits.
     */
    public static InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int len = length(dest, 0, dstart) + length(dest, dend, dest.length());
            for (int i = start; i < end; i++) {
                len += length(source, i, i + 1);
                if (len > MAX_NAME_LENGTH)
                    return source.subSequence(start, i);
            }
            return null;
        }
    };

    private static int length(CharSequence s, int start, int end) {
        int l = 0;
        for (int i = start; i < end; i++) {
            l += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return l;
    }
}
