/*
 * Shows one doctor row. setInfo loads the round head image, using main_header as the placeholder,
 * then fills the name, title text and a hospital-and-department line into views bound from the
 * item_doctor_list layout.
 */
package com.health.remode.item.mine;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.DocListModle;
import com.health.remode.play.R;

import lib.frame.logic.LogicImgShow;
import lib.frame.module.ui.BindView;

public class MineDoctorItem extends BaseItem<DocListModle> {
    @BindView(R.id.doctor_msg_img)
    ImageView mImg;
    @BindView(R.id.doctor_msg_name)
    TextView mName;
    @BindView(R.id.doctor_msg_dis)
    TextView mDis;
    @BindView(R.id.doctor_msg_pos)
    TextView mPos;

    public MineDoctorItem(Context context) {
        super(context);
    }

    @Override
    public void setInfo(DocListModle modle) {
        LogicImgShow.getInstance(mContext).showRoundImage(modle.head, mImg, R.mipmap.main_header);
        mName.setText(modle.name);
        mDis.setText(modle.titleStr);
        // Hospital and department share one text view, joined by three spaces.
        mPos.setText(modle.hospital + "   " + modle.dept);
    }

    @Override
    protected int getLayout() {
        return R.layout.item_doctor_list;
    }
}
