/*
 * A two-button tips dialog: callers fill the bound message and button labels through the setters,
 * and a tap on either button is reported as a numeric code to the inherited mCallback after
 * BaseDialog's own click handling runs.
 */
package com.health.remode.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseDialog;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

public class PlayDialog extends BaseDialog {
    @BindView(R.id.play_msg)
    TextView mMsg;
    @BindView(R.id.play_next)
    TextView mRight;
    @BindView(R.id.play_replay)
    TextView mLeft;
    public PlayDialog(Context context) {
        super(context);
    }

    /**
     * mCallback is inherited and never assigned here, so it must be set before either button can
     * be tapped.
     */
    @Override
    @OnClick({R.id.play_next,R.id.play_replay})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.play_replay:
                // Replay (the left label) reports 8 and next (the right label) reports 9.
                mCallback.callback(8);
                break;
            case R.id.play_next:
                mCallback.callback(9);
                break;
        }
    }

    public void setMsg(String msg){
        mMsg.setText(msg);
    }

    public void setRight(String txt){
        mRight.setText(txt);
    }

    /**
     * Only affects the next button, the one that reports code 9.
     */
    public void setRightEnable(boolean enable){
        mRight.setEnabled(enable);
    }

    public void setLeft(String txt){
        mLeft.setText(txt);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_play_tips;
    }
}
