/*
 * Shows a title-less dialog with a transparent background and an emoji-capable text field, and
 * hands the entered text to a callback the caller supplies. The keyboard is raised in onStart. The
 * confirm button passes non-empty text to the OnClickListener registered through
 * setOnClickListener, then hides the keyboard and closes. Cancelling only hides the keyboard.
 */
package com.ralvador.photogenic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.ralvador.photogenic.R;

public class CreateMerchantDialog extends Dialog {

    Context mContext;
    private EmojiconEditText mRemarkEdit;
    /**
     * Must be set before the user confirms, because the confirm handler calls it without a null
     * check.
     */
    private OnClickListener onClickListener;

    public CreateMerchantDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    public interface OnClickListener {
        void onItemClick(String merchantname);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, since Android rejects window feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remark_edit);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        initView();

    }

    private void initView() {
        mRemarkEdit = (EmojiconEditText) findViewById(R.id.dialog_remark_edit_text);
        ImageView btnSure = (ImageView) findViewById(R.id.dialog_remark_edit_sure);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cache = mRemarkEdit.getText().toString();
                // Empty text leaves the dialog open and skips the callback; text made only of
                // spaces is not empty here and is passed on.
                if (!cache.equals("")) {
                    onClickListener.onItemClick(cache);
                    mRemarkEdit.clearFocus();
                    hideSoftKeyboard();
                    dismiss();
                }
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideSoftKeyboard();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        showSoftKeyboard(mRemarkEdit);
    }


    public void showSoftKeyboard(final View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Hides the keyboard through the text field's window token; used both after confirming and
     * when the dialog is cancelled.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRemarkEdit
                .getApplicationWindowToken(), 0);
    }


    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }
}
