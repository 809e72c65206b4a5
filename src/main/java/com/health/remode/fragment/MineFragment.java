/*
 * Profile screen that loads the user's record, shows their avatar and greeting, and routes menu
 * taps to other screens. initView builds a bottom-sheet dialog around an OnlineView, then calls
 * initData, which sends request code 3. onHttpCallBack stores the returned UserInfoModle in info.
 * The modify and train entries read info and ignore taps while it is still null. Every menu action
 * is gated by CheckDataTools.isFastClick, and the dialog is closed when the view is destroyed.
 */
package com.health.remode.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.health.remode.activity.home.ResultListActivity;
import com.health.remode.activity.mine.AgreementActivity;
import com.health.remode.activity.mine.FeedBackActivity;
import com.health.remode.activity.mine.MineDoctorActivity;
import com.health.remode.activity.mine.MineInfoActivity;
import com.health.remode.activity.mine.TrainInfoActivity;
import com.health.remode.base.BaseFragment;
import com.health.remode.http.LogicRequest;
import com.health.remode.modle.UserInfoModle;
import com.health.remode.play.R;
import com.health.remode.tools.CheckDataTools;
import com.health.remode.tools.Logger;
import com.health.remode.view.widget.OnlineView;

import lib.frame.logic.LogicImgShow;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.view.item.ItemBase;

public class MineFragment extends BaseFragment {
    private final static String TAG = MineFragment.class.getSimpleName();
    @BindView(R.id.mine_name)
    TextView mName;
    @BindView(R.id.mine_img)
    ImageView mImg;
    /**
     * Created in initView, shown from the online menu entry, and closed in onDestroyView.
     */
    private BottomSheetDialog onlineDialog;
    /**
     * Last user record from request code 3. It stays null until a response with results arrives.
     */
    private UserInfoModle info;

    @Override
    protected void setRootView() {
        super.setRootView();
        // Assigned after super.setRootView so any value the base call set is overridden.
        rootViewId = R.layout.fragment_mine;

    }

    @Override
    public void initView() {
        super.initView();

        onlineDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogStyle);
        OnlineView onlineView = new OnlineView(mContext);
        onlineView.setCallBack(new ItemBase.ItemCallback() {
            @Override
            public void callback(int sign, int postion, Object... obj) {
                // Sign 8 opens the dialer and sign 9 closes the sheet; the callback ignores any
                // other sign.
                if (8 == sign) {
                    TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // A device that can place calls opens the dialer; one without telephony shows a
                    // toast.
                    if (tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + "4000000000");
                        intent.setData(data);
                        startActivity(intent);
                    } else {
                        DisplayToast("设备无此功能");
                    }
                } else if (9 == sign) {
                    onlineDialog.dismiss();
                }
            }
        });
        onlineDialog.setContentView(onlineView);
        // initData is called from here, so the user-info request goes out each time the view is
        // set up.
        initData();
    }

    @Override
    protected void initData() {
        Logger.d(TAG, "initData()...........");
        super.initData();
        // Code 3 is the value onHttpCallBack matches to recognise this response.
        LogicRequest.getUserInfo(3, "", getHttpHelper());

    }

    @Override
    public <T> void onHttpCallBack(int status, int requestCode, String message, Object orgObj, HttpResult<T> httpResult) {
        super.onHttpCallBack(status, requestCode, message, orgObj, httpResult);
        Logger.d(TAG, "onHttpCallBack......");
        if (requestCode == 3){
            // If getResults yields null, the check below leaves the avatar and name untouched.
            info = (UserInfoModle) HttpResult.getResults(httpResult);
            if (info !=null){
                LogicImgShow.getInstance(mContext).showRoundImage(info.header,mImg, R.mipmap.main_header);
                // An empty or null name falls back to the default label, e.g. name "" gives
                // 欢迎您，康复患者.
                mName.setText("欢迎您，" + (TextUtils.isEmpty(info.name)? "康复患者" : info.name));
            }
        }
    }

    @Override
    @OnClick({R.id.mine_about, R.id.mine_doctor, R.id.mine_feed_back, R.id.mine_modify, R.id.mine_online, R.id.mine_result
            , R.id.mine_tips, R.id.mine_train})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mine_about:
                // Each case runs its action only when isFastClick returns true; otherwise the tap
                // is dropped.
                if (CheckDataTools.isFastClick()) {
                    // The about entry opens no screen and only shows a toast.
                    DisplayToast("暂未开通");
                }
                return;
            case R.id.mine_doctor:
                if (CheckDataTools.isFastClick()) {
                    goToActivity(MineDoctorActivity.class);
                }
                return;
            case R.id.mine_feed_back:
                if (CheckDataTools.isFastClick()) {
                    goToActivity(FeedBackActivity.class);
                }
                return;
            case R.id.mine_modify:
                if (CheckDataTools.isFastClick()) {
                    // With no loaded record the tap does nothing. Otherwise the whole model is
                    // passed to the edit screen under intent_tag_.
                    if (info != null){
                        goToActivity(MineInfoActivity.class,"intent_tag_",info);
                    }

                }
                return;
            case R.id.mine_online:
                if (CheckDataTools.isFastClick()) {
                    onlineDialog.show();
                }
                return;
            case R.id.mine_result:
                if (CheckDataTools.isFastClick()) {
                    // Only the intent_tag_ key is passed here, with no value object.
                    goToActivity(ResultListActivity.class,"intent_tag_");
                }
                return;
            case R.id.mine_tips:
                if (CheckDataTools.isFastClick()) {
                    goToActivity(AgreementActivity.class);
                }
                return;
            case R.id.mine_train:
                if (CheckDataTools.isFastClick()) {
                    if (info != null){
                        // Only the patientId is passed, not the whole model.
                        goToActivity(TrainInfoActivity.class,"intent_tag_",info.patientId);
                    }
                }
                return;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onlineDialog != null) {
            // The null check covers a view destroyed before initView created the dialog.
            onlineDialog.dismiss();
            onlineDialog.cancel();
        }
    }
}
