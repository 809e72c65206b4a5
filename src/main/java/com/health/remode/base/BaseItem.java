package com.health.remode.base;

import android.content.Context;

import lib.frame.view.item.ItemBase;

/**
 * Base of the list rows: inflates getLayout(), binds its views, runs initThis; setInfo is called
 * on every bind with mCurPos and mInfo already set.
 */
public abstract class BaseItem<T> extends ItemBase<T> {

    public BaseItem(Context context) {
        super(context);
    }

    public void goToActivity(Class<?> cls, String tag, Object... objs) {
        mContext.startActivity(BaseActivity.buildIntent(mContext, cls, tag, objs));
    }
}
