/*
 * Second login step: requests a verification code for the phone held in the app's user info and
 * runs a 60-second resend countdown each time a code is sent. It logs in as soon as the code view
 * reports a complete code. A successful login saves the returned token and hospital id to the user
 * info and SpHelper, then opens HomeActivity.
 */
package com.health.remode.activity.login;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.health.remode.activity.home.HomeActivity;
import com.health.remode.base.App;
import com.health.remode.base.BaseActivity;
import com.health.remode.base.Constants;
import com.health.remode.http.LogicRequest;
import com.health.remode.modle.LoginModel;
import com.health.remode.play.R;
import com.health.remode.view.widget.PhoneCodeView;

import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.utils.Log;
import lib.frame.utils.SpHelper;

public class GetCodeActivity extends BaseActivity {
    @BindView(R.id.getcode_tips)
    TextView mTips;

    @BindView(R.id.getcode_time)
    TextView mTime;

    @BindView(R.id.getcode_code)
    PhoneCodeView mCode;

    /**
     * Holds the running resend countdown so a new answer or onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer = null;

    @Override
    public void setRootView() {
        super.setRootView();
        rootViewId = R.layout.activity_getcode;
    }

    @Override
    public void initView() {
        super.initView();

        // The phone comes from the LoginModel that LoginActivity stores as user info before
        // opening this screen.
        mTips.setText(getText(R.string.getcode_tips) + mApp.getUserInfo().phone);
        mCode.setOnInputListener(new PhoneCodeView.OnInputListener() {
            @Override
            public void onInput() {
            }

            // The login sends mCode.getPhoneCode() with request code 3, not the callback's
            // argument.
            @Override
            public void onSucess(String code) {
                // 登录
                LogicRequest.login(3, App.HOSP_ID, mApp.getUserInfo().phone, mCode.getPhoneCode(), getHttpHelper());
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // 获取验证码
        LogicRequest.getCode(1, App.HOSP_ID, mApp.getUserInfo().phone, getHttpHelper());
    }

    @Override
    public <T> void onHttpCallBack(int status, int httpWhat, String msg, Object tag, HttpResult<T> httpResult) {
        super.onHttpCallBack(status, httpWhat, msg, tag, httpResult);
        if (httpWhat == 1) {
            DisplayToast("验证码已发送");
            // 开启倒计时; a countdown from an earlier answer is stopped first.
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {//间隔1000ms
                    // Example at 59 seconds left: msg is "重新发送  59  秒", 11 characters long. The
                    // span runs from 6 to 10, so the digits and the two spaces after them take the
                    // main color, while the leading text and 秒 keep the gray text color.
                    String msg = "重新发送  " + millisUntilFinished / 1000 + "  秒";
                    SpannableString ss = new SpannableString(msg);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 6, msg.length() - 1, 0);

                    // The view is disabled during the countdown so the click handler cannot
                    // resend; onFinish enables it again.
                    mTime.setEnabled(false);
                    mTime.setText(ss);
                    mTime.setTextColor(getResources().getColor(R.color.gray_9999));
                }

                @Override
                public void onFinish() {
                    mTime.setEnabled(true);
                    mTime.setText("重新获取验证码");
                    mTime.setTextColor(getResources().getColor(R.color.main_color));
                }
            };
            countDownTimer.start();// 开始
        } else if (httpWhat == 3) {
            LoginModel results = (LoginModel) HttpResult.getResults(httpResult);
            // The token is taken from the authorization field; host and display name come from App
            // constants.
            results.setToken(results.authorization);
            results.setHost(App.HOST);

            results.name = App.USER_NAME;
            mApp.setUserInfo(results);

            String hospId = results.info.hospId;
            SpHelper.getInstance(mContext).setString(Constants.HOSP_ID, hospId);
            SpHelper.getInstance(mContext).setString("token", results.authorization);

            Log.e("tag", "token===" + mApp.getUserInfo().getToken());
            Log.e("tag", "hospId===" + hospId);

            // With an empty token the screen stays open.
            if (!TextUtils.isEmpty(mApp.getUserInfo().getToken())) {
                goToActivity(HomeActivity.class);
                finish();
            }
        }
    }

    @Override
    @OnClick({R.id.getcode_time})
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.getcode_time) {
            // 获取验证码
            LogicRequest.getCode(1, App.HOSP_ID, mApp.getUserInfo().phone, getHttpHelper());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops the ticks from touching the views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }
}
