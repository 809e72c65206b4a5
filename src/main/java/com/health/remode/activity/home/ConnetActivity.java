/*
 * Connects a set of Bluetooth devices whose addresses, names and MAC bytes arrive as intent extras
 * keyed by index, and enables the save button once every one reports connected. initData builds
 * the ZkhcBle device collection and binds the UsbHost service. onServiceConnected then takes the
 * UsbCenter binder and calls connet, which fills and configures the collection. When the
 * collection reports an update, a ZkScanner runs through the center; once it is ready, scanning
 * stops and connect is called. Returning from the video screen with code 666 clears the collection
 * and repeats the connect step.
 */
package com.health.remode.activity.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.health.remode.base.App;
import com.health.remode.base.BaseActivity;
import com.health.remode.base.Constants;
import com.health.remode.ict.BleDevice;
import com.health.remode.ict.BleInsole;
import com.health.remode.play.R;
import com.health.remode.tools.CheckDataTools;
import com.alnenor.gaitboter.BleCallback;
import com.alnenor.gaitboter.DataProcess;
import com.alnenor.gaitboter.UsbCenter;
import com.alnenor.gaitboter.UsbHost;
import com.alnenor.gaitboter.UsbReceiver;
import com.alnenor.gaitboter.ZkScanner;
import com.alnenor.gaitboter.ZkhcBle;

import lib.frame.logic.LogicImgShow;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.utils.SpHelper;

public class ConnetActivity extends BaseActivity implements ServiceConnection {

