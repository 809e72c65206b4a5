/*
 * Shows one assessment report. handleObject stores the record id passed under "intent_tag_", and
 * initData sends request 22 only when that id was set beforehand, then prepares two lists laid out
 * in pairs. onHttpCallBack fills the score ring, the patient and exam labels, the per-joint labels
 * and the five level rows from the ResultInfoModle reply. The angle list's height is set by hand
 * in posted runnables, once after data arrives and again each time the expand button flips
 * openState.
 */
package com.health.remode.activity.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.health.remode.base.BaseActivity;
import com.health.remode.http.LogicRequest;
import com.health.remode.item.home.AngleListItem;
import com.health.remode.item.home.LevelListItem;
import com.health.remode.modle.home.LevelData;
import com.health.remode.modle.home.ResultInfoModle;
import com.health.remode.play.R;
import com.health.remode.tools.HealthTools;
import com.health.remode.view.widget.CirclePgBar;

import java.util.ArrayList;
import java.util.List;

import lib.frame.adapter.WgAdapter;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.view.item.ItemBase;
import lib.frame.view.recyclerView.WgList;

public class ResultActivity extends BaseActivity {
    @BindView(R.id.result_open)
    TextView mOpen;
    @BindView(R.id.result_score)
    CirclePgBar mPartPg;
    @BindView(R.id.result_score_num)
    TextView mScoreNum;


    @BindView(R.id.result_name)
    TextView mName;
    @BindView(R.id.result_sex)
    TextView mSex;
    @BindView(R.id.result_phone)
    TextView mPhone;
    @BindView(R.id.result_age)
    TextView mAge;
    @BindView(R.id.result_brith)
    TextView mBrith;
    @BindView(R.id.result_weight)
    TextView mWeight;
    @BindView(R.id.result_height)
    TextView mHeight;

    @BindView(R.id.result_pos)
    TextView mPos;
    @BindView(R.id.result_doc)
    TextView mDoc;
    @BindView(R.id.result_sub)
    TextView mSub;
    @BindView(R.id.result_date)
    TextView mDate;
    @BindView(R.id.result_num)
    TextView mNum;
    @BindView(R.id.result_device)
    TextView mDevice;


    @BindView(R.id.result_all)
    TextView mAll;
    @BindView(R.id.result_bad)
    TextView mBad;
    @BindView(R.id.result_soft)
    TextView mSoft;

    @BindView(R.id.result_tips_4)
    TextView mTip_4;
    @BindView(R.id.result_tips_3)
    TextView mTip_3;
    @BindView(R.id.result_tips_2)
    TextView mTip_2;
    @BindView(R.id.result_tips)
    TextView mTip_1;

    @BindView(R.id.result_shoulder_l)
    TextView mShoulder_L;
    @BindView(R.id.result_elbow_l)
    TextView mElbow_L;
    @BindView(R.id.result_forearm_l)
    TextView mForearm_L;
    @BindView(R.id.result_hand_l)
    TextView mHand_L;
    @BindView(R.id.result_hip_l)
    TextView mHip_L;
    @BindView(R.id.result_knee_l)
    TextView mKnee_L;
    @BindView(R.id.result_ankle_l)
    TextView mAnkle_L;
    @BindView(R.id.result_ill_l)
    TextView mIll_L;
    @BindView(R.id.result_shape_l)
    TextView mShape_L;

    @BindView(R.id.result_shoulder_r)
    TextView mShoulder_R;
    @BindView(R.id.result_elbow_r)
    TextView mElbow_R;
    @BindView(R.id.result_forearm_r)
    TextView mForearm_R;
    @BindView(R.id.result_hand_r)
    TextView mHand_R;
    @BindView(R.id.result_hip_r)
    TextView mHip_R;
    @BindView(R.id.result_knee_r)
    TextView mKnee_R;
    @BindView(R.id.result_ankle_r)
    TextView mAnkle_R;
    @BindView(R.id.result_ill_r)
    TextView mIll_R;
    @BindView(R.id.result_shape_r)
    TextView mShape_R;

