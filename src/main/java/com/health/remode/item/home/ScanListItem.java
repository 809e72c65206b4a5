/*
 * Shows a scanned entry's title and a status line. State 0 shows a searching text in gray, and
 * state 1 shows a matched text in the main colour.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.ScanModle;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;

public class ScanListItem extends BaseItem<ScanModle> {

    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.state)
    TextView mState;

    public ScanListItem(Context context) {
        super(context);
    }
    @Override
    protected int getLayout() {
        return R.layout.item_scan;
    }

    @Override
    public void setInfo(ScanModle item) {
        mName.setText(item.title);
        // Any other state leaves the status text and colour as they were, which on a reused row
        // means the previous entry's status.
        if(item.state==0){
            mState.setText("搜索中...");
            mState.setTextColor(mContext.getResources().getColor(R.color.gray_3333));
        }else if(item.state==1){
            mState.setText("已匹配 ✓");
            mState.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }
    }



}
