/*
 * First login step: takes a phone number and requires both a check by CheckDataTools.checkPhone
 * and a ticked agreement box. It then makes sure the needed permissions are granted, stores the
 * number in a new LoginModel as the app's user info and opens GetCodeActivity. If permissions are
 * missing, an explanation dialog comes first and the request is made from its confirm button. Four
 * config views form a tap sequence that opens ConfigActivity, and two links open the user
 * agreement and privacy pages in HtmlActivity.
 */
package com.health.remode.activity.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.health.remode.activity.ConfigActivity;
import com.health.remode.activity.mine.HtmlActivity;
import com.health.remode.base.BaseActivity;
import com.health.remode.modle.LoginModel;
import com.health.remode.permission.PermissionListener;
import com.health.remode.permission.PermissionUtils;
import com.health.remode.play.R;
import com.health.remode.tools.CheckDataTools;
import com.health.remode.tools.Logger;
import com.health.remode.view.widget.PrivacyDialog;
import com.health.remode.view.widget.TipsDialog;

import lib.frame.base.BaseFrameDialog;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    @BindView(R.id.login_phone)
    EditText mPhone;

    @BindView(R.id.login_getcode)
    TextView mGetcode;

    @BindView(R.id.login_check)
    CheckBox mCheck;

    /**
     * Flags for the config tap sequence: each is set to 1 by a tap on its view, and all four are
     * reset only when the sequence completes.
     */
    int config_1 = 0;
    int config_2 = 0;
    int config_3 = 0;
    int config_4 = 0;

    private PrivacyDialog privacyDialog;

    @Override
    public void setRootView() {
        super.setRootView();
        rootViewId = R.layout.activity_login;
    }

    @Override
    public void initView() {
        super.initView();
        changeStatusBarTextColor(true);
        setTranslucentStatus();
    }

    @Override
    public void initData() {
        super.initData();
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole field text is checked on each change, so the button is enabled only
                // while the current text passes the check, and dimmed and disabled otherwise.
                if (CheckDataTools.checkPhone(mPhone.getText().toString())) {
                    mGetcode.setBackgroundResource(R.drawable.main_button);
                    mGetcode.setEnabled(true);
                } else {
                    mGetcode.setBackgroundResource(R.drawable.main_button_50);
                    mGetcode.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mPhone.addTextChangedListener(textWatcher);
    }

    @Override
    @OnClick({R.id.login_config_1, R.id.login_config_2, R.id.login_config_3, R.id.login_getcode, R.id.login_user, R.id.login_yinsi, R.id.login_config_4})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Taps on config 1 to 3 may come in any order and any number of times.
            case R.id.login_config_1:
                config_1 = 1;
                break;
            case R.id.login_config_2:
                config_2 = 1;
                break;
            case R.id.login_config_3:
                config_3 = 1;
                break;
            case R.id.login_config_4:
                config_4 = 1;
                // Config 4 opens ConfigActivity only once 1, 2 and 3 have all been tapped;
                // otherwise its flag is set but not tested, so it can simply be tapped again
                // later. Example: 1, 3, 4 does nothing; then 2, 4 opens the screen and clears all
                // four flags.
                if (config_1 != 0 && config_2 != 0 && config_3 != 0) {
                    config_1 = 0;
                    config_2 = 0;
                    config_3 = 0;
                    config_4 = 0;
                    goToActivity(ConfigActivity.class);
                }
                break;
            case R.id.login_getcode:
                // Without the agreement ticked, a toast is shown, the keyboard is hidden and
                // nothing else happens.
                if (!mCheck.isChecked()) {
                    DisplayToast("请阅读并同意《用户协议》和《隐私政策》");
                    HideKeyboard();
                    return;
                }
                showPermissionTips();
                break;
            case R.id.login_user:
                // The page address is passed as the single datum under the intent_tag_ key; the
                // privacy link below works the same way.
                goToActivity(HtmlActivity.class, "intent_tag_", new Object[]{"https://www.rehab-service.example/patient.html"});
                break;
            case R.id.login_yinsi:
                goToActivity(HtmlActivity.class, "intent_tag_", new Object[]{"https://www.rehab-service.example/patientPrivacy.html"});
                break;
        }
    }

    /**
     * Goes on to GetCodeActivity directly when all four checked permissions are held; otherwise it
     * explains and requests them first.
     */
    private void showPermissionTips() {

        if (ActivityCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            // The number is checked again here, so invalid text stops with a toast before any user
            // info is written.
            if (!CheckDataTools.checkPhone(mPhone.getText().toString())) {
                DisplayToast("输入正确的手机号");
                return;
            }
            Logger.d(TAG, "permissionGranted....");
            LoginModel loginModel = new LoginModel();
            loginModel.phone = mPhone.getText().toString();
            // GetCodeActivity reads the phone from this user info.
            mApp.setUserInfo(loginModel);
            goToActivity(GetCodeActivity.class);
        } else {
            TipsDialog tipsDialog = new TipsDialog(LoginActivity.this);
            tipsDialog.setMsg("为了更好的为您提供服务，用于存储训练数据、记录，连接传感器，读取设备硬件信息，判断账户与设备的关联关系，智能康复监测系统需要申请您的相关权限");
            // Touching outside does not close it, so the user has to answer through its buttons.
            tipsDialog.setCanceledOnTouchOutside(false);
            tipsDialog.setCallback(new BaseFrameDialog.DlgCallback() {
                @Override
                public void callback(int what, Object... datas) {
                    // Code 6 starts the request and closes the explanation; other codes do nothing
                    // here.
                    if (what == 6) {
                        // The request asks for six permissions: the four checked above plus
                        // BLUETOOTH and BLUETOOTH_ADMIN.
                        PermissionUtils.dealPermission(LoginActivity.this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permission) {
                                // Same steps as the path taken when the permissions are already
                                // held.
                                if (!CheckDataTools.checkPhone(mPhone.getText().toString())) {
                                    DisplayToast("输入正确的手机号");
                                    return;
                                }
                                Logger.d(TAG, "permissionGranted....");
                                LoginModel loginModel = new LoginModel();
                                loginModel.phone = mPhone.getText().toString();
                                mApp.setUserInfo(loginModel);
                                goToActivity(GetCodeActivity.class);
                            }

                            // A refusal does nothing, leaving the user on this screen.
                            @Override
                            public void permissionDenied(@NonNull String[] permission) {

                            }
                        }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE);
                        tipsDialog.dismiss();
                    }
                }
            });
            tipsDialog.show();
        }
    }

}
