package com.health.remode.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import lib.frame.module.ui.ViewBinder;

/**
 * Base of the views built in code: the layout is inflated and bound in the constructor, so its
 * children can be looked up as soon as the view exists.
 */
public abstract class BaseView extends FrameLayout {
    protected Context mContext;

    public BaseView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        ViewBinder.bind(this, this);
        initThis();
    }

    protected abstract int getLayout();

    protected void initThis() {
    }
}