    @BindView(R.id.connet_img)
    ImageView mImg;
    @BindView(R.id.connet_state)
    TextView mState;
    @BindView(R.id.connet_save)
    TextView mSave;
    /**
     * UsbCenter binder from the UsbHost service; it stays null until onServiceConnected assigns
     * it, and the scan started in onDeviceUpdated relies on it.
     */
    private UsbCenter center;
    /**
     * 0 by default, 1 when the saved Constants.SIDE is "right"; connet adds it to every device
     * index above 1 except 6.
     */
    private int side = 0;
    /**
     * Plan id handed in through handleObject with tag intent_tag_; while it stays empty, the save
     * button launches nothing.
     */
    private String planId = "";
    /**
     * Device callbacks that connet fills and onConnected iterates; the collection is published to
     * App.WORKDEVICE_ALL once all of them connect.
     */
    private ZkhcBle<BleCallback> workDevice;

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
        rootViewId = R.layout.activity_connet;
    }

    @Override
    public void initView() {
        super.initView();
        changeStatusBarTextColor(true);
        setTranslucentStatus();
        LogicImgShow.getInstance(mContext).showImage(R.mipmap.connet_img, mImg);
    }

    @Override
    public void initData() {
        super.initData();
        if (TextUtils.equals(SpHelper.getInstance(mContext).getString(Constants.SIDE, ""), "right")) {
            side = 1;
        }
        UsbReceiver.setAppPackage("com.health.remode.play");
        // A previous collection is cleared before a new one replaces it.
        if (workDevice != null) {
            workDevice.clear();
        }
        DataProcess.init_module();
        BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Returning here skips both the ZkhcBle setup and bindService.
        if (bm == null) return;
        BluetoothAdapter bleAdapter = bm.getAdapter();
        workDevice = new ZkhcBle<>(bleAdapter, handler, new ZkhcBle.DeviceState() {
            @Override
            public void onDeviceUpdated(int id) {
                // Each update builds a fresh scanner tied to workDevice; when it reports ready,
                // scanning stops before connect is called with this activity.
                ZkScanner deviceScanner = new ZkScanner(workDevice) {
                    @Override
                    public ScanDevice onNewDevice() {
                        Log.e("Long", "new Device");
                        return super.onNewDevice();
                    }

                    @Override
                    public void onUpdateDevice(ScanDevice scanDevice) {
                        Log.e("Long", "update device " + scanDevice.name + " " + scanDevice.ready);
                        super.onUpdateDevice(scanDevice);
                    }

                    @Override
                    protected void onStatusReady() {
                        Log.e("Long", "device ready");
                        center.stopScan();
                        workDevice.connect(ConnetActivity.this);
                    }
                };
                // center must already have been set by onServiceConnected at this point.
                center.startScan(deviceScanner);
            }

            @Override
            public void onDeviceReady(int id, boolean ready) {

            }

            @Override
            public void onDeviceState(int id, int state) {

            }

            @Override
            public void onStopMessage(int status, int total, int id) {
                // Only these two status codes are logged; every other status is ignored.
                if (status == -1000) {
                    Log.e("Long", "total wait " + total);
                } else if (status == -1001) {
                    Log.e("Long", "id " + id + " wait " + total);
                }
            }

            @Override
            public void onBadPair() {
                Toast.makeText(mContext, "未配对", Toast.LENGTH_SHORT).show();
            }
        }, 1);


        // Binding leads to onServiceConnected, which is where connet first runs, so devices are
        // added only after the center exists.
        Intent server = new Intent(mContext, UsbHost.class);
        bindService(server, this, BIND_AUTO_CREATE);

    }

    @OnClick({R.id.connet_save})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.connet_save:
                // The launch goes ahead only when CheckDataTools.isFastClick returns true and a
                // plan id was supplied.
                if (CheckDataTools.isFastClick()) {
                    if (!TextUtils.isEmpty(planId)) {
                        // Request code 666 is what onActivityResult checks before it starts
                        // reconnecting.
                        goToActivity(VideoAllActivity.class, "intent_tag_", new Object[]{planId}, 666);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast directly to UsbCenter and given the device collection and handler
        // before any device is added.
        center = (UsbCenter) binder;
        center.setHandler(workDevice, handler);
        connet(new DeviceCallback() {
            // Lets the success UI and the App.WORKDEVICE_ALL assignment happen once for this
            // callback object, even though onConnected can fire for every device.
            boolean isStart = true;

            @Override
            public void onConnected(int status) {
                // Leaves at the first BleDevice or BleInsole that is not yet connected; null
                // entries and other callback types do not block. For example, with insoles 0 and 1
                // connected but device 6 not, nothing changes until 6 connects.
                for (BleCallback ble : workDevice) {
                    if (ble != null) {
                        if (ble instanceof BleDevice) {
                            if (!((BleDevice) ble).connected) {
                                return;
                            }
                        } else if (ble instanceof BleInsole) {
                            if (!((BleInsole) ble).connected) {
                                return;
                            }
                        }
                    }
                }
                Log.e("Long", "connect ---------------------");

                if (isStart) {
                    App.WORKDEVICE_ALL = workDevice;
                    mState.setText("连接成功");
                    mImg.setImageResource(R.mipmap.connet_success);
                    mSave.setEnabled(true);
                    mSave.setBackgroundResource(R.drawable.main_button);
                    Log.e("tag", "connet  workDevice ======================" + workDevice);
                    isStart = false;
                }
            }

            @Override
            public void onBatteryInfo(String info) {
            }

            @Override
            public void onDataInfo(String info) {
            }

            @Override
            public void toast(int resid) {
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    private void connet(DeviceCallback dc) {
        // Resets the collection so entries from an earlier round are not mixed with this one.
        workDevice.reset();
        Intent i = getIntent();

        // When extra "6" is absent, only a toast is shown; the loop still adds whatever other
        // devices are present.
        if (!i.hasExtra("6")) { // 腰部检测
            Toast.makeText(this, "腰设备缺失", Toast.LENGTH_SHORT).show();
        }
        // Scans keys "0" to "19"; for each present key j, the address is extra j, the name is
        // extra j+"name" and the MAC bytes are extra j+"mac".
        for (int j = 0; j < 20; j++) {
            String id = String.valueOf(j);
            if (!i.hasExtra(id)) {
                continue;
            }
            int deviceId = j;
            // Indices 0, 1 and 6 keep their number and the others shift by side; for example, key
            // "2" with side 1 gives deviceId 3, while key "1" stays 1.
            if (j > 1 && j != 6) {
                deviceId += side;
            }
            BleCallback ble;
            // Ids below 2 become BleInsole and all others BleDevice; the side shift never moves an
            // id below 2.
            if (deviceId < 2) { // 鞋垫
                ble = new BleInsole(this, dc, i.getStringExtra(id), i.getStringExtra(id + "name"), i.getByteArrayExtra(id + "mac"), deviceId);
            } else {
                ble = new BleDevice(this, dc, i.getStringExtra(id), i.getStringExtra(id + "name"), i.getByteArrayExtra(id + "mac"), deviceId);
            }
            Log.e("Long", ble.id + " " + ble.address);
            workDevice.set(ble);
        }
        Log.e("tag", "DEVICE_HIP_MAC=============" + App.DEVICE_HIP_MAC);
        // Configuration runs after all entries are set, using the hip MAC held in App.
        workDevice.config(this, App.DEVICE_HIP_MAC);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);
        // Coming back from VideoAllActivity resets the screen to the connecting state and reruns
        // connet with a new callback, whose own isStart flag allows the success update again.
        if (requestCode == 666) {
            DisplayToast("重新连接");
            mState.setText("连接中…");
            mImg.setImageResource(R.mipmap.connet_img);
            mSave.setEnabled(false);
            mSave.setBackgroundResource(R.drawable.main_button_40);
            if (workDevice != null) {
                workDevice.clear();
            }
            connet(new DeviceCallback() {
                boolean isStart = true;

                @Override
                public void onConnected(int status) {
                    for (BleCallback ble : workDevice) {
                        if (ble != null) {
                            if (ble instanceof BleDevice) {
                                if (!((BleDevice) ble).connected) {
                                    return;
                                }
                            } else if (ble instanceof BleInsole) {
                                if (!((BleInsole) ble).connected) {
                                    return;
                                }
                            }
                        }
                    }
                    Log.e("Long", "connect ---------------------");

                    if (isStart) {
                        App.WORKDEVICE_ALL = workDevice;
                        mState.setText("连接成功");
                        mImg.setImageResource(R.mipmap.connet_success);
                        mSave.setEnabled(true);
                        mSave.setBackgroundResource(R.drawable.main_button);
                        Log.e("tag", "connet  workDevice ======================" + workDevice);
                        isStart = false;
                    }
                }

                @Override
                public void onBatteryInfo(String info) {
                }

                @Override
                public void onDataInfo(String info) {
                }

                @Override
                public void toast(int resid) {
                }
            });
        }

    }

    /**
     * Passed to every BleInsole and BleDevice that connet creates; both implementations in this
     * activity act only in onConnected.
     */
    public interface DeviceCallback {
        void toast(int resid);

        void onConnected(int status);

        void onBatteryInfo(String info);

        void onDataInfo(String info);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the bindService call in initData, which is reached only once workDevice
        // is set.
        if (workDevice != null) unbindService(this);
    }
}
