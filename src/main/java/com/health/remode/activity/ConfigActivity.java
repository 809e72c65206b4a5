/*
 * Lets the user choose one of two fixed server hosts with a radio group and enter a hospital id,
 * then writes both into the static App.HOSP_ID and App.HOST fields when save is tapped. initData
 * fills the id field from App.HOSP_ID and checks the radio button that matches the host stored in
 * the user info. The change listener set in initView keeps the host field in step with the checked
 * button.
 */
package com.health.remode.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.health.remode.base.App;
import com.health.remode.base.BaseActivity;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.utils.Log;

/**
 * 描述：服务器与医院配置界面
 */

public class ConfigActivity extends BaseActivity {

    @BindView(R.id.config_host)
    RadioGroup mHospHost;

    @BindView(R.id.config_hosp_id)
    EditText mHospId;

    @BindView(R.id.config_host_formal)
    RadioButton mHospFormal;

    @BindView(R.id.config_host_test)
    RadioButton mHospTest;

    /**
     * Holds the chosen host address. While it is empty, save is refused.
     */
    private String host = "";

    @Override
    public void setRootView() {
        super.setRootView();
        this.rootViewId = R.layout.activity_config;
    }

    @Override
    public void initView() {
        super.initView();

        // A checked id other than the two buttons leaves host unchanged.
        mHospHost.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.config_host_test:
                        host = "https://api-staging.example";
                        break;
                    case R.id.config_host_formal:
                        host = "https://api-prod.example";
                        break;
                }

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        mHospId.setText(App.HOSP_ID);

        // Checking a button here fires the listener, which replaces host with that button's fixed
        // address. If the stored host contains neither marker, no button changes state and host
        // keeps the stored value, so save can still proceed with it.
        host = mApp.getUserInfo().getHost();
        mHospTest.setChecked(host.contains("api-staging"));
        mHospFormal.setChecked(host.contains("api-prod"));
    }

    @OnClick({R.id.config_save, R.id.config_layout})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.config_save:

                // Both the id text and host must be non-empty. Otherwise a toast is shown and
                // nothing is written.
                if (TextUtils.isEmpty(mHospId.getText().toString()) || TextUtils.isEmpty(host)) {
                    DisplayToast("配置信息不完整");
                    return;
                }

                App.HOSP_ID = mHospId.getText().toString();
                App.HOST = host;
                Log.e("tag"," mApp.getUserInfo().getHost(host)  ======"+mApp.getUserInfo().getHost());
                break;
            case R.id.config_layout:
                // A tap on the background only dismisses the keyboard.
                HideKeyboard();
                break;
        }
    }
}
