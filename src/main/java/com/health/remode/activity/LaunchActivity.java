/*
 * Splash screen that waits three seconds and then requires the privacy dialog to have been
 * accepted. Only after that does it initialize the SDK and route to login or home, depending on
 * whether a token is stored. On the first run the routing happens inside the dialog's agree
 * callback; on later runs the same steps run directly. Both paths finish the splash, and every
 * resume forces portrait orientation.
 */
package com.health.remode.activity;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import com.health.remode.activity.home.HomeActivity;
import com.health.remode.activity.login.LoginActivity;
import com.health.remode.base.BaseActivity;
import com.health.remode.play.R;
import com.health.remode.view.widget.OnAgreeCallback;
import com.health.remode.view.widget.PrivacyDialog;

import lib.frame.module.ui.BindView;
import lib.frame.utils.SpHelper;

/**
 * 描述：新应用开启界面
 */

public class LaunchActivity extends BaseActivity {


    @BindView(R.id.launch_img)
    ImageView imageView;


    private PrivacyDialog privacyDialog;

    @Override
    public void setRootView() {
        hideStatusBar(true);
        super.setRootView();
        this.rootViewId = R.layout.activity_launch;
    }

    @Override
    public void initView() {
        super.initView();
        setTranslucentStatus();
    }

    @Override
    public void initData() {
        super.initData();

        // All routing runs inside this runnable on the base class handler, so nothing navigates
        // before 3000 ms have passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Despite the key's name, true here means the privacy dialog was already accepted;
                // the default false shows the dialog.
                boolean agreed = SpHelper.getInstance(mContext).getBoolean("is_first", false);
                if (!agreed) {
                    privacyDialog = new PrivacyDialog(mContext);
                    // The flag is saved before initSdk runs, so the SDK is only initialized once
                    // agreement is recorded. Without a tap on agree, this path neither routes nor
                    // finishes.
                    privacyDialog.setAgreeCallback(new OnAgreeCallback() {
                        @Override
                        public void onAgree() {
                            SpHelper.getInstance(mContext).setBoolean("is_first", true);
                            mApp.initSdk();
                            privacyDialog.dismiss();
                            // A null or empty token leads to LoginActivity. Any other token goes
                            // to HomeActivity, and the token is not validated here.
                            if (TextUtils.isEmpty(mApp.getUserInfo().getToken())) {
                                goToActivity(LoginActivity.class);
                            } else {
                                goToActivity(HomeActivity.class);
                            }
                            // Finishing keeps the splash out of the back stack, so back does not
                            // return to it.
                            finish();
                        }
                    });
                    privacyDialog.show();
                }else{
                    mApp.initSdk();
                    if (TextUtils.isEmpty(mApp.getUserInfo().getToken())) {
                        goToActivity(LoginActivity.class);
                    } else {
                        goToActivity(HomeActivity.class);
                    }
                    finish();
                }
            }
        }, 3000);
    }


    @Override
    public void onResume() {
        // Portrait is requested only when the current request differs, which avoids setting the
        // same orientation again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
}
