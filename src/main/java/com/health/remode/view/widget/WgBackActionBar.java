/*
 * An action bar with a visible back icon whose left-action tap calls onBackPressed on the hosting
 * activity. All setup lives in initThis, which WgActionBar's constructors call, so these
 * constructors only pass through.
 */
package com.health.remode.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.health.remode.base.BaseActivity;
import com.health.remode.play.R;

public class WgBackActionBar extends WgActionBar {
    public WgBackActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WgBackActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WgBackActionBar(Context context) {
        super(context);
    }

    @Override
    public void initThis() {
        super.initThis();
        vLeftIcon.setVisibility(VISIBLE);
        vLeftIcon.setImageResource(R.mipmap.main_back);
        // mContext is cast to BaseActivity, so this bar must be created with a BaseActivity as its
        // context.
        setOnWgActionBarBaseListener(action -> {
            // 1 is the left (back) button
            if (action == ACTION_LEFT) {
                ((BaseActivity) mContext).onBackPressed();
            }
        });
    }
}
