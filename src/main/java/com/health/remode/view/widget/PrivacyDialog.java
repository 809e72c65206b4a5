/*
 * Shows the privacy consent text with two clickable, colored and underlined ranges that open
 * HtmlActivity on two web pages. Tapping outside cannot close it. Agree hands control to the
 * caller's OnAgreeCallback, and disagree closes the dialog and ends the process.
 */
package com.health.remode.view.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.health.remode.activity.mine.HtmlActivity;
import com.health.remode.base.BaseDialog;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

public class PrivacyDialog extends BaseDialog {
    @BindView(R.id.home_privacy_constent1)
    TextView mContent;
    public void setAgreeCallback(OnAgreeCallback callback) {
        this.agreeCallback = callback;
    }

    /**
     * Read without a null check in onClick, so setAgreeCallback must be called before the agree
     * button can be tapped.
     */
    private OnAgreeCallback agreeCallback;
    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public void initThis() {
        super.initThis();
        // Leaves the user to choose agree or disagree rather than dismissing the dialog by tapping
        // around it.
        setCanceledOnTouchOutside(false);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContext.getResources().getString(R.string.home_privacy_constent1));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // An empty updateDrawState drops ClickableSpan's default link color and underline, so only
        // the spans set below decide how each range looks.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goToActivity(HtmlActivity.class, "intent_tag_","https://app.example/patient.html");

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // styling comes from the color and underline spans
            }
        };
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
        UnderlineSpan underlineSpan1 = new UnderlineSpan();
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goToActivity(HtmlActivity.class, "intent_tag_","https://app.example/patientPrivacy.html");

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // styling comes from the color and underline spans
            }
        };
        // 54 to 61 are fixed character positions inside home_privacy_constent1, so editing or
        // translating that string moves the first link unless these numbers change with it.
        spannableStringBuilder.setSpan(clickableSpan, 54, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Unlike the other two spans, EXCLUSIVE_INCLUSIVE lets the color also cover text later
        // inserted at index 61.
        spannableStringBuilder.setSpan(foregroundColorSpan, 54, 61, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(underlineSpan, 54, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second string is appended after the first link's spans are placed, and the offsets
        // 62 to 68 below count from the start of the combined text, so they shift if either
        // string's length changes.
        spannableStringBuilder.append(mContext.getResources().getString(R.string.home_privacy_constent2));
        spannableStringBuilder.setSpan(clickableSpan1, 62, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan1, 62, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(underlineSpan1, 62, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpan onClick handlers;
        // without it the links would not respond.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        mContent.setText(spannableStringBuilder);
    }

    @Override
    @OnClick({R.id.home_privacy_agreen,R.id.home_privacy_disagreen})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // Disagree dismisses the dialog and then ends the whole process through System.exit.
            case R.id.home_privacy_disagreen:
                dismiss();
                System.exit(0);
                break;
            case R.id.home_privacy_agreen:
                agreeCallback.onAgree();
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_privacy;
    }
}
