/*
 * Receives notification packets from a gait sensor over Bluetooth, checks them and passes them
 * into the native DataProcess library through one native buffer per device, while tracking start,
 * stop and time synchronization. onReceive copies each packet into the buffer, verifies its
 * checksum, then dispatches on its second byte to processData, startSync, deviceSync, handleInfo
 * or the magnetometer report. Native results come back through dataCallback and reach the
 * overridable hooks on runnables posted to the owning ZkhcBle, so setOwner must run before packets
 * arrive. onWrite arms a device when START_CMD is written and onWriteSuccess stops it after
 * STOP_CMD. The static counters are shared by every device: the first device to start fixes
 * timeStart, and the device whose eleventh packet brings initCounter to zero fixes initTimestamp
 * for all.
 */
package com.alnenor.gaitboter;

import android.bluetooth.BluetoothGattCallback;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Pointer;

abstract class GaitCallback extends BluetoothGattCallback {
    public static final int MAGNETOMETER_FAIL = -101;
    static final byte[] START_CMD = new byte[]{2, 49, 1, 52};
    static final byte[] STOP_CMD = new byte[]{2, 49, 0, 51};
    public static final int CALIBRATE_FAIL = -2;
    public static final int CALIBRATE_SUCCESS = -1;
    public static final int MAGNETOMETER_SUCCESS = -100;
    /**
     * Devices started and not yet ended; the increment that reaches 1 sets timeStart.
     */
    private static final AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Counted down once by each device on its eleventh packet; until it reaches zero, every device
     * keeps feeding packets to handle_imu_data.
     */
    private static final AtomicInteger initCounter = new AtomicInteger(2);
    private static final int BUFFER_SIZE = 250;
    public final Pointer pointer;
    public final String address;
    public final byte[] mac;
    public final int id;
    private static long timeStart;
    private static long initTimestamp;
    /**
     * -2 is stopped, 0 is running and idle, 1 is inside processData; manualStop subtracts 2, so -1
     * marks a stop that arrived mid-packet and that processData completes.
     */
    private final AtomicInteger runState = new AtomicInteger(-2);
    /**
     * Native copy of the latest packet, at most 250 bytes; inputLen holds its length for the
     * native handlers.
     */
    private final BytePointer buffer;
    private final DataProcess.DataCallback dataCallback = new DataProcess.DataCallback() {
        @Override
        public void callback(final BytePointer bytePointer, int which) {
            if (bytePointer == null) {
                return;
            }
            // Reads the first 32 bytes of the native result; the leading int is a status code, and
            // a negative value is reported as an event.
            ByteBuffer bb = bytePointer.capacity(8 * 4).asBuffer();
            final int status = bb.getInt();
            if (status < 0) {
                ble.postRunnable(new Runnable() {
                    public void run() {
                        GaitCallback.this.onNewStatus(status);
                    }
                });
                // Zeroes the status in native memory so the same event is not reported again on a
                // later callback.
                bb.putInt(0, 0);
            }
            // Posted on every callback; the result string is fetched from native code when the
            // runnable runs, not when the callback fires.
            ble.postRunnable(new Runnable() {
                public void run() {
                    BytePointer bytePointer = DataProcess.get_unity_result();
                    if (bytePointer != null) {
                        GaitCallback.this.onNewData(null, bytePointer.getString());
                    }
                }
            });
        }
    };
    /**
     * Packets passed to processData since the last reset; lostCount is overwritten from byte 2 of
     * each packet, not accumulated.
     */
    int dataCount;
    int lostCount;
    private int inputLen;
    ZkhcBle<?> ble;
    private long lastTime;
    private int initCount;
    /**
     * 0 until the first synchronized packet after warm-up, then a packet counter that triggers
     * sync_time when it reaches 32.
     */
    private int syncPhase;
    /**
     * Registers the same dataCallback for channels 0 and 1 of this device index, so both channels
     * share one handler.
     */
    GaitCallback(String addr, byte[] macAddr, int idx, int experimentId) {
        this.pointer = DataProcess.get_gait_parameter(idx, experimentId);
        this.address = addr;
        this.mac = macAddr;
        this.id = idx;
        this.dataCount = 0;
        this.lostCount = 0;
        this.synced = false;
        this.inputLen = 0;
        DataProcess.set_data_callback(this.dataCallback, 0, idx);
        DataProcess.set_data_callback(this.dataCallback, 1, idx);
        this.buffer = new BytePointer(BUFFER_SIZE);
    }

