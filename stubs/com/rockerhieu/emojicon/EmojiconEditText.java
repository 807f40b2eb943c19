/*
 * Stand-in for the app's variant of the Emojicon library's EmojiconEditText (not served by any
 * registry). Emoji are kept as plain Unicode text; each text change is passed to the
 * OnTextChangeListener, if one is set.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public interface OnTextChangeListener {
        void onChange(CharSequence s, int start, int before, int count);
    }

    private OnTextChangeListener onTextChangeListener;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onTextChangeListener != null) {
                    onTextChangeListener.onChange(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }
}
