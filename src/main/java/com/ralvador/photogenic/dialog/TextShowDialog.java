/*
 * Shows a dialog whose whole content is the dialog_text_show layout, set in onCreate, using
 * whatever theme the caller passes to the constructor.
 */
package com.ralvador.photogenic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ralvador.photogenic.R;

/**
 * Shows the registration statement.
 */
public class TextShowDialog extends Dialog {

    public TextShowDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_show);
    }
}
