/*
 * Shows one video of a plan as a cover image through the shared image loader, the video's common
 * name and its frequency text. A tap on the row hands VideoActivity, the key "intent_tag_" and the
 * video id to goToActivity, but only when CheckDataTools.isFastClick accepts the tap.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.remode.activity.home.VideoActivity;
import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.PlanDetialModle;
import com.health.remode.play.R;
import com.health.remode.tools.CheckDataTools;

import lib.frame.logic.LogicImgShow;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

public class PlanVideoItem extends BaseItem<PlanDetialModle.VideoGroup.VideoGroups.VideoResources> {

    @BindView(R.id.plan_view_img)
    ImageView mImg;//左侧图片
    @BindView(R.id.plan_view_name)
    TextView mName;//名称字段
    @BindView(R.id.plan_view_content)
    TextView mContent;//内容字段

    private String planId = "";
    public PlanVideoItem(Context context) {
        super(context);
    }
    public PlanVideoItem(Context context,String planId) {
        super(context);
        this.planId = planId;
    }


    @Override
    protected int getLayout() {
        return R.layout.item_plan_video;
    }

    @Override
    public void setInfo(PlanDetialModle.VideoGroup.VideoGroups.VideoResources item) {
        LogicImgShow.getInstance(mContext).showRoundCornerImage(item.coverPhoto, 12, mImg);
        mName.setText(item.popularName);//名称
        mContent.setText(item.frequency);//内容
    }


    @OnClick(R.id.plan_view_layout)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.plan_view_layout){
            Log.e("tag", "planId planId===========" + planId);
            // When isFastClick returns false, the tap does nothing.
            if (CheckDataTools.isFastClick()) {
                // mInfo is the model last bound by setInfo, so the id always belongs to the row
                // that was tapped.
                goToActivity(VideoActivity.class, "intent_tag_",
                        mInfo.videoId);

            }
        }
    }
}
