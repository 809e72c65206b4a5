package com.health.remode.view.widget;

import android.content.Context;
import android.view.View;

import com.health.remode.base.BaseItem;
import com.health.remode.play.R;

import lib.frame.module.ui.OnClick;

/**
 * Content of the online-service sheet: the phone row sends callback code 8 and the close row sends
 * code 9. It shows no data, so setInfo does nothing.
 */
public class OnlineView extends BaseItem<Object> {
    public OnlineView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_online;
    }

    @Override
    public void setInfo(Object info) {
    }

    @Override
    @OnClick({R.id.online_phone, R.id.online_close})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.online_phone:
                mCallBack.callback(8, mCurPos);
                break;
            case R.id.online_close:
                mCallBack.callback(9, mCurPos);
                break;
        }
    }
}
