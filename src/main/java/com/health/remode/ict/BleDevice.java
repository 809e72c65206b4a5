/*
 * Bluetooth callback for one sensor device: the library base class drives connection, discovery,
 * battery, status and data events, and this class forwards them to the activity's DeviceCallback,
 * to EventBus as EventBase codes, or to toasts. Notifications on the read-data characteristic are
 * decoded here too. For each valid 0x31 frame, a non-zero byte 2 is added to a rolling hex log in
 * info, and the frame size is added to a running byte count; the TextViews show these once
 * mMessage is set. connected becomes true only after characteristic discovery, not on the
 * connected state itself.
 */
package com.health.remode.ict;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.health.remode.activity.home.ConnetActivity;
import com.health.remode.play.R;
import com.alnenor.gaitboter.BleCallback;
import com.alnenor.gaitboter.ZkhcBle;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import lib.frame.bean.EventBase;

import org.bytedeco.javacpp.BytePointer;
import org.greenrobot.eventbus.EventBus;

public class BleDevice extends BleCallback implements Serializable {
    /**
     * Lookup shared by both hex formatters: index 0–15 gives one uppercase hex digit.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private final String name;
    private final Activity activity;
    private final ConnetActivity.DeviceCallback callback;
    private Calibrate calibrate;
    public boolean connected;


    /**
     * These views are not assigned in this class; while mMessage is null, incoming raw frames are
     * ignored entirely.
     */
    TextView mInfo;
    TextView mMessage;
    TextView mBattery;
    TextView mLength;
    TextView mError;

    /**
     * Rolling log capped at 323 characters, which is 9 rows of 36 with the last newline left off;
     * each row holds 12 values, each two hex digits plus a separator.
     */
    private String info = ""; // 36 * 9 - 1
    /**
     * Total bytes of length-valid 0x31 frames since construction.
     */
    private long length = 0;

    public BleDevice(Activity activity, ConnetActivity.DeviceCallback callback, String address,
                     String name, byte[] mac, int channel) {
        // The "ict" folder on external storage is given to the library as its data path.
        super(address, mac, channel, new File(Environment.getExternalStorageDirectory(), "ict").getAbsolutePath());
        this.callback = callback;
        this.activity = activity;
        this.name = name;
        this.connected = false;
        this.calibrate = new Calibrate();
    }

    @Override
    protected void onConnectionChanged(int status) {

        // Success is not acted on here; onDiscoverCharacteristics reports the connection once
        // characteristics are found.
        if (status == STATE_CONNECTED) {
        } else {
            // The three checks are separate ifs, so a status equal to more than one of these
            // values triggers each matching action.
            if (status == -2) {
                Toast.makeText(activity, "连接失败", Toast.LENGTH_SHORT).show();
            }
            if (status == STATE_DETACHED) {
                // EventBus code 4 signals a detach; code 555 below also carries the device name.
                EventBus.getDefault().post(new EventBase(4, status));
            }
            if(status==STATE_CONNECT_FAIL){
                EventBus.getDefault().post(new EventBase(555, status,name));
            }
        }
        Log.e("Long", name + "建连" + (status == STATE_CONNECTED ? "成功 " : "失败 ") + status);
    }

    @Override
    protected void onWriteValue(UUID service, UUID characteristic, byte[] value) {

    }

    @Override
    protected void onStopDevice() {
        callback.toast(R.string.stop_success);
    }

    @Override
    protected void onDiscoverService(List<BluetoothGattService> services) {
        super.onDiscoverService(services);
    }

    @Override
    protected void onDiscoverCharacteristics(String serviceUuid, List<BluetoothGattCharacteristic> characteristics) {
        super.onDiscoverCharacteristics(serviceUuid, characteristics);
        // The connection is reported, as 0, only here, after characteristic discovery.
        connected = true;
        callback.onConnected(0);
    }

    @Override
    protected void onBattery(int battery) {
        callback.onBatteryInfo(name + " 的电量 " + battery);
    }

    @Override
    protected void onNewStatus(int status) {
        Log.e("Long", id + " new status " + status);

        // Every status change is broadcast on EventBus as code 1.
        EventBus.getDefault().post(new EventBase(1, status));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only the read-data characteristic is decoded; the base class still receives every
        // notification afterwards.
        if (characteristic.getUuid().toString().equals(ZkhcBle.UUID_READ_DATA)) {
            onCharacteristicChanged(characteristic.getValue());
        }
        super.onCharacteristicChanged(gatt, characteristic);
    }


    @Override
    public void onCharacteristicChanged(byte[] message) {
        if (mMessage == null)
            return;
        final int rawCode = 0x00;

        // The local length is this frame's size; this.length below is the running total.
        int length = message.length;
        // Byte 0 counts the bytes after the two-byte header, so a 5-byte frame is accepted only if
        // message[0] is 3. Frames that fail this are not decoded but still reach the view update
        // below.
        if (length == message[0] + 2) {
            if (message[1] == 0x31) {
                if (message[2] != 0)
                    Log.e("Long", "lose " + id + " " + (int) message[2]);
                this.length += length;
                if (message[2] != rawCode) {
                    int val = message[2] & 0xFF;
                    // When the log is full, the oldest 36-character row is dropped and a newline
                    // closes the last remaining row, e.g. 323 characters become 287, then 288, and
                    // the new value brings it to 290.
                    if (info.length() >= 36 * 9 - 1)
                        info = info.substring(36) + '\n';
                    info += hexArray[val >>> 4];
                    info += hexArray[val & 0x0F];
                    // Separators are added only below the cap: a newline when the row reaches 35
                    // characters (its 12th value), so 35 becomes 36; otherwise a space.
                    if (info.length() < 36 * 9 - 1)
                        if ((info.length() + 1) % 36 == 0)
                            info += '\n';
                        else
                            info += ' ';
                }
            } else if (message[1] == 0x37) {
                // 0x37 and 0x38 frames report the acc and gyro value in a toast, on the UI thread.
                activity.runOnUiThread(() -> Toast.makeText(activity, "acc " + message[2], Toast.LENGTH_SHORT).show());
            } else if (message[1] == 0x38) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "gyro " + message[2], Toast.LENGTH_SHORT).show());
            }
        }

        // Runs for every frame once mMessage is set, whether or not it passed the length check.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mLength.setText(message.length + "/" + BleDevice.this.length);
                mInfo.setText(info);
                mMessage.setText(byte2Hex(message));
            }
        });
    }

    @Override
    protected void onNewData(BytePointer jdata, String strEvent) {
        // Offset 2 skips the leading {" of the JSON event text, so an event like {"status":-1,…}
        // is dropped, and events with a non-negative status or another first key reach the
        // callback.
        if (strEvent.startsWith("status\":-", 2))
            return;
        callback.onDataInfo(strEvent);
        Log.e("ict","onNewData&&:::::");
    }

    private static String byte2Hex(byte[] bytes) {
        // Three characters per byte: two hex digits and then a newline after every 12th byte, a
        // space otherwise; {0x0A, 0xFF} gives "0A FF " with a trailing space, and an empty array
        // gives "".
        char[] hexChars = new char[bytes.length * 2 + bytes.length];
        int count = 0;
        for (int j = 0; j < bytes.length; ++j) {
            int v = bytes[j] & 0xFF;
            hexChars[count++] = hexArray[v >>> 4];
            hexChars[count++] = hexArray[v & 0x0F];
            hexChars[count++] = (j + 1) % 12 == 0 ? '\n' : ' ';
        }
        return new String(hexChars);
    }

}
