/*
 * Home plan screen that fetches the current training plan, with request code 1, on every resume
 * and on pull-to-refresh. initView adds a HomePlanDataView into the plank_data frame, looks up
 * that card's child views, and prepares an empty view and a next-plan view to swap in.
 * onHttpCallBack fills the card with the morning and afternoon entries, progress and totals. It
 * uses modle.status to choose which of the three views sits at index 0 of the frame, then stores
 * planId. Tapping the morning or afternoon image saves am or pm under day_part_sp and opens the
 * plan detail for planId.
 */
package com.health.remode.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.health.remode.activity.home.PlanDetialActivity;
import com.health.remode.activity.home.ResultListActivity;
import com.health.remode.base.BaseFragment;
import com.health.remode.http.LogicRequest;
import com.health.remode.modle.home.HomePlanModle;
import com.health.remode.play.R;
import com.health.remode.tools.CheckDataTools;
import com.health.remode.view.widget.HomeNextPlanView;
import com.health.remode.view.widget.HomePlanDataView;
import com.health.remode.view.widget.HomePlanEmptyView;

import lib.frame.adapter.WgAdapter;
import lib.frame.logic.LogicImgShow;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.utils.SpHelper;
import lib.frame.view.item.ItemBase;
import lib.frame.view.recyclerView.WgList;

public class PlanFragment extends BaseFragment {


    /**
     * Frame whose child at index 0 is swapped between the data, empty and next-plan views.
     */
    @BindView(R.id.plank_data)
    FrameLayout mDataView;
    HomeNextPlanView nextPlanView;
    @BindView(R.id.plan_refrash)
    WgList mRefrash;
    @BindView(R.id.plan_score)
    TextView mSore;
    /**
     * This and the unannotated views below live inside dataView rather than the fragment layout,
     * so initView looks them up by hand.
     */
    TextView mSize;
    @BindView(R.id.plan_totay)
    TextView mToday;
    @BindView(R.id.plan_day)
    TextView mDay;
    HomePlanEmptyView emptyView;
    HomePlanDataView dataView;
    TextView mNew;
    ImageView mAmImg;
    TextView mAmName;
    TextView mAmTime;
    TextView mPmName;
    TextView mPmTime;
    ImageView mPmImg;
    ImageView mAmDone;
    ImageView mPmDone;
    ProgressBar mProgress;
    /**
     * Set from the newest response with results. While it is empty, both image taps do nothing.
     */
    private String planId;

    @Override
    protected void setRootView() {
        super.setRootView();
        rootViewId = R.layout.fragment_plan;
    }

