/*
 * Shows a screen of three agreement links. Each click opens HtmlActivity with a URL passed under
 * the "intent_tag_" tag, and HtmlActivity reads that URL back in handleObject before loading it.
 */
package com.health.remode.activity.mine;

import android.view.View;

import com.health.remode.base.App;
import com.health.remode.base.BaseActivity;
import com.health.remode.play.R;

import lib.frame.module.ui.OnClick;

/**
 * 协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    public void setRootView() {
        super.setRootView();

        rootViewId = R.layout.activity_agreement;
    }

    @OnClick({R.id.agreement_yinsi, R.id.agreement_user, R.id.agreement_pay})
    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The three ids here match the ones listed in @OnClick, and any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.agreement_pay:
                // The server's own page, on the host the app talks to.
                goToActivity(HtmlActivity.class, "intent_tag_", App.HOST + "/agreement/pay");

                break;
            case R.id.agreement_user:
                goToActivity(HtmlActivity.class, "intent_tag_", "https://app.example/patient.html");

                break;
            case R.id.agreement_yinsi:
                goToActivity(HtmlActivity.class, "intent_tag_", "https://app.example/patientPrivacy.html");

                break;
        }
    }


}
