/*
 * Lists six expected sensor devices and lets the user go on to the connection screen once all six
 * have been found. initData reads the stored side and size, builds the six device names, requests
 * storage and location permissions, creates a ZkhcBle device object, binds the UsbHost service and
 * fills the list from App.DEVICE_LIST. When the service connects, its UsbCenter scans with
 * mScanCallback, which marks a row found when a scanned address matches that row's DEVICE_LIST
 * entry. The connect button passes each device's channel id, address, name and MAC bytes to
 * ConnetActivity.
 */
package com.health.remode.ict;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.health.remode.activity.home.ConnetActivity;
import com.health.remode.base.App;
import com.health.remode.base.BaseActivity;
import com.health.remode.base.Constants;
import com.health.remode.item.home.ScanListItem;
import com.health.remode.modle.home.ScanModle;
import com.health.remode.play.R;
import com.alnenor.gaitboter.DataProcess;
import com.alnenor.gaitboter.UsbCenter;
import com.alnenor.gaitboter.UsbHost;
import com.alnenor.gaitboter.UsbReceiver;
import com.alnenor.gaitboter.ZkScanner;
import com.alnenor.gaitboter.ZkhcBle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.frame.adapter.WgAdapter;
import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;
import lib.frame.utils.SpHelper;
import lib.frame.view.item.ItemBase;
import lib.frame.view.recyclerView.WgList;

public class ScanActivity extends BaseActivity implements ServiceConnection {

    @BindView(R.id.scan_list)
    WgList mScanList;
    @BindView(R.id.scan_connet)
    TextView mConnet;


    private List<ScanModle> scanModleList = new ArrayList<>();//ListView中显示的数据源
    private UsbCenter center;
    private ZkhcBle<BleDevice> workDevice;
    private static BluetoothLeScanner bluetoothScanner;
    /**
     * Filled in initData with six names; index i pairs with name[i] and App.DEVICE_LIST.get(i).
     */
    private List<String> name_device = new ArrayList<>();
    private String[] name = new String[]{"A.上肢-小臂", "B.上肢-大臂", "C.腰部-中心", "D.下肢-大腿", "E.下肢-小腿", "F.踝部-脚底"};

    @Override
    public void handleObject(String key, Object... objs) {
        super.handleObject(key, objs);
        // planId arrives as the first object under this key and is forwarded to ConnetActivity in
        // onClick; a value that is not a String throws ClassCastException here.
        if (TextUtils.equals(key,"intent_tag_")){
            planId = (String) objs[0];
        }
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        rootViewId = R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        super.initView();
        setTranslucentStatus();
        changeStatusBarTextColor(false);
    }

    /**
     * Set to 1 only when the stored side is exactly "right"; any other value keeps 0 and selects
     * the left Yard device.
     */
    private int sideIndex = 0;
    private String size = "";
    private String side = "";
    private String planId = "";

