/*
 * Adapts GaitSyncDevice to a callback-style device API in which data travels through the inherited
 * ble object, addressed by mac, rather than through a GATT connection. processData hands each raw
 * packet to the subclass first, then to the parent parser, and turns hardware-info and error
 * results into JSON status events through onNewData. Reads collapse to a battery request and
 * writes to a raw ble write. The remaining GATT-style hooks are empty defaults that BleLocal
 * overrides.
 */
package com.alnenor.gaitboter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

public abstract class BleCallback extends GaitSyncDevice {
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_CONNECT_FAIL = 1;
    public static final int STATE_DISCONNECT_SUCCESS = 2;
    public static final int STATE_DISCONNECT_FAIL = 3;
    public static final int STATE_DETACHED = 4;

    public BleCallback(String address, byte[] mac, int channel, String dataName) {
        // Defaults experimentId to 3.
        this(address, mac, channel, 3, dataName);
    }

    public BleCallback(String address, byte[] mac, int channel, int experimentId, String dataName) {
        super(address, mac, channel, experimentId, dataName);
    }

    @Override
    final int processData(byte[] value) {
        // Runs before parsing, so the subclass sees the packet even when the parser rejects it.
        onCharacteristicChanged(value);
        int dataType = super.processData(value);
        // only hardware info (-1) and error codes from -999 to -100 are reported
        if (dataType > -1000 && (dataType == -1 || dataType <= -100)) {
            // For example -1 becomes {"status":-1,"value":"hardInfo"} and -150 becomes
            // {"status":-150}, while -50 and -1000 emit nothing.
            onNewData(null, "{\"status\":" + dataType + (dataType == -1 ? ",\"value\":\"hardInfo\"}" : "}"));
        }
        return dataType;
    }

    public boolean writeValueForCharacteristic(String serviceUuid, String characteristicUuid, byte[] value, int writeType) {
        // Service and characteristic UUIDs and writeType are ignored; true only means ble was
        // present to take the bytes.
        if (ble != null) {
            ble.writeUsbCharacteristic(mac, value);
            return true;
        }
        return false;
    }

    public boolean readValueForCharacteristic(String serviceUuid, String characteristicUuid) {
        return readBattery();
    }

    public boolean readBattery() {
        if (ble != null) {
            ble.writeUsb(mac);
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public void readRssi() {

    }

    protected abstract void onConnectionChanged(int state);

    public void onCharacteristicChanged(Object characteristic, Object descriptor) {

    }

    protected void onDiscoverService(List<BluetoothGattService> discoveredServices) {
    }

    protected void onDiscoverCharacteristics(String serviceUuid, List<BluetoothGattCharacteristic> discoveredCharacteristics) {

    }

    protected abstract void onWriteValue(UUID service, UUID characteristic, byte[] value);

    protected abstract void onBattery(int battery);

    protected abstract void onCharacteristicChanged(byte[] value);

    @Deprecated
    public void discoverService() {
    }

    @Deprecated
    public void discoverCharacteristics(String serviceUuid) {
    }

    @Deprecated
    public boolean setNotify(String serviceUuid, String characteristic, boolean isNotify) {
        return true;
    }

}
