/*
 * Shows the detail of one training plan. Its id comes in through handleObject, initData requests
 * the plan with request id 2, and onHttpCallBack fills a header view and the list. The header's
 * views are looked up in initView so the response can write into them. The plan duration picks
 * which video group is listed, and the count of video resources in that group is shown. Two
 * buttons pass the plan id on to a free-training screen or to the device-adding screen.
 */
package com.health.remode.activity.home;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.remode.base.BaseActivity;
import com.health.remode.http.LogicRequest;
import com.health.remode.item.home.PlanDetialItem;
import com.health.remode.modle.home.PlanDetialModle;
import com.health.remode.play.R;
import com.health.remode.tools.CheckDataTools;
import com.health.remode.view.widget.PlanDetialHeaderView;

import lib.frame.logic.LogicImgShow;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.view.recyclerView.WgList;

public class PlanDetialActivity extends BaseActivity {

    @BindView(R.id.plan_detial_list)
    WgList mList;

    /**
     * Index into the plan's video groups, chosen from planDuration in onHttpCallBack; it stays 0
     * unless a known duration is received.
     */
    int pos = 0;
    /**
     * These views live inside headerView, not the activity layout, and are assigned in initView.
     */
    ImageView mImg;
    TextView mName;
    TextView mLong;
    TextView mTime;
    private PlanDetialHeaderView headerView;
    private final static String TAG = PlanDetialActivity.class.getSimpleName();

    private String planId = "";

    @Override
    public void handleObject(String tag, Object... objs) {
        super.handleObject(tag, objs);
        if (TextUtils.equals(tag, "intent_tag_")) {
            planId = (String) objs[0];
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        rootViewId = R.layout.activity_plan_detial;

    }


    @Override
    public void initView() {
        super.initView();
        headerView = new PlanDetialHeaderView(mContext);
        mImg = (ImageView) headerView.findViewById(R.id.plan_detial_img);
        mName = (TextView) headerView.findViewById(R.id.plan_detial_name);
        mLong = (TextView) headerView.findViewById(R.id.plan_detial_long);
        mTime = (TextView) headerView.findViewById(R.id.plan_detial_time);
    }

    @Override
    public void initData() {
        super.initData();
        // Request id 2 is the one onHttpCallBack handles; planId must already be set by
        // handleObject, otherwise the empty default is sent.
        LogicRequest.planDetial(2, planId, getHttpHelper());
        mList.setRefreshEnable(false);
    }

    @Override
    public <T> void onHttpCallBack(int status, int requestId, String msg, Object tag, HttpResult<T> result) {
        super.onHttpCallBack(status, requestId, msg, tag, result);
        if (requestId == 2) {
            PlanDetialModle mModle = (PlanDetialModle) HttpResult.getResults(result);
            if (mModle != null) {
                LogicImgShow.getInstance(mContext).showImage(mModle.overPic, mImg);
                mName.setText(mModle.planName);
                mLong.setText("训练时长约为" + mModle.planDuration + "分钟");
                // Durations 15, 30, 45 and 60 map to indices 0 to 3; any other value, such as 20,
                // leaves pos unchanged.
                if (TextUtils.equals(mModle.planDuration, "15")) {
                    pos = 0;
                } else if (TextUtils.equals(mModle.planDuration, "30")) {
                    pos = 1;
                } else if (TextUtils.equals(mModle.planDuration, "45")) {
                    pos = 2;
                } else if (TextUtils.equals(mModle.planDuration, "60")) {
                    pos = 3;
                }
                Log.e("tag", " 0000000000planId===========" + planId);
                // The group list must have at least pos+1 entries; for example, a "60" plan reads
                // the fourth group.
                mList.setAdapter(new PlanDetialItem(mContext, mModle.getVideoGroup().get(pos).getVideoGroups(), 0, planId));
                int total = 0;
                // Sums the video resources across every group at pos; for example, groups with 3
                // and 4 resources show 7.
                for (int i = 0; i < mModle.getVideoGroup().get(pos).getVideoGroups().size(); i++) {
                    total += mModle.getVideoGroup().get(pos).getVideoGroups().get(i).getVideoResources().size();
                }
                mTime.setText(total + "组动作");
                mList.addHeader(headerView);
            }
        }
    }

    @OnClick({R.id.plan_detial_free, R.id.plan_detial_play})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.plan_detial_free:
                // Both buttons act only when isFastClick returns true and a plan id exists, and
                // they forward the id under the same intent_tag_ tag that handleObject reads.
                if (CheckDataTools.isFastClick()) {
                    if (!TextUtils.isEmpty(planId)) {
                        goToActivity(VideoFreeActivity.class, "intent_tag_", new Object[]{planId});
                    }
                }
                break;
            case R.id.plan_detial_play:
                if (CheckDataTools.isFastClick()) {
                    if (!TextUtils.isEmpty(planId)) {
                        goToActivity(AddDeviceActivity.class, "intent_tag_", new Object[]{planId});
                    }
                }
                break;
        }
    }
}
