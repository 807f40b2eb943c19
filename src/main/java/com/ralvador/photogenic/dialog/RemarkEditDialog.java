/*
 * Edits a remark in an emoji-capable field capped at 16 length units and passes the text to the
 * hosting PersonalInfoActivity. A TextWatcher cuts the input back to the cap as the user types.
 * Keyboard actions go through the same confirm path as the button, and onStart raises the
 * keyboard. The dialog must be created with a PersonalInfoActivity as its context, because
 * confirming casts mContext to that class.
 */
package com.ralvador.photogenic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.PersonalInfoActivity;

public class RemarkEditDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    private EmojiconEditText mRemarkEdit;

    public RemarkEditDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remark_edit);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        initView();

    }

    private void initView() {
        mRemarkEdit = (EmojiconEditText) findViewById(R.id.dialog_remark_edit_text);
        ImageView btnSure = (ImageView) findViewById(R.id.dialog_remark_edit_sure);
        btnSure.setOnClickListener(this);

        mRemarkEdit.setOnClickListener(this);

        mRemarkEdit.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            // Measured with calculateLength, so 16 ASCII characters or 8 wide ones fit.
            private int maxLen = 16;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mRemarkEdit.getSelectionStart();
                editEnd = mRemarkEdit.getSelectionEnd();
                // The watcher is removed while it deletes and calls setText, which would otherwise
                // run afterTextChanged again from inside itself; it is added back at the end.
                mRemarkEdit.removeTextChangedListener(this);

                if (!TextUtils.isEmpty(mRemarkEdit.getText())) {
                    mRemarkEdit.getText().toString().trim();
                    // Removes the character just before the cursor until the weighted length fits,
                    // so the newest input goes first. E.g. 16 ASCII characters with the cursor at
                    // the end plus one typed gives 17 > 16, and one deletion brings it back to 16;
                    // a wide character typed after 15 ASCII also gives 17 and is removed.
                    while (calculateLength(s.toString()) > maxLen) {
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                }
                mRemarkEdit.setText(s);
                // Puts the cursor back, shifted left once for each deleted character.
                mRemarkEdit.setSelection(editStart);
                mRemarkEdit.addTextChangedListener(this);

            }


            // Wide (CJK and other non-ASCII) characters count as two, ASCII as one.
            private int calculateLength(String str) {
                char[] ch = str.toCharArray();
                // E.g. "ab" followed by one CJK character counts 1 + 1 + 2 = 4.
                int l = 0;
                for (char aCh : ch) {
                    if ((aCh >= 0x2E80 && aCh <= 0xFE4F) ||
                            (aCh >= 0xA13F && aCh <= 0xAA40) || aCh >= 0x80) {
                        l += 2;
                    } else {
                        l++;
                    }
                }
                return l;
            }
        });

        mRemarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // NEXT, DONE and action id 261 confirm as if the button were tapped; returning
                // true consumes every editor action, including ones not listed.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                    case 261:
                        onClick(btnSure);
                        break;
                }
                return true;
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
    public void onClick(View v) {
        // Only the button id is handled; taps on the text field itself reach the default branch
        // and do nothing.
        switch (v.getId()) {
            case R.id.dialog_remark_edit_sure:
                // The dialog closes and the activity receives the text even when it is empty; the
                // keyboard is hidden only for non-empty text.
                String cache = mRemarkEdit.getText().toString();
                if (!cache.equals("")) {
                    mRemarkEdit.clearFocus();
                    hideSoftKeyboard();
                }
                dismiss();
                ((PersonalInfoActivity) mContext).doUpdateRemark(cache);
                break;
            default:
        }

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
     * Also run from the cancel listener, since closing by back or an outside touch does not go
     * through the confirm path.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRemarkEdit
                .getApplicationWindowToken(), 0);
    }





}
