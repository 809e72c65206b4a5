/*
 * Manages one Android GATT connection to a sensor and feeds its notifications into the inherited
 * packet parser. connectGatt starts an auto-connecting GATT session; onConnectionStateChange, run
 * through ble, keeps the BluetoothGatt, starts service discovery and arms a 4-second reconnect
 * task. onServicesDiscovered caches the services and posts a handler that cancels that task and
 * enables notifications on the data characteristic; each notification then goes through onReceive
 * into onNewData status events. Reads, writes and notification setup all find characteristics
 * through findCharacteristic, which depends on the services cache filled by discovery, and a
 * non-null gatt is what counts as connected.
 */
package com.alnenor.gaitboter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BleLocal extends BleCallback {
    /**
     * Standard Client Characteristic Configuration descriptor; writing it tells the peripheral to
     * start or stop sending notifications.
     */
    private final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Survives reconnects: an entry is replaced only when a later discovery reports more
     * characteristics for the same UUID string.
     */
    private final Map<String, BluetoothGattService> services = new HashMap<>();
    /**
     * Lookup cache keyed by the service UUID string followed by the characteristic UUID string,
     * filled lazily by findCharacteristic.
     */
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private BluetoothGatt gatt = null;
    private Context context;
    private BluetoothDevice device;
    /**
     * Pending delayed reconnect, or null; created on connect and cancelled once services are
     * discovered or the link fails or drops.
     */
    private Runnable reconnectTask;

    public BleLocal(String address, byte[] mac, int channel, String dataName) {
        this(address, mac, channel, 3, dataName);
    }

    public BleLocal(String address, byte[] mac, int channel, int experimentId, String dataName) {
        super(address, mac, channel, experimentId, dataName);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic response) {
        int dataType = onReceive(response.getValue());
        if (dataType > -1000) {
            // only hardware info (-1) and error codes from -999 to -100 are reported
            if (dataType == -1 || dataType <= -100) {
                onNewData(null, "{\"status\":" + dataType + (dataType == -1 ? ",\"value\":\"hardInfo\"}" : "}"));
            }
        } else if (dataType == -1001) {
            onStopDevice();
        }
    }


    @Override
    public boolean writeValueForCharacteristic(String serviceUuid, String characteristicUuid, byte[] value, int writeType) {
        if (gatt != null) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
            if (characteristic != null) {
                characteristic.setWriteType(writeType);
                Log.i("Long", address + " write " + Arrays.toString(value));
                characteristic.setValue(value);
                // onWrite fires before the write is queued, so it runs even when
                // writeCharacteristic then returns false.
                onWrite(value);
                // True only means the write was queued; the confirmation arrives in
                // onCharacteristicWrite.
                return gatt.writeCharacteristic(characteristic);
            }
        }
        return false;
    }

    @Override
    public boolean readValueForCharacteristic(String serviceUuid, String characteristicUuid) {
        if (gatt != null) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
            if (characteristic != null) {
                // The value arrives later in onCharacteristicRead, which passes its first byte to
                // onBattery whatever characteristic was read.
                return gatt.readCharacteristic(characteristic);
            }
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        // True from the moment the link is up, before services are discovered, so calls made in
        // that window still fail at findCharacteristic.
        return gatt != null;
    }

    @Override
    public boolean setNotify(String serviceUuid, String characteristicUuid, boolean enable) {
        if (gatt != null) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
            // Enabling needs both the local subscription and a write of the descriptor to the
            // peripheral; if a later step fails, false is returned after the local subscription
            // has already changed.
            if (characteristic != null && gatt.setCharacteristicNotification(characteristic, enable)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    if (descriptor.setValue(value)) {
                        return gatt.writeDescriptor(descriptor);
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean readBattery() {
        return readValueForCharacteristic(ZkhcBle.UUID_SERVICE_BATTERY, ZkhcBle.UUID_READ_BATTERY);
    }

    public void readRssi() {
        if (gatt != null) {
            gatt.readRemoteRssi();
        }
    }

    @Override
    protected void onDiscoverService(List<BluetoothGattService> discoveredServices) {
        for (BluetoothGattService service : discoveredServices) {
            String serviceUuid = service.getUuid().toString();
            // UUIDs are compared as strings from UUID.toString, which is lowercase with hyphens,
            // so the ZkhcBle constants must match that form.
            if (ZkhcBle.UUID_SERVICE_DATA.equals(serviceUuid) || ZkhcBle.UUID_SERVICE_BATTERY.equals(serviceUuid)) {
                discoverCharacteristics(serviceUuid);
            }
        }
    }

    @Override
    public void discoverCharacteristics(String serviceUuid) {
        BluetoothGattService service = services.get(serviceUuid);
        if (service != null) {
            List<BluetoothGattCharacteristic> discoveredCharacteristics = service.getCharacteristics();
            // The battery service passes the outer filter but nothing is subscribed for it;
            // battery is read on request through readBattery.
            if (discoveredCharacteristics != null && ZkhcBle.UUID_SERVICE_DATA.equals(serviceUuid)) {
                for (BluetoothGattCharacteristic characteristic : discoveredCharacteristics) {
                    String characteristicUuid = characteristic.getUuid().toString();
                    if (ZkhcBle.UUID_READ_DATA.equals(characteristicUuid)) {
                        // The result of setNotify is not checked here.
                        setNotify(ZkhcBle.UUID_SERVICE_DATA, ZkhcBle.UUID_READ_DATA, true);
                    }
                }
            }
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.i("Long", "mtu " + mtu + "  " + status);
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final List<BluetoothGattService> discoveredServices = gatt.getServices();
            Log.i("Long", address + " service " + gatt);
            for (BluetoothGattService service : discoveredServices) {
                String serviceUuid = service.getUuid().toString();
                BluetoothGattService oldService = services.get(serviceUuid);
                // Keeps whichever copy lists more characteristics: a cached service with 3 is not
                // replaced by a new discovery listing 2, but is replaced by one listing 4.
                if (oldService == null || oldService.getCharacteristics().size() < service.getCharacteristics().size()) {
                    services.put(serviceUuid, service);
                }
            }
            if (ble != null) {
                // Handled through ble.postRunnable, as in onConnectionStateChange; the services
                // cache is filled before posting, so findCharacteristic called from
                // onDiscoverService can see it.
                ble.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (reconnectTask != null) {
                            ble.removeRunnable(reconnectTask);
                            reconnectTask = null;
                        }
                        onDiscoverService(discoveredServices);
                    }
                });
                ble.sendPacket(this.id);
            }
        }
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        Log.i("Long", address + " connect " + status + " " + newState);
        if (ble != null) {
            // GATT callbacks arrive on a binder thread; all state changes are posted through ble,
            // and nothing happens at all when ble is null.
            ble.postRunnable(new Runnable() {
                @Override
                public void run() {
                    int state;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        gatt.close();
                        if (reconnectTask != null) {
                            ble.removeRunnable(reconnectTask);
                            reconnectTask = null;
                        }
                        manualStop();
                        // The raw GATT status is reported as the state, so listeners get that
                        // nonzero status number rather than one of the STATE_ constants.
                        state = status;
                    } else {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            BleLocal.this.gatt = gatt;
                            // Completion arrives in onServicesDiscovered, whose posted handler
                            // cancels the reconnect task armed below.
                            gatt.discoverServices();
                            // reconnect if service discovery does not finish in time
                            reconnectTask = new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("Long", "local reconnect");
                                    // disconnectGatt also reports STATE_DISCONNECT_SUCCESS, so
                                    // listeners see a disconnect before the new attempt with the
                                    // saved context and device.
                                    disconnectGatt();
                                    reconnectTask = null;
                                    connectGatt(context, device);
                                }
                            };
                            ble.postRunnableDelayed(reconnectTask, 4000);
                            state = STATE_CONNECTED;
                        } else {
                            if (reconnectTask != null) {
                                ble.removeRunnable(reconnectTask);
                                reconnectTask = null;
                            }
                            manualStop();
                            // A clean disconnect is reported as -1.
                            state = -1;
                        }
                    }
                    onConnectionChanged(state);
                }
            });
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onWriteSuccess(characteristic.getValue());
            onWriteValue(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
            Log.i("Long", address + " write success");
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The first byte is a signed Java byte widened to int, so 0x64 reports 100 while bytes
            // above 0x7F come out negative.
            onBattery(characteristic.getValue()[0]);
        }
    }


    void connectGatt(Context context, BluetoothDevice device) {
        if (reconnectTask != null) {
            // Cancels any pending reconnect so it cannot fire during the new attempt.
            ble.removeRunnable(reconnectTask);
        }
        Log.e("Long", "local connect " + device.getAddress());
        reset(1);
        this.context = context;
        this.device = device;
        // autoConnect is true, so Android connects whenever the device becomes available instead
        // of giving up on a timeout; this object receives the GATT callbacks.
        device.connectGatt(context, true, this);
    }

    void disconnectGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // Reported even when there was no gatt to close.
        onConnectionChanged(STATE_DISCONNECT_SUCCESS);
    }

    private BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String characteristicUuid) {
        // Checks the cache first, then scans the cached service's characteristics by UUID string;
        // a miss returns null and is not cached, so it is rescanned next time.
        BluetoothGattCharacteristic characteristic = characteristics.get(serviceUuid + characteristicUuid);
        if (characteristic != null) {
            return characteristic;
        } else {
            BluetoothGattService service = services.get(serviceUuid);
            if (service != null) {
                List<BluetoothGattCharacteristic> discoveredCharacteristics = service.getCharacteristics();
                if (discoveredCharacteristics != null) {
                    for (BluetoothGattCharacteristic ch : discoveredCharacteristics) {
                        String uuid = ch.getUuid().toString();
                        if (uuid.equals(characteristicUuid)) {
                            characteristics.put(serviceUuid + characteristicUuid, ch);
                            return ch;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected abstract void onStopDevice();
}
