/*
 * Wraps one inflated EditText and turns its text changes into listener callbacks. After every
 * edit, onInput fires, and when the text is exactly CODE_LENGTH characters long, onSucess follows
 * with the whole text. The listener is optional and can be set at any time. Edits made while it is
 * null are dropped and not replayed. getPhoneCode reads the field directly, so callers can fetch
 * the text whatever its length.
 */
package com.health.remode.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.health.remode.play.R;

/**
 * Verification-code entry. Every change calls onInput; once CODE_LENGTH digits are typed, onSucess
 * gets the code.
 */
public class PhoneCodeView extends FrameLayout {
    /**
     * Compared with the text length, not a count of digits, so any six characters that land in the
     * field, pasted or typed, trigger onSucess.
     */
    public static final int CODE_LENGTH = 6;

    public interface OnInputListener {
        void onInput();

        void onSucess(String code);
    }

    private EditText mInput;
    private OnInputListener mListener;

    public PhoneCodeView(Context context) {
        this(context, null);
    }

    public PhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_phone_code, this);
        mInput = findViewById(R.id.phone_code_input);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) {
                    return;
                }
                mListener.onInput();
                // Equality, not >=: a seventh character fires only onInput, and deleting back down
                // to six fires onSucess again with the new text.
                if (s.length() == CODE_LENGTH) {
                    mListener.onSucess(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        mListener = listener;
    }

    public String getPhoneCode() {
        return mInput.getText().toString();
    }
}