    @Override
    public void initView() {
        super.initView();
        dataView = new HomePlanDataView(mContext);
        mSize = dataView.findViewById(R.id.plan_size);
        mAmImg = dataView.findViewById(R.id.plan_morning_img);
        mAmName = dataView.findViewById(R.id.plan_morning_name);
        mAmTime = dataView.findViewById(R.id.plan_morning_time);
        mPmName = dataView.findViewById(R.id.plan_afternoon_name);
        mPmTime = dataView.findViewById(R.id.plan_afternoon_time);
        mPmImg = dataView.findViewById(R.id.plan_afternoon_img);
        mAmDone = dataView.findViewById(R.id.plan_morning_done);
        mPmDone = dataView.findViewById(R.id.plan_afternoon_done);
        mProgress = dataView.findViewById(R.id.plan_progress);
        mNew = dataView.findViewById(R.id.plan_day);
        // The images sit in dataView, so their clicks are wired by hand to this fragment's
        // onClick.
        dataView.findViewById(R.id.plan_morning_img).setOnClickListener(this);
        dataView.findViewById(R.id.plan_afternoon_img).setOnClickListener(this);
        // This makes dataView the frame's first child, which onHttpCallBack relies on when it
        // removes index 0.
        mDataView.addView(dataView);
        emptyView = new HomePlanEmptyView(mContext);
        nextPlanView = new HomeNextPlanView(mContext);
        mRefrash.setAdapter(new WgAdapter(mContext) {
            @Override
            protected ItemBase createItem(Context mContext) {
                return null;
            }
        });
        // A refresh re-sends request code 1 and hides the spinner at once instead of waiting for
        // the response.
        mRefrash.setRefresh(() -> {
            LogicRequest.getHomePlan(1,getHttpHelper());
            mRefrash.setRefreshing(false);
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, including a return from a screen opened here.
        LogicRequest.getHomePlan(1,getHttpHelper());
    }

    @Override
    protected void initData() {
        super.initData();

    }


    @Override
    public <T> void onHttpCallBack(int status, int requestCode, String message, Object orgObj, HttpResult<T> httpResult) {
        super.onHttpCallBack(status, requestCode, message, orgObj, httpResult);
        if (requestCode == 1) {
            // A null result leaves every view as it was.
            HomePlanModle modle = (HomePlanModle) HttpResult.getResults(httpResult);
            if (modle != null) {
                //名称
                LogicImgShow.getInstance(mContext).showRoundCornerImage(modle.overPic, 20,mAmImg);
                LogicImgShow.getInstance(mContext).showRoundCornerImage(modle.overPic, 20,mPmImg);
                mAmName.setText(modle.planName);
                mPmName.setText(modle.planName);
                mAmTime.setText("训练时长约为" + modle.planDuration + "分钟");
                mPmTime.setText("训练时长约为" + modle.planDuration + "分钟");
                //进度
                mProgress.setMax(modle.getCycleDays());
                mProgress.setProgress(modle.getTrainDays());
                //数据
                mAmDone.setVisibility(modle.amType == 1 ? View.VISIBLE : View.GONE);
                mPmDone.setVisibility(modle.pmType == 1 ? View.VISIBLE : View.GONE);
                // Status 2 swaps child 0 for the empty view and status 1 for the next-plan view;
                // any other status puts the data card back.
                if (modle.status == 2) {
                    mDataView.removeViewAt(0);
                    mDataView.addView(emptyView);
                } else if (modle.status == 1) {
                    //下一个
                    mDataView.removeViewAt(0);
                    mDataView.addView(nextPlanView);
                } else if (mDataView.getChildAt(0) != dataView) {
                    mDataView.removeViewAt(0);
                    mDataView.addView(dataView);
                }
                SpannableString spannableString = new SpannableString(modle.trainDays + "/" + modle.cycleDays + "天");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
                // The colour covers the trained count plus the slash. E.g. trainDays 5 and
                // cycleDays 30 give "5/30天", and the span runs from 0 to 2, colouring "5/".
                spannableString.setSpan(colorSpan, 0, (modle.trainDays + "").length() + 1, 0);
                mSize.setText(spannableString);
                SpannableString today = new SpannableString(modle.todayCount + " 分钟");
                SpannableString day = new SpannableString(modle.totalCount + " 天");
                SpannableString score = new SpannableString(modle.score + " 分");
                RelativeSizeSpan sizeSpan1 = new RelativeSizeSpan(1.5f);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                // Each number is enlarged 1.5x and made bold up to its own length, leaving the
                // unit plain. E.g. todayCount "12" spans 0 to 2 of "12 分钟".
                today.setSpan(sizeSpan1, 0, modle.todayCount.length(), 0);
                day.setSpan(sizeSpan1, 0, modle.totalCount.length(), 0);
                score.setSpan(sizeSpan1, 0, modle.score.length(), 0);
                today.setSpan(styleSpan, 0, (modle.todayCount + "").length(), 0);
                day.setSpan(styleSpan, 0, modle.totalCount.length(), 0);
                score.setSpan(styleSpan, 0, modle.score.length(), 0);
                mToday.setText(today);
                mDay.setText(day);
                mSore.setText(score);
                // Stored last, so the image taps use the plan from the newest response.
                planId = modle.planId;
            }
        }

    }

    @Override
    @OnClick({R.id.plan_result, R.id.plan_morning_img, R.id.plan_afternoon_img})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.plan_morning_img:
                if (CheckDataTools.isFastClick()) {
                    if (!TextUtils.isEmpty(planId)){
                        // The half of the day goes to shared preferences; this call passes only
                        // planId.
                        SpHelper.getInstance(mContext).setString("day_part_sp","am");
                        goToActivity(PlanDetialActivity.class,"intent_tag_",planId);
                    }
                }
                return;
            case R.id.plan_afternoon_img:
                if (CheckDataTools.isFastClick()) {
                    if (!TextUtils.isEmpty(planId)){
                        SpHelper.getInstance(mContext).setString("day_part_sp","pm");
                        goToActivity(PlanDetialActivity.class,"intent_tag_",planId);
                    }
                }
                return;
            case R.id.plan_result:
                if (CheckDataTools.isFastClick()) {
                    // Unlike the profile screen's result entry, this opens the list with no
                    // intent_tag_ extra.
                    goToActivity(ResultListActivity.class);
                }
                return;
        }
    }
}
