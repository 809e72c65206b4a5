package com.health.remode.base;

import android.content.Context;

import lib.frame.base.BaseFrameDialog;

/**
 * Base of the app's dialogs. The layout is set and its views bound on the first show(), then
 * initThis runs.
 */
public abstract class BaseDialog extends BaseFrameDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public void goToActivity(Class<?> cls, String tag, Object... objs) {
        mContext.startActivity(BaseActivity.buildIntent(mContext, cls, tag, objs));
    }
}
