/*
 * A one-button end-of-play dialog whose next button, once BaseDialog has handled the click,
 * reports code 6 to the inherited mCallback.
 */
package com.health.remode.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseDialog;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

public class PlayEndDialog extends BaseDialog {
    @BindView(R.id.play_msg)
    TextView mMsg;
    @BindView(R.id.play_next)
    TextView mRight;
    public PlayEndDialog(Context context) {
        super(context);
    }

    @Override
    @OnClick(R.id.play_next)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.play_next:
                // TipsDialog sends this same code 6 for its next button, so one callback can serve
                // both dialogs.
                mCallback.callback(6);
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_play_end;
    }
}