    @Override
    protected void initData() {
        super.initData();
        UsbReceiver.setAppPackage("com.health.remode.play");
        side = SpHelper.getInstance(mContext).getString(Constants.SIDE,"");
        size = SpHelper.getInstance(mContext).getString(Constants.SIZE,"");
        if (TextUtils.equals(side,"right")){
            sideIndex = 1;
        }
        // Cleared first so a repeated initData does not append a second set of names.
        name_device.clear();
        name_device.add("L_Calf");
        name_device.add("L_Thigh");
        name_device.add("Hip");
        name_device.add("R_Thigh");
        name_device.add("R_Calf");
        if (sideIndex == 1){
            // The stored size is prefixed with no separator; onClick builds the same key, so the
            // two must stay in step or the Yard device gets no channel.
            name_device.add(size+"R_Yard");
        }else {
            name_device.add(size+"L_Yard");
        }
        // Both read and write storage are requested when write is missing; this request and the
        // location one share request code 1.
        if (ActivityCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ScanActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
        // Clears the previous device object before a new one replaces it.
        if (workDevice != null)
            workDevice.clear();

        DataProcess.init_module();


        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a Bluetooth manager the method stops here, with no service binding and an empty
        // list; if no device object was made earlier, onDestroy then skips unbinding.
        if (null == bluetoothManager) return;

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // The handler field comes from the base class; the callbacks below report device events
        // from ZkhcBle.
        workDevice = new ZkhcBle<BleDevice>(bluetoothAdapter, handler, new ZkhcBle.DeviceState() {
            @Override
            public void onDeviceReady(int deviceId, boolean ready) {

            }

            @Override
            public void onDeviceUpdated(int index) {
                // Each update builds a fresh scanner bound to workDevice and starts it on center,
                // which is set only in onServiceConnected, so this path needs the service
                // connected first.
                ZkScanner mScanCallback = new ZkScanner(workDevice) {

                    @Override
                    protected ScanDevice onNewDevice() {
                        Log.e("Long", "new Device");
                        return super.onNewDevice();
                    }

                    @Override
                    protected void onUpdateDevice(ScanDevice device) {
                        Log.e("Long", "update device " + device.name + " " + device.ready);
                        super.onUpdateDevice(device);
                    }

                    @Override
                    protected void onStatusReady() {
                        Log.e("Long", "device ready");
                        // When the scanner reports ready, the device object connects with this
                        // activity as context.
                        workDevice.connect(ScanActivity.this);
                    }
                };
                center.startScan(mScanCallback);
            }

            @Override
            public void onDeviceState(int deviceId, int state) {

            }

            /*
             * Device is not paired.
             */
            @Override
            public void onBadPair() {
                Toast.makeText(mContext, "未配对", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStopMessage(int event, int count, int id) {
                // -1000 reports the overall wait count. -1001 reports the wait for the one id
                // given in id.
                if (event == -1000) {
                    Log.e("Long", "total wait " +  count);
                } else if (event == -1001) {
                    Log.e("Long", "id " +  id + " wait " + count);
                }
            }
        }, 1);

        // This activity is the ServiceConnection; BIND_AUTO_CREATE creates UsbHost if needed, and
        // scanning begins in onServiceConnected.
        Intent intent = new Intent(mContext, UsbHost.class);
        this.bindService(intent, this, Context.BIND_AUTO_CREATE);

        // Kept in a static field so onClick can stop the scan; it stays null if initData returned
        // early.
        bluetoothScanner = bluetoothAdapter.getBluetoothLeScanner();
        mScanList.setAdapter(new WgAdapter(mContext) {
            @Override
            protected ItemBase createItem(Context context) {
                return new ScanListItem(context);
            }
        });
        // Runs six times, so name_device must hold six names and App.DEVICE_LIST at least six
        // addresses; each row starts with state 0, meaning not yet found.
        for (int i = 0; i < name.length; i++) {
            ScanModle model = new ScanModle();
            model.title = name[i];
            model.name = name_device.get(i);
            model.address = App.DEVICE_LIST.get(i);
            model.state = 0;
            scanModleList.add(model);
        }
        mScanList.handleData(scanModleList);
        mScanList.setRefreshEnable(false);
    }

    @Override
    @OnClick({R.id.add_device_title, R.id.scan_connet})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_device_title:
                finish();
                break;
            case R.id.scan_connet:
                // Stops the LE scan for mScanCallback before leaving; skipped when no scanner was
                // obtained.
                if (null != bluetoothScanner)
                    bluetoothScanner.stopScan(mScanCallback);
                Intent intent = new Intent(ScanActivity.this, ConnetActivity.class);
                intent.putExtra("key", "intent_tag_");
                intent.putExtra("values", new Object[]{planId});
                // Maps each device name to a channel id: the chosen side's Yard gets 1 for right
                // or 0 for left, and the others get fixed ids from 2 to 14; rows whose name is not
                // a key are not passed on.
                HashMap<String, Integer> map = new HashMap<>();
                Log.e("tag", "size========================" + size);
                if (sideIndex == 1) {
                    map.put(size+"R_Yard", 1);
                } else {
                    map.put(size+"L_Yard", 0);
                }
                map.put("L_Calf", 12);
                map.put("R_Calf", 2);
                map.put("L_Thigh", 14);
                map.put("R_Thigh", 4);
                map.put("Hip", 6);
                for (ScanModle model : scanModleList) {
                    if (null != model)
                        if (null != map.get(model.name)) {
                            int channelId = map.get(model.name);
                            // For Hip, channel 6 gives the extras "6" with the address, "6name"
                            // with "Hip" and "6mac" with the six MAC bytes.
                            intent.putExtra(String.valueOf(channelId), model.address);//key == channelId; values == address;
                            intent.putExtra(channelId + "name", model.name);
                            byte[] bits = new byte[6];
                            // Reads a colon-separated address such as 01:23:45:67:89:AB two hex
                            // digits at a time from offsets 0, 3, 6, 9, 12 and 15, giving bytes
                            // 0x01 through 0xAB; a shorter or non-hex address throws here.
                            for (int i = 0; i < 18; i += 3) {
                                byte bit = (byte) Integer.parseInt(model.address.substring(i,i+2),16);
                                bits[i / 3] = bit;
                            }
                            intent.putExtra(channelId + "mac",bits);
                        }
                }
                startActivity(intent);
                // Finishing ends this activity, and onDestroy then unbinds the service.
                finish();
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be the UsbCenter that UsbHost returns; the handler is given to it before
        // the scan starts.
        this.center = (UsbCenter) iBinder;
        this.center.setHandler(this.workDevice, handler);
        mScanCallback.clear();
        this.center.startScan(mScanCallback);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initData binds only once workDevice is set.
        if (workDevice != null) unbindService(this);
    }

    /**
     * Created with the activity and shared by onServiceConnected, which starts scans with it, and
     * onClick, which stops the LE scan for it.
     */
    private final ZkScanner mScanCallback = new ZkScanner() {
        private List<ScanModle> checkList = new ArrayList<>();
        /*
         * User provides a customer ScanDevice
         * if there is need
         */
        @Override
        protected ScanDevice onNewDevice() {

            // Returns this file's ScanDevice subclass, so every scanned entry carries a check
            // flag, starting false.
            ScanActivity.ScanDevice device = new ScanActivity.ScanDevice();
            device.check = false;
            return device;
        }

        @Override
        protected void onUpdateDevice(ScanDevice device)
        {
            super.onUpdateDevice(device);
            // Matches the scanned address against App.DEVICE_LIST and updates the row at the same
            // index, which relies on initData having built one row per list index; the scanned
            // name replaces the configured one.
            for (int i=0;i<App.DEVICE_LIST.size();i++){
                if (TextUtils.equals(device.address,App.DEVICE_LIST.get(i))){
                    scanModleList.get(i).title = name[i];
                    scanModleList.get(i).name = device.name;
                    scanModleList.get(i).state = 1;
                    scanModleList.get(i).address = device.address;
                    scanModleList.get(i).check = true;
                }
            }
            // checkList is rebuilt on every update from rows marked found; state is never set back
            // to 0 here, so a row stays found once matched.
            checkList.clear();
            for (int i=0;i<scanModleList.size();i++){
                if (scanModleList.get(i).state == 1){
                    checkList.add(scanModleList.get(i));
                }
            }
            // Six equals the number of rows, so the button is enabled only when every expected
            // device has been seen; otherwise it is disabled and given the other background.
            if (checkList.size() == 6){
                mConnet.setEnabled(true);
                mConnet.setBackgroundResource(R.drawable.main_button);
            }else {
                mConnet.setEnabled(false);
                mConnet.setBackgroundResource(R.drawable.main_button_40);
            }
            // Redraws the list so the changed row states appear.
            mScanList.notifyDataSetChanged();
        }
    };


    /**
     * Adds a check flag to the library's scan entry; onNewDevice creates entries of this type.
     */
    private static class ScanDevice extends ZkScanner.ScanDevice
    {
        boolean check;
    }
}
