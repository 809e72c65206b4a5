/*
 * Insole variant of the sensor callback, built on the library's BleLocal: it forwards connection,
 * battery and status text to the activity's DeviceCallback and decodes read-data notifications.
 * Each length-valid 0x31 frame updates the rolling hex log and byte count and is handed to its
 * Calibrate on the UI thread, where it only has an effect between Calibrate.start and stop. Unlike
 * BleDevice, failed connection states go straight to callback.onConnected with the status, status
 * strings are shown as battery info, and nothing is posted to EventBus.
 */
package com.health.remode.ict;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.health.remode.activity.home.ConnetActivity;
import com.alnenor.gaitboter.BleLocal;
import com.alnenor.gaitboter.ZkhcBle;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bytedeco.javacpp.BytePointer;

public class BleInsole extends BleLocal {
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private final String name;
    private final Activity activity;
    private final ConnetActivity.DeviceCallback callback;
    private Calibrate calibrate;
    public boolean connected;

    TextView mInfo;
    TextView mMessage;
    TextView mBattery;
    TextView mLength;
    TextView mError;

    /**
     * At most 323 characters: 9 rows of 12 two-digit hex values, each row 36 characters, with the
     * final newline left off.
     */
    private String info = ""; // 36 * 9 - 1
    private long length = 0;

    public BleInsole(Activity activity, ConnetActivity.DeviceCallback callback, String address,
                     String name, byte[] mac, int channel) {
        // The "ict" folder on external storage is given to the library as its data path.
        super(address, mac, channel, 3, new File(Environment.getExternalStorageDirectory(), "ict").getAbsolutePath());
        this.callback = callback;
        this.activity = activity;
        this.name = name;
        this.connected = false;
        this.calibrate = new Calibrate();
    }

    @Override
    protected void onConnectionChanged(int status) {

        // Any non-connected status is reported as it is; success is reported as 0 only after
        // characteristics are discovered.
        if (status != STATE_CONNECTED)
            callback.onConnected(status);
        Log.e("Long", name + "建连" + (status == STATE_CONNECTED ? "成功 " : "失败 ") + status);
    }

    @Override
    protected void onStopDevice() {
        callback.toast(com.health.remode.play.R.string.stop_success);
    }

    @Override
    protected void onDiscoverService(List<BluetoothGattService> services) {
        super.onDiscoverService(services);
    }

    @Override
    protected void onDiscoverCharacteristics(String serviceUuid, List<BluetoothGattCharacteristic> characteristics) {
        super.onDiscoverCharacteristics(serviceUuid, characteristics);
        connected = true;
        callback.onConnected(0);
    }

    @Override
    protected void onBattery(int battery) {
        callback.onBatteryInfo(name + " 的电量 " + battery);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().toString().equals(ZkhcBle.UUID_READ_DATA)) {
            onCharacteristicChanged(characteristic.getValue());
        }
        super.onCharacteristicChanged(gatt, characteristic);
    }


    @Override
    public void onCharacteristicChanged(byte[] message) {
        final int rawCode = 0x00;
        int length = message.length;
        // Byte 0 counts the bytes after the two-byte header; frames that fail this update nothing,
        // not even the views.
        if (length == message[0] + 2) {
            if (message[1] == 0x31) {
                if (message[2] != 0)
                    Log.e("Long", "lose " + id + " " + message[2]);
                this.length += length;
                if (message[2] != rawCode) {
                    int val = message[2] & 0xFF;
                    // When the log is full, the oldest row is dropped and a newline closes the
                    // last remaining row, keeping 9 rows.
                    if (info.length() >= 36 * 9 - 1)
                        info = info.substring(36) + '\n';
                    info += hexArray[val >>> 4];
                    info += hexArray[val & 0x0F];
                    if (info.length() < 36 * 9 - 1)
                        if ((info.length() + 1) % 36 == 0)
                            info += '\n';
                        else
                            info += ' ';
                }
                // Calibration receives every valid 0x31 frame, including those whose byte 2 is
                // zero, on the UI thread; Calibrate reads bytes 15–20, so while it is running a
                // shorter frame makes ByteBuffer.wrap throw.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        calibrate.original(message);
                    }
                });
            }
            // info and length are updated above even when no views are attached; only the display
            // is skipped.
            if (mMessage == null)
                return;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mLength.setText(message.length + "/" + BleInsole.this.length);
                    mInfo.setText(info);
                    mMessage.setText(byte2Hex(message));
                }
            });
        }
    }

    @Override
    protected void onNewStatus(int status) {
        Log.e("Long", id + " new status " + status);
    }

    @Override
    protected void onNewStatus(int status, String strEvent) {
        // The library's status string is shown through the battery-info callback, prefixed with
        // the device name.
        callback.onBatteryInfo(name + " " + strEvent);
    }

    @Override
    protected void onNewData(BytePointer jdata, String strEvent) {
        // Drops JSON events whose text begins {"status":- (a negative status); all others go to
        // onDataInfo.
        if (strEvent.startsWith("status\":-", 2))
            return;
        callback.onDataInfo(strEvent);
    }

    private static String byte2Hex(byte[] bytes) {
        // Three characters per byte, two hex digits and a separator, giving 12 bytes per line with
        // a trailing separator.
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

    @Override
    protected void onWriteValue(UUID service, UUID characteristic, byte[] value) {

    }
}
