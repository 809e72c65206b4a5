/*
 * A one-button message dialog that keeps the text from setMsg in a field and writes it to the view
 * only in onStart, so a message can be set before the view exists. Its next button reports code 6
 * to mCallback.
 */
package com.health.remode.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseDialog;
import com.health.remode.play.R;

import lib.frame.module.ui.OnClick;

public class TipsDialog extends BaseDialog {
    TextView mMsg;
    String msg;
    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void initThis() {
        super.initThis();
        mMsg = findViewById(R.id.play_msg);
    }

    public void setMsg(String msg){
       this.msg = msg;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the dialog starts, so the most recent setMsg value is shown.
        mMsg.setText(msg);
    }

    @Override
    @OnClick(R.id.play_next)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.play_next:
                mCallback.callback(6);
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_tips;
    }
}
