package com.health.remode.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseDialog;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

/**
 * Two-button tips dialog: the right button sends callback code 8 and the left button sends code 9.
 * Either button also closes the dialog, since its callers do not.
 */
public class MainTipsDialog extends BaseDialog {
    @BindView(R.id.main_tips_msg)
    TextView mMsg;
    @BindView(R.id.main_tips_right)
    TextView mRight;

    public MainTipsDialog(Context context) {
        super(context);
    }

    @Override
    @OnClick({R.id.main_tips_left, R.id.main_tips_right})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.main_tips_right:
                dismiss();
                mCallback.callback(8);
                break;
            case R.id.main_tips_left:
                dismiss();
                mCallback.callback(9);
                break;
        }
    }

    /**
     * The views exist only after show(), so the setters are called after it.
     */
    public void setTips(String tips) {
        mMsg.setText(tips);
    }

    public void setRight(String txt) {
        mRight.setText(txt);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_main_tips;
    }
}
