/*
 * Binds a sensor group and an insole for a plan. On start it fetches the last binding (request 66)
 * and pre-fills the device, insole, size and side from it. It then loads the device list (55) and
 * the insole list (77), filtered by side and size. Picking from either drop-down list, or changing
 * size or side, updates the shared fields: codes, MAC addresses, side and footSize. Save stays
 * enabled only while device text, insole text, side and size are all set. Save sends request 88,
 * and its reply publishes the collected MACs through App.DEVICE_LIST and App.DEVICE_HIP_MAC,
 * stores side and size in preferences, and opens ScanActivity with the plan id. Each request code
 * selects its branch in onHttpCallBack.
 */
package com.health.remode.activity.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.health.remode.base.App;
import com.health.remode.base.BaseActivity;
import com.health.remode.base.Constants;
import com.health.remode.http.LogicRequest;
import com.health.remode.ict.ScanActivity;
import com.health.remode.item.home.AddDeviceItem;
import com.health.remode.modle.home.AddDeviceModle;
import com.health.remode.play.R;
import com.health.remode.tools.CheckDataTools;

import java.util.ArrayList;
import java.util.List;

import lib.frame.adapter.WgAdapter;
import lib.frame.module.http.HttpResult;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.utils.Log;
import lib.frame.utils.SpHelper;
import lib.frame.utils.SystemTool;
import lib.frame.view.item.ItemBase;
import lib.frame.view.recyclerView.WgList;

/**
 * 描述：绑定新设备
 */
public class AddDeviceActivity extends BaseActivity {

    @BindView(R.id.add_info_device)
    TextView mDivice;

    @BindView(R.id.add_info_device_list)
    WgList mDiviceList;

    @BindView(R.id.add_info_foot)
    TextView mFoot;

    @BindView(R.id.add_info_foot_list)
    WgList mFootList;

    @BindView(R.id.add_info_foot_type)
    RadioGroup mFootType;

    @BindView(R.id.add_info_foot_37)
    RadioButton mFoot_37;

    @BindView(R.id.add_info_foot_35)
    RadioButton mFoot_35;

    @BindView(R.id.add_info_foot_39)
    RadioButton mFoot_39;

    @BindView(R.id.add_info_foot_41)
    RadioButton mFoot_41;

    @BindView(R.id.add_info_foot_43)
    RadioButton mFoot_43;

    @BindView(R.id.add_info_side)
    RadioGroup mSide;

    @BindView(R.id.add_info_side_left)
    RadioButton mSideLefe;

    @BindView(R.id.add_info_side_right)
    RadioButton mSideRight;

    @BindView(R.id.add_info_save)
    TextView mSave;

    /**
     * Both follow the current radio choices. Both filter the insole list query, and side is also
     * sent with the save.
     */
    private String side = "";
    private String footSize = "";
    /**
     * deviceCode and footCode are sent with the save request. footMac is appended last to
     * App.DEVICE_LIST when the save succeeds.
     */
    private String deviceCode = "";
    private String footCode = "";
    private String footMac = "";
    /**
     * Set only by the 66 reply. Save does nothing while it is empty, so binding waits for that
     * reply.
     */
    private String lastDeviceId = "";
    /**
     * These copies are taken from the 66 reply, separately from the fields the user can change.
     */
    private String lastfootSize = "";
    private String lastdeviceCode = "";
    private String lastfootCode = "";
    private String lastside = "";
    /**
     * MAC addresses of the chosen sensor group. The list is rebuilt by the 66 reply and by a
     * device pick.
     */
    private List<String> lastDevice = new ArrayList<>();
    private String hipMac = "";
    /**
     * Filled from the intent extra in handleObject and forwarded unchanged to ScanActivity.
     */
    private String planId="";