    private void endSession() {
        activeCount.decrementAndGet();
        onSessionClosed();
    }
    /**
     * Builds a 9-byte command: a leading 2, then the timestamp in little-endian order, e.g. 0x0102
     * gives {2, 2, 1, 0, 0, 0, 0, 0, 0}.
     */
    private byte[] timeToBytes(long timestamp) {
        return new byte[]{2, (byte) (timestamp & 0xFFL), (byte) (timestamp >> 8L & 0xFFL),
                (byte) (timestamp >> 16L & 0xFFL), (byte) (timestamp >> 24L & 0xFFL),
                (byte) (timestamp >> 32L & 0xFFL), (byte) (timestamp >> 40L & 0xFFL),
                (byte) (timestamp >> 48L & 0xFFL), (byte) (timestamp >> 56L & 0xFFL)};
    }

    /**
     * Reads four bytes as a little-endian int, e.g. {1, 0, 0, 0} gives 1 and {0, 1, 0, 0} gives
     * 256.
     */
    protected int bytes2Int(byte[] bytes, int start) {
        int value = 0;
        for (int i = 3; i >= 0; --i) {
            value = (value << 8) | (bytes[start + i] & 255);
        }
        return value;
    }

    /**
     * Passes bytes 4 to 7 to sync_start and echoes them back after a leading 3; syncPhase 1 puts
     * the next sync_time 32 packets away, timed from lastTime.
     */
    private int startSync(byte[] d) {
        this.syncPhase = 1;
        this.lastTime = System.currentTimeMillis();
        DataProcess.sync_start(this.pointer, this.bytes2Int(d, 4));
        this.sendCommand(new byte[]{3, d[4], d[5], d[6], d[7]});
        return -2;
    }

    /**
     * Sends the current time to the device, and passes the same value to sync_device.
     */
    private int deviceSync() {
        this.syncPhase = 1;
        long now = this.lastTime = System.currentTimeMillis();
        DataProcess.sync_device(this.pointer, now);
        this.sendCommand(timeToBytes(this.lastTime));
        return -3;
    }

    /**
     * True for -2, -4 and lower even values; false for 0 and 1, and for -1, where a stop is
     * requested but still finishing.
     */
    final boolean isStopped() {
        int i = this.runState.get();
        return i < -1 && (i & 1) == 0;
    }

