/*
 * Stand-in for the Emojicon library's EmojiconTextView (not served by any registry). Emoji are
 * shown as the plain Unicode characters the text holds, drawn by the system font.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