    @Override
    public void handleObject(String tag, Object... objects) {
        super.handleObject(tag, objects);
        // The first object under this tag is cast to String. The same tag carries it on to
        // ScanActivity.
        if (TextUtils.equals(tag, "intent_tag_")) {
            planId = (String) objects[0];
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        this.rootViewId = R.layout.activity_add_device;
    }

    @Override
    public void initView() {
        super.initView();
        setStatuBarColor(getResources().getColor(R.color.main_color_light));
        changeStatusBarTextColor(false);

        // Watches both labels because the 66 reply and the adapter picks change them with setText,
        // and each change must recheck the save button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Save turns on only when device name, insole name, side and size are all
                // non-empty.
                if (!TextUtils.isEmpty(mDivice.getText()) && !TextUtils.isEmpty(mFoot.getText()) && !TextUtils.isEmpty(side) && !TextUtils.isEmpty(footSize)) {
                    mSave.setBackgroundResource(R.drawable.main_button);
                    mSave.setEnabled(true);
                } else {
                    mSave.setBackgroundResource(R.drawable.main_button_40);
                    mSave.setEnabled(false);
                }

            }
        };
        mDivice.addTextChangedListener(textWatcher);
        mFoot.addTextChangedListener(textWatcher);

        mFootType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.add_info_foot_37:
                        footSize = "37";
                        break;
                    case R.id.add_info_foot_35:
                        footSize = "35";
                        break;
                    case R.id.add_info_foot_39:
                        footSize = "39";
                        break;
                    case R.id.add_info_foot_41:
                        footSize = "41";
                        break;
                    case R.id.add_info_foot_43:
                        footSize = "43";
                        break;
                }

                // This check can enable save for a moment. Clearing mFoot right after fires the
                // text watcher, which disables it again until an insole is picked.
                if (!TextUtils.isEmpty(mDivice.getText()) && !TextUtils.isEmpty(mFoot.getText()) && !TextUtils.isEmpty(side) && !TextUtils.isEmpty(footSize)) {
                    mSave.setBackgroundResource(R.drawable.main_button);
                    mSave.setEnabled(true);
                } else {
                    mSave.setBackgroundResource(R.drawable.main_button_40);
                    mSave.setEnabled(false);
                }

                mFoot.setText("");
                // Each size change drops the chosen insole and refetches insoles for the new size.
                // If no side is chosen yet, side goes out as an empty string.
                LogicRequest.getFootList(77, side, footSize, getHttpHelper());
            }
        });

        mSide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Other ids leave side unchanged.
                if (checkedId == R.id.add_info_side_left) {
                    side = "left";
                } else if (checkedId == R.id.add_info_side_right) {
                    side = "right";
                }

                if (!TextUtils.isEmpty(mDivice.getText()) && !TextUtils.isEmpty(mFoot.getText()) && !TextUtils.isEmpty(side) && !TextUtils.isEmpty(footSize)) {
                    mSave.setBackgroundResource(R.drawable.main_button);
                    mSave.setEnabled(true);
                } else {
                    mSave.setBackgroundResource(R.drawable.main_button_40);
                    mSave.setEnabled(false);
                }

                mFoot.setText("");
                LogicRequest.getFootList(77, side, footSize, getHttpHelper());
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Sends an empty first argument, the hospital id from preferences and this device's unique
        // id. The reply arrives as request 66.
        LogicRequest.getDeviceLast(66, "", SpHelper.getInstance(mContext).getString(Constants.HOSP_ID, ""), SystemTool.getUniqueId(mContext), getHttpHelper());

        mDiviceList.setAdapter(new DeviceAdapter(mContext));
        mFootList.setAdapter(new FootAdapter(mContext));

        // Refresh is off because both lists only act as drop-down pickers.
        mDiviceList.setRefreshEnable(false);
        mFootList.setRefreshEnable(false);
    }

    @Override
    public <T> void onHttpCallBack(int status, int requestCod, String msg, Object tag, HttpResult<T> response) {
        super.onHttpCallBack(status, requestCod, msg, tag, response);
        if (requestCod == 55) {
            List<AddDeviceModle> modlelist = HttpResult.getResults(response);
            mDiviceList.handleData(modlelist);
        } else if (requestCod == 66) {
            AddDeviceModle addDeviceModle = HttpResult.getResults(response);
            // Sensors of type 6 or 7 set footMac, and the last one seen wins. All others go into
            // lastDevice, and a type-3 sensor also sets hipMac. Example: types [1, 3, 6] with MACs
            // A, B, C give lastDevice [A, B], hipMac B and footMac C. An empty sensor list leaves
            // the earlier values as they were.
            if (addDeviceModle.getSensorList().size() > 0) {
                lastDevice.clear();
                for (int i = 0; i < addDeviceModle.getSensorList().size(); i++) {
                    if (addDeviceModle.getSensorList().get(i).type != 6 && addDeviceModle.getSensorList().get(i).type != 7) {
                        lastDevice.add(addDeviceModle.getSensorList().get(i).mac);
                        if (addDeviceModle.getSensorList().get(i).type == 3) {
                            hipMac = addDeviceModle.getSensorList().get(i).mac;
                        }
                    } else {
                        footMac = addDeviceModle.getSensorList().get(i).mac;
                    }
                }
            }
            lastDeviceId = addDeviceModle.id;
            // A null or empty size or side becomes "".
            footSize = TextUtils.isEmpty(addDeviceModle.lastSensorInsoleSize) ? "" : addDeviceModle.lastSensorInsoleSize;
            side = TextUtils.isEmpty(addDeviceModle.lastAffectedSide) ? "" : addDeviceModle.lastAffectedSide;
            deviceCode = addDeviceModle.sensorGroupCode;
            footCode = addDeviceModle.lastSensorInsoleCode;
            lastfootSize = TextUtils.isEmpty(addDeviceModle.lastSensorInsoleSize) ? "" : addDeviceModle.lastSensorInsoleSize;
            lastdeviceCode = addDeviceModle.sensorGroupCode;
            lastfootCode = addDeviceModle.lastSensorInsoleCode;
            lastside = TextUtils.isEmpty(addDeviceModle.lastAffectedSide) ? "" : addDeviceModle.lastAffectedSide;
            // Only the five known sizes check a button. Any other value leaves none checked, while
            // footSize still holds it.
            if (TextUtils.equals("35", footSize)) {
                mFoot_35.setChecked(true);
            } else if (TextUtils.equals("37", footSize)) {
                mFoot_37.setChecked(true);
            } else if (TextUtils.equals("39", footSize)) {
                mFoot_39.setChecked(true);
            } else if (TextUtils.equals("41", footSize)) {
                mFoot_41.setChecked(true);
            } else if (TextUtils.equals("43", footSize)) {
                mFoot_43.setChecked(true);
            }

            // Checking these buttons fires the listeners, which clear mFoot and request 77 again.
            // The labels are set only after that, so the insole name from the reply is not erased.
            mSideLefe.setChecked(TextUtils.equals("left", addDeviceModle.lastAffectedSide));
            mSideRight.setChecked(TextUtils.equals("right", addDeviceModle.lastAffectedSide));

            mDivice.setText(addDeviceModle.lastSensorGroupName);
            mFoot.setText(addDeviceModle.lastSensorInsoleName);

            // The 77 request here uses the restored side and size. It can repeat requests already
            // sent by the listeners above.
            LogicRequest.getDeviceList(55, getHttpHelper());
            LogicRequest.getFootList(77, side, footSize, getHttpHelper());

        } else if (requestCod == 77) {
            List<AddDeviceModle> modlelist = HttpResult.getResults(response);
            mFootList.handleData(modlelist);
        } else if (requestCod == 88) {
            // With no collected MACs, App.DEVICE_LIST keeps its old contents and footMac is not
            // appended. hipMac is assigned either way, even as "". Example: lastDevice [A, B] and
            // footMac C give App.DEVICE_LIST [A, B, C].
            Log.e("tag", " lastDevice.SIZE====" + lastDevice.size());
            if (lastDevice.size() > 0) {
                App.DEVICE_LIST.clear();
                for (int i = 0; i < lastDevice.size(); i++) {
                    App.DEVICE_LIST.add(lastDevice.get(i));
                }
                App.DEVICE_LIST.add(footMac);
            }
            App.DEVICE_HIP_MAC = hipMac;
            Log.e("tag", " App.DEVICE_LIST.SIZE====" + App.DEVICE_LIST.size());
            for (int i = 0; i < App.DEVICE_LIST.size(); i++) {
                Log.e("tag", " App.DEVICE_LIST.FOOT====" + App.DEVICE_LIST.get(i));
            }

            // Side and size are saved under Constants.SIDE and Constants.SIZE before ScanActivity
            // opens. This page then finishes.
            SpHelper.getInstance(mContext).setString(Constants.SIDE, side);
            SpHelper.getInstance(mContext).setString(Constants.SIZE, footSize);

            goToActivity(ScanActivity.class,"intent_tag_",planId);
            finish();
        }
    }

    @OnClick({R.id.add_device_title, R.id.add_info_save, R.id.add_info_device_set, R.id.add_info_foot_set, R.id.add_info_device, R.id.add_info_foot, R.id.add_info_device_layout})
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.add_info_save:
                // Goes on only when CheckDataTools.isFastClick() returns true and the last binding
                // id is known.
                if (!CheckDataTools.isFastClick() || TextUtils.isEmpty(lastDeviceId)) {
                    return;
                }
                // Sends side with the two codes. footSize is not part of this request.
                LogicRequest.addDevice(88, lastDeviceId, side, footCode, deviceCode, getHttpHelper());
                break;
            // Both the label and its set button open the device list. The background tap hides
            // both lists and the keyboard.
            case R.id.add_info_device_set:
            case R.id.add_info_device:
                mDiviceList.setVisibility(View.VISIBLE);
                break;
            case R.id.add_info_foot_set:
            case R.id.add_info_foot:
                mFootList.setVisibility(View.VISIBLE);
                break;
            case R.id.add_info_device_layout:
                HideKeyboard();
                mDiviceList.setVisibility(View.GONE);
                mFootList.setVisibility(View.GONE);
                break;
            case R.id.add_device_title:
                finish();
                break;
        }
    }

    /**
     * Device picker. A pick replaces the group name, deviceCode, lastDevice and hipMac.
     */
    public class DeviceAdapter extends WgAdapter {

        DeviceAdapter(Context context) {
            super(context);
        }

        @Override
        protected ItemBase createItem(Context context) {
            return new AddDeviceItem(context).setCallBack(new ItemBase.ItemCallback() {
                @Override
                public void callback(int whats, int position, Object[] vars) {
                    // 8：列表项被点击
                    if (whats == 8) {
                        AddDeviceModle listmolde = mList.get(position);
                        mDivice.setText(listmolde.name);
                        mDiviceList.setVisibility(View.GONE);
                        deviceCode = listmolde.code;

                        // Unlike the 66 reply, every sensor's MAC is added here, including types 6
                        // and 7. hipMac keeps its old value when no type-3 sensor is present, and
                        // an empty sensor list leaves all MACs as they were.
                        if (listmolde.getSensorList().size() > 0) {
                            lastDevice.clear();
                            for (int i = 0; i < listmolde.getSensorList().size(); i++) {
                                lastDevice.add(i, listmolde.getSensorList().get(i).mac);
                                if (listmolde.getSensorList().get(i).type == 3) {
                                    hipMac = listmolde.getSensorList().get(i).mac;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Insole picker. A pick sets the name, footMac, footSize and footCode. footSize changes
     * without moving the size radio buttons, and the new label makes the watcher recheck save.
     */
    public class FootAdapter extends WgAdapter {

        FootAdapter(Context context) {
            super(context);
        }

        @Override
        protected ItemBase createItem(Context context) {
            return new AddDeviceItem(context).setCallBack(new ItemBase.ItemCallback() {
                @Override
                public void callback(int whats, int position, Object[] vars) {
                    // 8：列表项被点击
                    if (whats == 8) {
                        AddDeviceModle listmolde = mList.get(position);
                        mFoot.setText(listmolde.name);
                        mFootList.setVisibility(View.GONE);
                        footMac = listmolde.mac;
                        footSize = listmolde.insoleSize;
                        footCode = listmolde.code;
                    }
                }
            });
        }
    }
}
