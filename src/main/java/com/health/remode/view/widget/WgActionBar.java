/*
 * Restyles the base action bar's title, side labels, back icon and side areas from dimension and
 * style resources. Every constructor calls initThis right after the base constructor, so the
 * styling depends on the base views already existing at that point.
 */
package com.health.remode.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import lib.frame.R;
import lib.frame.utils.UIHelper;
import lib.frame.view.widget.WgActionBarBase;

public class WgActionBar extends WgActionBarBase {


    /**
     * Because the constructors call this, an override such as WgBackActionBar's runs during
     * construction, before the subclass's own field initializers.
     */
    public void initThis() {
        // getDimensionPixelOffset already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled again as sp.
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelOffset(R.dimen.new_32px));
        vTitle.setTextColor(ContextCompat.getColor(mContext, com.health.remode.play.R.color.gray_3333));
        vLeftText.setTextAppearance(mContext, R.style.TEXT_WHITE_26PX_100A);
        vRightText.setTextAppearance(mContext, R.style.TEXT_WHITE_26PX_100A);
        UIHelper.setView(vLeftIcon, mContext.getResources().getDimensionPixelOffset(R.dimen.new_18px), mContext.getResources().getDimensionPixelOffset(R.dimen.new_30px));
        // vLeft gets a square size, with new_505px used for both width and height.
        UIHelper.setView(vLeft, mContext.getResources().getDimensionPixelOffset(com.health.remode.play.R.dimen.new_505px), mContext.getResources().getDimensionPixelOffset(com.health.remode.play.R.dimen.new_505px));
        // vRight is new_200px wide and fills the bar's height.
        UIHelper.setView(vRight, mContext.getResources().getDimensionPixelOffset(R.dimen.new_200px), LayoutParams.MATCH_PARENT);
    }

    public WgActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThis();
    }

    public WgActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis();
    }

    public WgActionBar(Context context) {
        super(context);
        initThis();
    }
}
