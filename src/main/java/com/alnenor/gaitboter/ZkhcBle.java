/*
 * Keeps up to 21 gait sensors in a list whose index is the device id, with null in empty slots. A
 * sensor in a BleLocal slot is driven over Bluetooth GATT; any other sensor goes through a
 * UsbCenter addressed by its MAC. Device events come in through the package-level notify and wait
 * methods, which post their work onto the handler and report to the DeviceState listener from
 * there. Stopping has two phases: waitForTick or noWaitForTick stores a runnable and stop commands
 * go out. The runnable runs once every present device reports stopped, and reset() follows.
 */
package com.alnenor.gaitboter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public final class ZkhcBle<E extends BleCallback> extends ArrayList<E> {
    public static final String VERSION = "1.6.2";
    public static final String[] SIGNATURE = {
            "L_Yard", "R_Yard", "L_Calf", "R_Calf",
            "L_Thigh", "R_Thigh", "Hip", "L_Pelvis", "R_Pelvis",
            "Head", "L_Hand", "R_Hand", "L_Forearm", "R_Forearm",
            "L_Upperarm", "R_Upperarm", "L_Shoulder", "R_Shoulder",
            "Thorax", "Trunk", "Waist"
    };
    // Slot indices that serve as device ids.
    public static final int L_FOOT = 0, R_FOOT = 1, HIP = 6;
    public static final int L_CALF = 2, R_CALF = 3;
    public static final int L_THIGH = 4, R_THIGH = 5;
    public static final int L_FOREARM = 12, R_FOREARM = 13;
    public static final int L_UPPERARM = 14, R_UPPERARM = 15;
    public static final boolean USB_BLE = true;

    // The notify and wait methods post their work, and the delayed writes, through this handler.
    private Handler handler;
    private final BluetoothAdapter bluetoothAdapter;
    private final DeviceState deviceState;
    // Null until setUsbCenter is called; config, the connect methods and the disconnect methods
    // return false while it is null.
    private UsbCenter usbCenter;

    // Mode given to the last reset(int); reset() reuses it after a stop completes.
    private int resetMode;
    // Pairing MAC parsed by config: 7 bytes with a leading '^' or 6 without. connect() clears it,
    // and notifySyncDone acts only when it holds 6 bytes.
    private byte[] macBytes;
    // Runnable from waitForTick or noWaitForTick; it runs once when all devices have stopped and
    // is then cleared.
    private Runnable stopCallback;

    public static final String UUID_SERVICE_DATA = "0003cdd0-0000-1000-8000-00805f9b0131";
    public static final String UUID_WRITE_DATA = "0003cdd2-0000-1000-8000-00805f9b0131";
    public static final String UUID_READ_DATA = "0003cdd1-0000-1000-8000-00805f9b0131";
    public static final String UUID_SERVICE_BATTERY = "0000180f-0000-1000-8000-00805f9b34fb";
    public static final String UUID_READ_BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SERVICE_NAME = "00001800-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";

    // Places the item in the slot named by its own id; a null item changes nothing and returns
    // null.
    public E set(E item) {
        if (item == null) return null;

        item.setOwner(this);
        return super.set(item.id, item);
    }

    @Override
    @Deprecated
    public E set(int index, E item) {
        if (item != null) item.setOwner(this);
        return super.set(index, item);
    }

    @Override
    public void clear() {
        disconnect();
    }

    @Override
    public E remove(int index) {
        // Empties the slot rather than shifting later elements, so every other device keeps its
        // index. An already empty slot returns null and skips the gait-parameter removal.
        BleCallback item = get(index);
        if (item != null) {
            DataProcess.remove_gait_parameter(index);
            item.setOwner(null);
            super.set(index, null);
        }
        return (E)item;
    }

    void setUsbCenter(UsbCenter center) {
        usbCenter = center;
    }

    void sendPacket(final int id) {
        final BleCallback target = get(id);
        if (target == null) return;
        // Without a pair MAC the device is sent HEADER_OK after 500 ms, and
        // onDiscoverCharacteristics is then called for the data service with null. With a pair MAC
        // it gets a pairing frame.
        byte[] paramBytes = target.pairMac;
        if (paramBytes == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (target instanceof BleLocal) {
                        target.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                                GaitSyncDevice.HEADER_OK, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    else usbCenter.deliverWrite(target.mac, GaitSyncDevice.HEADER_OK);
                    target.onDiscoverCharacteristics(UUID_SERVICE_DATA, null);
                }
            }, 500);
        }
        else {
            // length, '0', '1', payload length, payload, checksum
            final int paramLength = paramBytes.length;
            // With a 6-byte MAC, buf has 11 bytes: buf[0] = 9, buf[3] = 6, the MAC fills indexes 4
            // to 9, and the checksum lands at index 10.
            final byte[] buf = new byte[5 + paramLength];
            buf[0] = (byte)(3 + paramLength);
            buf[1] = 0x30;
            buf[2] = 0x31;
            buf[3] = (byte)paramLength;
            System.arraycopy(target.pairMac, 0, buf, 4, paramLength);
            final int dst = 1 + buf[0];
            buf[dst] = 0;
            // The checksum is the byte-wrapping sum of every byte before it, the length byte
            // included.
            for (int i = 0; i < dst; ++i) buf[dst] += buf[i];
            // BLE writes wait 1000 ms; the USB path sends the frame at once.
            if (target instanceof BleLocal) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        target.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                                buf, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                }, 1000);
            }
            else usbCenter.deliverWrite(target.mac, buf);
        }
    }

    void waitCallback(final int id, final int remaining) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-positive remaining count means this device has finished waiting. A
                // positive one is reported as -1001 with remaining * 4, so 3 gives 12.
                if (remaining <= 0) {
                    Log.i("Long", id + " wait callback");
                    BleCallback callback = get(id);
                    if (callback == null) return;
                    // Only when updateWaitState returns true is STOP sent and the active devices
                    // counted.
                    if (callback.updateWaitState(0, -1)) {
                        if (callback instanceof BleLocal)
                            callback.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                                    GaitCallback.STOP_CMD, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        else usbCenter.deliverWrite(callback.mac, GaitCallback.STOP_CMD);
                        int active = 0;
                        for (GaitSyncDevice device : ZkhcBle.this) {
                            if (device != null && device.isActive()) ++active;
                        }
                        // While other devices are still active, -1000 is reported with their
                        // count; otherwise the stop is finished.
                        if (active > 0) deviceState.onStopMessage(-1000, active, id);
                        else {
                            Log.i("Long", "finish wait");
                            stopDevices();
                        }
                    }
                }
                else deviceState.onStopMessage(-1001, remaining * 4, id);
            }
        });
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    void notifyDeviceState(final int id, int stateCode, int reason) {
        // Any code of -1 or higher posts state 1 for the device, whatever its value; lower codes
        // post nothing, and reason is not passed on.
        if (stateCode >= -1) handler.post(new Runnable() {
            @Override
            public void run() {
                deviceState.onDeviceState(id, 1);
            }
        });
    }

    void notifyDeviceReady(final int id, final boolean found) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deviceState.onDeviceReady(id, found);
            }
        });
    }

    void checkVersionPair(GaitSyncDevice source) {
        // The source sync name must be non-null. A leading '^' is stripped before comparing.
        String target = source.syncName;
        // A source of "^AB" matches only an unmarked "AB", while a source of "AB" matches either
        // "AB" or "^AB".
        boolean targetMarked = target.startsWith("^");
        if (targetMarked) target = target.substring(1);
        for (GaitSyncDevice other : this) {
            if (other == null || source == other) continue;
            String otherName = other.syncName;
            if (otherName == null) continue;
            boolean otherMarked = otherName.startsWith("^");

            boolean mismatch;
            // A '^'-prefixed source counts any other '^'-prefixed sync name as a mismatch. Otherwise
            // the strings must match after stripping the other's '^'.
            if (targetMarked) mismatch = otherMarked || !otherName.equals(target);
            else mismatch = otherMarked ? !otherName.substring(1).equals(target) : !otherName.equals(target);

            // Only the first mismatch is reported, once, and then the scan stops.
            if (mismatch) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceState.onBadPair();
                    }
                });
                break;
            }
        }
    }

    void notifyStopped(final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Long", id + " stopped callback");
                GaitCallback subject = get(id);
                if (subject == null) return;
                // Marks this device stopped before checking whether the whole set is done.
                subject.onStopDevice();
                if (stopCallback == null) return;
                // With a pending stop callback, it runs only when every non-null slot reports
                // stopped.
                boolean unfinished = false;
                for (GaitCallback device : ZkhcBle.this) {
                    if (device != null && !device.isStopped()) {
                        unfinished = true;
                    }
                }
                if (!unfinished) {
                    Log.i("Long", "stopped finally");
                    stopCallback.run();
                    // Cleared before reset so a later stop notification cannot run the same
                    // callback again.
                    stopCallback = null;
                    reset();
                }
            }
        });
    }

    void removeRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    void postRunnableDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    void notifySyncDone(final int id) {
        // Only a plain 6-byte pair MAC from config triggers this; a '^' config or connect() leaves
        // it silent.
        if (macBytes != null && macBytes.length == 6) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("Long", "sync done " + id);
                    if (id >= 0) {
                        BleCallback callback = get(id);
                        // A BLE device is disconnected; an empty slot or a USB device leads to
                        // requestDevices on the USB center instead.
                        if (callback instanceof BleLocal) {
                            ((BleLocal) callback).disconnectGatt();
                        } else {
                            usbCenter.requestDevices();
                        }
                    }
                    // Reported even for a negative id.
                    deviceState.onDeviceUpdated(id);
                }
            });
        }
    }

    // Asks the USB center for the battery of the given MAC, and does nothing before setUsbCenter.
    void writeUsb(byte[] mac) {
        if (usbCenter != null) usbCenter.queryBattery(mac);
    }

    void writeUsbCharacteristic(byte[] mac, byte[] value) {
        if (usbCenter != null) usbCenter.deliverWrite(mac, value);
    }

    public interface DeviceState {
        void onDeviceUpdated(int id);

        void onDeviceState(int id, int state);

        void onStopMessage(int msg, int param, int id);

        void onDeviceReady(int id, boolean ready);

        void onBadPair();
    }

    public ZkhcBle(final BluetoothAdapter adapter, Handler theHandler, DeviceState ds, int bleHint) {
        // The capacity alone leaves the list empty, so 21 nulls are added to make every id slot
        // reachable through get and set.
        super(SIGNATURE.length);
        bluetoothAdapter = adapter;
        usbCenter = null;
        handler = theHandler;
        deviceState = ds;
        resetMode = 0;
        for (int i = 0; i < SIGNATURE.length; ++i) add(null);
    }

    public ZkhcBle(Handler theHandler, DeviceState ds) {
        // Passes no Bluetooth adapter.
        this(null, theHandler, ds, 0);
    }

    public boolean config(final Context context, final String address) {
        if (usbCenter == null || address == null) return false;
        // Accepts an optional '^', then six colon-separated pairs of upper-case hex digits;
        // lower-case digits fail.
        if (!Pattern.matches("^\\^?(?:[0-9A-F]{2}:){5}[0-9A-F]{2}$", address)) return false;
        int end;
        int i = 0;
        int cnt = 0;
        // a leading '^' is kept as the first byte
        if (address.charAt(i) == '^') {
            macBytes = new byte[7];
            macBytes[cnt++] = '^';
            i = 1;
            // With '^' the pairs start at index 1 and end is 18, so i runs 1, 4, ..., 16. Without
            // it end is 17 and i runs 0, 3, ..., 15. Either way six pairs are read.
            end = 1 + i + 16;
        }
        else {
            macBytes = new byte[6];
            end = i + 17;
        }
        // parse "XX:" hex pairs
        for (; i < end; i += 3, ++cnt) {
            byte ch = 0;
            char it = address.charAt(i);
            // Each pair is high digit * 16 + low digit, so "3F" gives 3 * 16 + 15 = 63. Values
            // above 127 wrap into negative bytes with the same bit pattern.
            ch += (it >= '0' && it <= '9' ? it - '0' : it - 'A' + 10) * 16;
            it = address.charAt(i + 1);
            ch += it >= '0' && it <= '9' ? it - '0' : it - 'A' + 10;
            macBytes[cnt] = ch;
        }
        if (address.charAt(0) == '^') {
            // In the '^' form, HIP shares the full 7-byte array with the marker, and every other
            // present device gets a 6-byte copy without it. All of them are then reached through
            // the USB device list.
            for (E callback : this) {
                if (callback == null) continue;
                callback.pairMac = callback.id == HIP ? macBytes :
                        Arrays.copyOfRange(macBytes, 1, macBytes.length);
            }
            usbCenter.sendDeviceList();
        }
        else {
            // The plain form pairs only slot 0, or slot 1 when slot 0 is empty; if both are empty
            // the listener gets -1 and config fails.
            BleCallback callback = get(0);
            if (callback == null) {
                callback = get(1);
                if (callback == null) {
                    deviceState.onDeviceUpdated(-1);
                    return false;
                }
            }
            callback.pairMac = macBytes;
            if (callback instanceof BleLocal)
                ((BleLocal) callback).connectGatt(context, bluetoothAdapter.getRemoteDevice(Utils.formatAddress(callback.address)));
            else usbCenter.sendConnect(callback.mac);
        }
        return true;
    }

    public boolean connect(Context context) {
        // Returns false without a USB center, before connecting anything, even when BLE devices
        // are present.
        if (usbCenter == null) return false;
        // Clearing the pair MAC keeps notifySyncDone from reporting after this connect.
        macBytes = null;
        for (E callback : this) {
            if (callback instanceof BleLocal) {
                ((BleLocal) callback).connectGatt(context,
                        bluetoothAdapter.getRemoteDevice(Utils.formatAddress(callback.address)));
            }
        }
        usbCenter.sendDeviceList();
        return true;
    }

    public boolean connect(Context context, boolean rebootScanning) {
        return false;
    }

    public boolean connect(Context context, int id) {
        if (usbCenter == null) return false;
        GaitSyncDevice device = get(id);
        // An empty slot still counts as success.
        if (device == null) return true;

        device.reset(1);
        if (device instanceof BleLocal)
            ((BleLocal) device).connectGatt(context, bluetoothAdapter.getRemoteDevice(Utils.formatAddress(device.address)));
        else usbCenter.sendConnect(device.mac);

        return true;
    }

    public void readBattery() {
        // BLE devices read the battery characteristic one by one, while all USB devices are
        // covered by a single status request.
        for (E callback : this) {
            if (callback instanceof BleLocal) {
                callback.readValueForCharacteristic(UUID_SERVICE_BATTERY, UUID_READ_BATTERY);
            }
        }
        if (usbCenter != null) usbCenter.requestStatus();
    }

    public boolean disconnect() {
        // Without a USB center nothing is disconnected, not even BLE devices.
        if (usbCenter == null) return false;
        for (E callback : this) {
            if (callback instanceof BleLocal) {
                ((BleLocal) callback).disconnectGatt();
            }
        }
        usbCenter.requestDevices();
        return true;
    }

    public boolean disconnect(int id) {
        if (usbCenter == null) return false;
        GaitSyncDevice device = get(id);
        if (device != null) {
            if (device instanceof BleLocal) {
                ((BleLocal) device).disconnectGatt();
            }
            else {
                usbCenter.sendDisconnect(device.mac);
            }
        }
        return true;
    }

    public void reset() {
        // Uses the mode stored by the last reset(int), or 0 if none was given; devices are reset
        // with 0 here but with 1 in reset(int).
        DataProcess.reset_system(resetMode);
        for (E callback : this) {
            if (callback != null) callback.reset(0);
        }
    }

    public void reset(int mode) {
        resetMode = mode;
        DataProcess.reset_system(mode);
        for (E callback : this) {
            if (callback != null) callback.reset(1);
        }
    }

    public void startMeasuring() {
        for (E callback : this) {
            if (callback instanceof BleLocal) {
                callback.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                        GaitCallback.START_CMD, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
        }
        // USB devices get one broadcast, while BLE devices are written one at a time above.
        if (usbCenter != null) usbCenter.broadcastWrite(GaitCallback.START_CMD);
    }

    private void stopDevices() {
        Log.i("Long", "stop devices");
        // There is nothing to finish unless a stop was requested through waitForTick or
        // noWaitForTick.
        if (stopCallback == null) return;
        boolean unfinished = false;
        for (E device : this) {
            if (device != null && !device.isStopped()) {
                unfinished = true;
            }
        }
        if (!unfinished) {
            Log.i("Long", "stopped directly");
            stopCallback.run();
            stopCallback = null;
            reset();
        }
    }

    public void stopMeasuring() {
        for (E callback : this) {
            if (callback instanceof BleLocal) {
                callback.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                        GaitCallback.STOP_CMD, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
        }
        if (usbCenter != null) usbCenter.broadcastWrite(GaitCallback.STOP_CMD);
    }

    public void writeName(byte[] name) { }

    public void writeValue(byte[] value) {
        for (E callback : this) {
            if (callback instanceof BleLocal) {
                callback.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                        value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
        }
        if (usbCenter != null) usbCenter.broadcastWrite(value);
    }

    public void stopWaiting() {
        boolean notFinished = false;
        boolean got = false;
        for (E callback : this) {
            if (callback == null || !callback.isActive()) continue;
            // A device whose wait state refuses the change keeps the whole set from finishing.
            if (callback.updateWaitState(0, 1)) {
                got = true;
                if (callback instanceof BleLocal) {
                    callback.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                            GaitCallback.STOP_CMD, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }
                else usbCenter.deliverWrite(callback.mac, GaitCallback.STOP_CMD);
            }
            else notFinished = true;
        }
        // Finishes only when at least one active device was stopped and none refused; inactive
        // devices are skipped.
        if (got && !notFinished) {
            Log.i("Long", "stop wait");
            stopDevices();
        }
    }

    public void waitForTick(Runnable runnable) {
        if (runnable == null) return;
        stopCallback = runnable;
        int i = 0;
        // One count per slot, kept aligned with the list by i, so empty slots stay 0.
        int[] ticks = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        int max = 0;
        for (E callback : this) {
            if (callback != null) {
                ticks[i] = callback.getTotalCount();
                if (max < ticks[i]) max = ticks[i];
            }
            ++i;
        }
        int waiting = 0;
        i = 0;
        for (E callback : this) {
            if (callback != null) {
                // devices lagging more than 16 ticks behind keep running until they catch up
                if (max - ticks[i] > 16 || callback.isActive()) {
                    callback.updateWaitState(1, max);
                    ++waiting;
                }
                else {
                    if (callback instanceof BleLocal) {
                        callback.writeValueForCharacteristic(UUID_SERVICE_DATA, UUID_WRITE_DATA,
                                GaitCallback.STOP_CMD, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    else usbCenter.deliverWrite(callback.mac, GaitCallback.STOP_CMD);
                }
            }
            ++i;
        }
        // The listener gets the waiting count with id -1; with nothing waiting, the stop finishes
        // now.
        if (waiting > 0) deviceState.onStopMessage(-1000, waiting, -1);
        else {
            Log.i("Long", "no need wait");
            stopDevices();
        }
    }

    public void noWaitForTick(Runnable runnable) {
        if (runnable == null) return;
        stopCallback = runnable;
        // stopDevices runs the callback only if every device already reports stopped; otherwise
        // notifyStopped finishes it later.
        stopMeasuring();
        stopDevices();
    }

    public void startCalibrating() {
        // Only USB devices receive the listen commands; BLE devices get nothing.
        if (usbCenter != null) usbCenter.broadcastWrite(GaitSyncDevice.LISTEN_CMD);
    }

    public void stopCalibrating() {
        if (usbCenter != null) usbCenter.broadcastWrite(GaitSyncDevice.LISTEN_CMD_STOP);
    }

    public void startRecording() {
        // Recording is a mark in DataProcess: 1 starts and 2 stops.
        DataProcess.set_mark(1);
    }

    public void stopRecording() {
        DataProcess.set_mark(2);
    }

    public void resetHeading(int id) {
        // Ids 0 to 2 become marks 100 to 102, so id 1 gives 101; any other id is ignored.
        if (id >= 0 && id < 3) DataProcess.set_mark(100 + id);
    }

    public final void setInterval(int milliseconds) {

    }
}