    final int getTotalCount() {
        return this.dataCount + this.lostCount;
    }
    /**
     * Returns -1000 when not idle-running, -1001 when the packet completed a stop, and -1002
     * otherwise.
     */
    int processData(byte[] c) {
        if (!this.runState.compareAndSet(0, 1)) {
            return -1000;
        }
        // Warm-up: until initCounter reaches zero, packets go only to handle_imu_data; only a
        // device's eleventh packet can end warm-up.
        if (this.syncPhase == 0 && initCounter.get() > 0) {
            if (this.initCount++ != 10 || initCounter.decrementAndGet() != 0) {
                DataProcess.handle_imu_data(this.pointer, this.buffer, this.inputLen);
                // Dropping from 1 below zero means manualStop ran during this packet, so the
                // session ends here.
                if (this.runState.decrementAndGet() < 0) {
                    this.endSession();
                    this.ble.notifyStopped(this.id);
                    return -1001;
                }
                return -1002;
            } else {
                initTimestamp = System.currentTimeMillis();
                Log.i("Long", "data init");
            }
        }
        int syncFlags = 0;
        DataProcess.handle_all_data(this.pointer, this.buffer, c.length);
        ++this.dataCount;
        // Byte 2 is taken unsigned, giving 0 to 255.
        this.lostCount = (c[2] & 255);
        long elapsed = 0;
        // First packet after warm-up: elapsed is the time since warm-up ended, and sync_init runs.
        if (this.syncPhase == 0) {
            this.lastTime = initTimestamp;
            elapsed = this.lastTime;
            elapsed = System.currentTimeMillis() - elapsed;
            DataProcess.sync_init(this.pointer);
            // Starting at 2, the following 31 packets carry phases 2 to 32, so the first sync_time
            // comes on the 31st.
            this.syncPhase = 2;
            syncFlags = 1;
        } else {
            // Resynchronize every 32 packets, judged by the phase before this packet
            int phase = this.syncPhase++;
            if ((phase & 31) == 0) {
                this.syncPhase = 1;
                elapsed = System.currentTimeMillis();
                elapsed -= this.lastTime;
                // Elapsed milliseconds since the last sync are truncated to int for sync_time.
                DataProcess.sync_time(this.pointer, (int) elapsed);
                syncFlags = 1;
            }
        }

        // syncFlags is 1 only on packets where sync_init or sync_time ran; elapsed is 0 on the
        // others.
        onGaitData(c, (byte) syncFlags, (int) elapsed);
        if (this.runState.decrementAndGet() < 0) {
            Log.i("Long", this.id + " self stop");
            this.endSession();
            this.ble.notifyStopped(this.id);
            return -1001;
        }
        return -1002;
    }
    int handleInfo(byte[] c) {
        DataProcess.handle_info_data(this.pointer, this.buffer, this.inputLen);
        this.onInfoData(c);
        return -1;
    }
    abstract void onGaitData(byte b[], byte syncFlags, int time);
    abstract void onInfoData(byte b[]);
    abstract void sendCommand(byte b[]);
    abstract void onStart(long timestamp);
    abstract void onSessionClosed();
    public static long getTimeStart() {
        return timeStart;
    }
    /**
     * Resets the shared counters between runs; runState is per device and left unchanged.
     */
    public static void initStatus() {
        GaitCallback.activeCount.set(0);
        GaitCallback.initCounter.set(2);
    }
    /**
     * Stops at once when idle-running; when a packet is in progress, processData finishes the
     * stop. Returns true when no packet was in progress.
     */
    final boolean manualStop() {
        int i = this.runState.getAndAdd(-2);
        if (i == 0) {
            Log.i("Long", this.id + " manual stop");
            this.endSession();
            this.ble.notifyStopped(this.id);
            return true;
        } else {
            return ((i & 1) == 0);
        }
    }
    /**
     * Returns -100 for an oversized packet or bad checksum, -500 for packets not handled here, and
     * otherwise the result of the chosen handler.
     */
    int onReceive(final byte[] data) {
        if (data.length > BUFFER_SIZE) {
            Log.e("Long", "packet too long: " + data.length);
            return -100;
        }
        this.inputLen = data.length;
        // The native buffer must hold the packet before the checksum and the later native handlers
        // read it.
        this.buffer.put(data);
        int checksum = DataProcess.handle_data_checksum(this.buffer, this.inputLen);
        if (checksum != 0) {
            Log.e("Long", "bad checksum");
            return -100;
        } else if (data[0] < 1) {
            return -500;
        } else if (data[1] == 49) {
            return processData(data);
        } else if (data[1] == 97) {
            if (data[2] == 1) {
                return startSync(data);
            }
            if (data[2] == 0) {
                return deviceSync();
            }
        } else if (data[1] != 48 || data[2] == 52) {
            if (data[1] == 58 && data[2] == 3) {
                // A nonzero byte 3 reports failure.
                final int magnetometerStatus = (data[3] != 0 ? MAGNETOMETER_FAIL : MAGNETOMETER_SUCCESS);
                ble.postRunnable(new Runnable() {
                    public void run() {
                        GaitCallback.this.onNewStatus(magnetometerStatus);
                        if (magnetometerStatus == MAGNETOMETER_SUCCESS) {
                            // On success, three little-endian shorts from offset 4 are formatted
                            // as "x, y z".
                            ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                            ((Buffer) bb).position(4);
                            GaitCallback.this.onNewStatus(magnetometerStatus,
                                    new StringBuilder().append(bb.getShort())
                                            .append(", ").append(bb.getShort())
                                            .append(" ").append(bb.getShort())
                                            .toString());
                        }
                    }
                });
            }
        } else {
            return handleInfo(data);
        }
        return -500;
    }

    protected abstract void onStopDevice();
    /**
     * Stops only after STOP_CMD has been written successfully, not when it is queued.
     */
    protected void onWriteSuccess(byte[] c) {
        if (Arrays.equals(STOP_CMD, c)) {
            this.manualStop();
        }
    }

    void setOwner(ZkhcBle<?> ble) {
        this.ble = ble;
    }
    /**
     * Resets the native parameters and counters; runState and sync state are left as they are.
     */
    public void reset(int experimentId) {
        DataProcess.reset_gait_parameter(this.pointer, this.id, experimentId);
        this.dataCount = 0;
        this.lostCount = 0;
        this.synced = false;
    }
    protected void onNewData(BytePointer p, String str) {
    }
    protected void onNewStatus(int status) {
    }
    protected void onNewStatus(int status, String s) {
    }

    /**
     * Only arms a stopped device, so repeated START_CMD writes while running do nothing; warm-up
     * and sync state are reset per device.
     */
    void onWrite(byte[] c) {
        if (Arrays.equals(START_CMD, c) && this.runState.get() < -1) {
            if (activeCount.incrementAndGet() == 1) {
                timeStart = System.currentTimeMillis();
                // Only the first device to start resets the shared warm-up countdown.
                initCounter.set(2);
            }
            this.lastTime = 0L;
            this.initCount = 0;
            this.syncPhase = 0;
            this.runState.set(0);
            this.onStart(GaitCallback.timeStart);
        }
    }
    /**
     * Set by subclasses from native sync results; cleared by the constructor and reset.
     */
    boolean synced;
}
