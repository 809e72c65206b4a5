/*
 * Shows one training record: the patient name and check number behind fixed labels, plus the
 * creation time. A tap on the row layout sends code 44, the row position and the record to the
 * owner's callback.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.TrainListModle;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

public class ResultListItem extends BaseItem<TrainListModle.TainListData> {

    @BindView(R.id.result_list_name)
    TextView mName;//名字
    @BindView(R.id.result_list_id)
    TextView mId;
    @BindView(R.id.result_list_time)
    TextView mTime;//时间
    public ResultListItem(Context context) {
        super(context);
    }


    @Override
    protected int getLayout() {
        return R.layout.item_result_list;
    }

    @Override
    public void setInfo(TrainListModle.TainListData item) {
        mName.setText("患者："+item.patientName);//名字
        mId.setText("检查号："+item.recordId);
        // The time is shown exactly as the model formats it; no date parsing happens here.
        mTime.setText(item.createTimeStr);//时间
    }



    @OnClick(R.id.result_list_layout)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.result_list_layout){
            mCallBack.callback(44,mCurPos,mInfo);
        }
    }
}