    @BindView(R.id.angle_list)
    WgList angleList;
    @BindView(R.id.leaver_list)
    WgList leaverList;
    @BindView(R.id.result_body_left)
    ConstraintLayout mBody_L;
    @BindView(R.id.result_body_right)
    ConstraintLayout mBody_R;


    /**
     * Starts empty, so initData skips the report request when no id was handed in.
     */
    private String recordId = "";

    @Override
    public void handleObject(String tagString, Object... objects) {
        super.handleObject(tagString, objects);
        // Only the "intent_tag_" tag carries the id, and objects[0] is cast to String, so callers
        // must pass the record id as the first extra.
        if (TextUtils.equals(tagString, "intent_tag_")) {
            recordId = (String) objects[0];
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        // Set after super.setRootView so this layout is the one the base class inflates.
        rootViewId = R.layout.activity_result;
    }

    @Override
    public void initView() {
        super.initView();

        findViewById(R.id.result_line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.result_line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The ring uses main_back as its track and main_color as progress, and setMax(100) makes
        // the score a percentage: a score of 75 fills three quarters of the ring.
        mPartPg.setCricleColor(getResources().getColor(R.color.main_back));
        mPartPg.setCricleProgressColor(getResources().getColor(R.color.main_color));
        mPartPg.setRoundWidth(40);
        mPartPg.setMax(100);
    }

    @Override
    public void initData() {
        super.initData();
        // Without an id no request goes out, and the page keeps its empty labels while the lists
        // below are still set up.
        if (!TextUtils.isEmpty(recordId)) {
            // Request code 22 must match the requestCode checked in onHttpCallBack, or the reply is
            // ignored.
            LogicRequest.resultInfo(22, recordId, getHttpHelper());
        }
        angleList.setVerticalScrollEnable(false);
        // Both lists get the same initList argument, and the height math in the callback and in
        // onClick treats the angle items as rows of two, 540 px per row.
        angleList.initList(2);
        angleList.setAdapter(new WgAdapter(mContext) {
            @Override
            protected ItemBase createItem(Context context) {
                return new AngleListItem(context);
            }
        });
        leaverList.initList(2);
        leaverList.setAdapter(new WgAdapter(mContext) {
            @Override
            protected ItemBase createItem(Context context) {
                return new LevelListItem(context);
            }
        });
        // Pull-to-refresh is off for both lists because their data comes only from the single
        // report reply, not from a paged load listener.
        leaverList.setRefreshEnable(false);
        angleList.setRefreshEnable(false);
    }

    @Override
    public <T> void onHttpCallBack(int status, int requestCode, String msg, Object tag, final HttpResult<T> result) {
        super.onHttpCallBack(status, requestCode, msg, tag, result);
        // Replies with other request codes are left to the base class.
        if (requestCode == 22) {
            final ResultInfoModle resultInfo = (ResultInfoModle) HttpResult.getResults(result);
            // A missing report shows a toast and leaves every view as it was, so the lists stay
            // empty.
            if (resultInfo == null) {
                DisplayToast("暂无报告");
                return;
            }
            // The expand button appears only when there are more than six angle entries; with six
            // or fewer the collapsed height already fits them all.
            if (resultInfo.angle.size() > 6) {
                mOpen.setVisibility(View.VISIBLE);
            } else {
                mOpen.setVisibility(View.GONE);
            }
            angleList.handleData(resultInfo.angle);
            // Posted so it runs on the UI thread after this callback returns, when getList() holds
            // the entries just passed to handleData. With no items the list collapses to 0. With
            // five or more reply entries it is capped at 1620, three rows. Otherwise the item
            // count is rounded up to whole rows: 3 items give (3+1)/2*540 = 1080, and 4 items give
            // 4/2*540 = 1080.
            angleList.post(new Runnable() {
                @Override
                public void run() {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) angleList.getLayoutParams();
                    if (angleList.getList().size() == 0) {
                        layoutParams.height = 0;
                    } else if (resultInfo.angle.size() >= 5) {
                        layoutParams.height = 1620;
                    } else {
                        if (angleList.getList().size() % 2 == 0) {
                            layoutParams.height = angleList.getList().size() / 2 * 540;
                        } else {
                            layoutParams.height = (angleList.getList().size() + 1) / 2 * 540;
                        }
                    }
                    angleList.setLayoutParams(layoutParams);
                }
            });
            // The ring and the number beside it show the same score value.
            mPartPg.setProgress(resultInfo.score);
            mScoreNum.setText(resultInfo.score + "");

            mName.setText(resultInfo.name);
            // The sex text comes from HealthTools.getSex, and the test count is appended to the
            // same label.
            mSex.setText("| " + HealthTools.getSex(resultInfo.sex) + " (第" + resultInfo.count + "次检测)");
            mPhone.setText(resultInfo.mobile);
            mAge.setText("年龄： " + resultInfo.age);
            mBrith.setText("出生日期： " + resultInfo.birth);
            mWeight.setText("体重： " + resultInfo.weight + "KG");
            mHeight.setText("身高： " + resultInfo.height + "CM");

            mPos.setText("科别：  " + resultInfo.dept);
            mDoc.setText("申请医生：  " + resultInfo.doctor);
            mSub.setText("检查项目：  " + resultInfo.project);
            mDate.setText("检查日期：  " + resultInfo.date);
            mNum.setText("检查号：  " + resultInfo.recordId);
            mDevice.setText("检查设备：  " + resultInfo.device);

            // Shows body_all reduced by two, so a reply of 12 displays "10".
            mAll.setText((resultInfo.body_all - 2) + "");
            mBad.setText(resultInfo.body_err);
            mSoft.setText(resultInfo.body_abnormal);

            mTip_4.setText(resultInfo.advise);
            mTip_3.setText(resultInfo.tip);
            mTip_2.setText(resultInfo.analysis);
            mTip_1.setText(resultInfo.performance);

            // Each body entry is matched on its type code. Type 11 picks which body diagram is
            // visible: a desc containing 左 shows the left layout, one containing 右 shows the right
            // layout, and any other desc leaves visibility unchanged. Types 1 to 8 and 10 write
            // the same desc and colour to both the left and right label of one joint, so whichever
            // diagram is shown is filled. Other types are ignored, and a repeated type overwrites
            // the earlier entry.
            for (int i = 0; i < resultInfo.body.size(); i++) {
                if (resultInfo.body.get(i).type == 11) {
                    if (resultInfo.body.get(i).desc.contains("左")) {
                        mBody_L.setVisibility(View.VISIBLE);
                        mBody_R.setVisibility(View.GONE);
                    } else if (resultInfo.body.get(i).desc.contains("右")) {
                        mBody_L.setVisibility(View.GONE);
                        mBody_R.setVisibility(View.VISIBLE);
                    }
                }
                if (resultInfo.body.get(i).type == 2) {
                    mShoulder_L.setText(resultInfo.body.get(i).desc);
                    setColor(mShoulder_L, resultInfo.body.get(i).color);
                    mShoulder_R.setText(resultInfo.body.get(i).desc);
                    setColor(mShoulder_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 3) {
                    mElbow_L.setText(resultInfo.body.get(i).desc);
                    setColor(mElbow_L, resultInfo.body.get(i).color);
                    mElbow_R.setText(resultInfo.body.get(i).desc);
                    setColor(mElbow_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 4) {
                    mForearm_L.setText(resultInfo.body.get(i).desc);
                    setColor(mForearm_L, resultInfo.body.get(i).color);
                    mForearm_R.setText(resultInfo.body.get(i).desc);
                    setColor(mForearm_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 5) {
                    mHand_L.setText(resultInfo.body.get(i).desc);
                    setColor(mHand_L, resultInfo.body.get(i).color);
                    mHand_R.setText(resultInfo.body.get(i).desc);
                    setColor(mHand_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 6) {
                    mHip_L.setText(resultInfo.body.get(i).desc);
                    setColor(mHip_L, resultInfo.body.get(i).color);
                    mHip_R.setText(resultInfo.body.get(i).desc);
                    setColor(mHip_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 7) {
                    mKnee_L.setText(resultInfo.body.get(i).desc);
                    setColor(mKnee_L, resultInfo.body.get(i).color);
                    mKnee_R.setText(resultInfo.body.get(i).desc);
                    setColor(mKnee_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 8) {
                    mAnkle_L.setText(resultInfo.body.get(i).desc);
                    setColor(mAnkle_L, resultInfo.body.get(i).color);
                    mAnkle_R.setText(resultInfo.body.get(i).desc);
                    setColor(mAnkle_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 1) {
                    mIll_L.setText(resultInfo.body.get(i).desc);
                    setColor(mIll_L, resultInfo.body.get(i).color);
                    mIll_R.setText(resultInfo.body.get(i).desc);
                    setColor(mIll_R, resultInfo.body.get(i).color);
                }
                if (resultInfo.body.get(i).type == 10) {
                    mShape_L.setText(resultInfo.body.get(i).desc);
                    setColor(mShape_L, resultInfo.body.get(i).color);
                    mShape_R.setText(resultInfo.body.get(i).desc);
                    setColor(mShape_R, resultInfo.body.get(i).color);
                }
            }

            // The three arrays are paired by index into five LevelData rows, so they must keep the
            // same length and order: row 0 takes the first name, result_up and resultInfo.upper.
            List<LevelData> list = new ArrayList<>();
            String[] name = {"上肢", "下肢", "手部", "坐位平衡", "站位平衡"};
            String[] datum = {resultInfo.upper, resultInfo.lower, resultInfo.hand, resultInfo.sitting, resultInfo.station};
            int[] icon = {R.mipmap.result_up, R.mipmap.result_low, R.mipmap.result_hand, R.mipmap.result_site, R.mipmap.result_station};
            for (int i = 0; i < name.length; i++) {
                LevelData data = new LevelData();
                data.name = name[i];
                data.icon = icon[i];
                data.level = datum[i];
                list.add(data);
            }
            leaverList.handleData(list);
        }
    }

    /**
     * 设置标记颜色
     */
    private void setColor(TextView textView, int color) {
        // Codes 1, 2 and 3 map to main_red, main_orgle and main_color. Any other code leaves the
        // label's current text colour.
        if (color == 1) {
            textView.setTextColor(getResources().getColor(R.color.main_red));
        } else if (color == 2) {
            textView.setTextColor(getResources().getColor(R.color.main_orgle));
        } else if (color == 3) {
            textView.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    /**
     * 0 means the angle list is collapsed and the next tap expands it; 1 means expanded. It starts
     * at 0 for each new activity.
     */
    int openState = 0;

    @OnClick({R.id.result_open})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.result_open:
                // Expanding sizes the list to all its items rounded up to whole rows: 7 items give
                // (7+1)/2*540 = 2160. Posting waits until the current layout pass has finished.
                if (openState == 0) {
                    openState = 1;
                    mOpen.setText("收起");
                    angleList.post(new Runnable() {
                        @Override
                        public void run() {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) angleList.getLayoutParams();
                            if (angleList.getList().size() == 0) {
                                layoutParams.height = 0;
                            } else {
                                if (angleList.getList().size() % 2 == 0) {
                                    layoutParams.height = angleList.getList().size() / 2 * 540;
                                } else {
                                    layoutParams.height = (angleList.getList().size() + 1) / 2 * 540;
                                }
                            }
                            angleList.setLayoutParams(layoutParams);
                        }
                    });
                } else {
                    // Collapsing returns to the fixed 1620 px, three rows, which matches the cap
                    // applied when the data first arrives.
                    openState = 0;
                    mOpen.setText("展开");
                    angleList.post(new Runnable() {
                        @Override
                        public void run() {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) angleList.getLayoutParams();
                            layoutParams.height = 1620;
                            angleList.setLayoutParams(layoutParams);
                        }
                    });
                }
                break;
        }
    }
}
