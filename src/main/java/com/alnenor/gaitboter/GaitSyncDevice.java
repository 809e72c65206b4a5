/*
 * Adds a request/reply protocol on top of the recorder: each recognized command written to the
 * device is queued, and each info reply is matched against that queue to decide what it answers.
 * Matched replies report device state with sequence numbers, the firmware version, pairing
 * completion or readiness to the owning ZkhcBle. Type 0 replies carry length-prefixed entries that
 * set the listen and sync names, and a new sync name starts a pairing check across devices. Native
 * code reports sync success through syncCallback on channel 2, and a packet countdown armed
 * through updateWaitState is reported after each data packet until it runs out.
 */
package com.alnenor.gaitboter;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.bytedeco.javacpp.BytePointer;

abstract class GaitSyncDevice extends DataFileRecorder {
    static final byte[] HEADER_OK = new byte[]{1, 48, 49};
    static final byte[] SYNC_REQ = new byte[]{2, 48, 10, 60};
    static final byte[] STATUS_REQ = new byte[]{2, 48, 32, 82};
    static final byte[] INIT_REQ = new byte[]{2, 48, 5, 55};
    static final byte[] ECHO_PREFIX = new byte[]{10, 48, 32};
    static final byte[] ACK_PREFIX = new byte[]{48, 49};
    static final byte[] LISTEN_CMD = new byte[]{2, 58, 1, 61};
    static final byte[] LISTEN_CMD_STOP = new byte[]{2, 58, 2, 62};
    byte[] pairMac;
    /**
     * 0 is idle; updateWaitState sets 1 while a countdown runs and swaps it to -1 when the
     * countdown completes.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    private final DataProcess.DataCallback syncCallback = new DataProcess.DataCallback() {
        @Override
        public void callback(BytePointer bytePointer, int which) {
            // synced is true only when the first native result byte is exactly 1.
            GaitSyncDevice.this.synced = (bytePointer.capacity(1).get() == 1);
            ble.notifyDeviceReady(which, GaitSyncDevice.this.synced);
        }
    };
    /**
     * Written commands still waiting for a reply, oldest first; handleInfo removes at most one
     * entry per reply.
     */
    private final Queue<PendingWrite> pendingWrites;
    /**
     * Incremented on each state notification and sent with it; reset clears it.
     */
    private int seqNumber;
    /**
     * Absolute packet count compared with the cumulative dataCount, so it counts from the last
     * reset, not from when it was set; 0 means no countdown.
     */
    private int waitTarget;
    private String listenName;
    String syncName;
    private String version;
    GaitSyncDevice(String addr, byte[] mac, int id, int experimentId, String directory) {
        super(addr, mac, id, experimentId, directory);
        DataProcess.set_data_callback(syncCallback, 2, id);
        pendingWrites = new ConcurrentLinkedQueue<>();
        seqNumber = 0;
        waitTarget = 0;
        listenName = null;
        syncName = null;
        version = null;
    }
    // Parses a device reply: either a list of length-prefixed entries (names and sequence) or a direct status.
    private int parseReply(byte[] c) {
        // j is the last index, so the final byte never belongs to an entry.
        int i = 3;
        int j = c.length - 1;
        // Replies shorter than 13 bytes are rejected with -2.
        if (j < 12) {
            return -2;
        }
        byte replyType = c[2];
        if (replyType != 0) {
            if (replyType != 32) {
                return 0;
            }
            if (c[0] != 11) {
                return -2;
            }
            if (c[3] != 0) {
                return -1;
            }
            // Little-endian 16-bit value from bytes 4 and 5, e.g. 16 and 2 give 528.
            return (c[5] & 0xFF) << 8 | c[4] & 0xFF;
        }
        int seq = -1;
        while (i < j) {
            int n = i + 1;
            byte len = c[i];
            if (len < 1) {
                return -2;
            }
            // Each entry is a length byte followed by that many bytes starting with a tag, e.g.
            // length 5 at index 3 puts the tag at 4, the name in 5 to 8, and the next entry at 9.
            i = n + len;
            if (i > j) {
                return -2;
            }
            if (c[n] == 32) {
                // A tag 32 entry must be exactly 9 bytes; its next two bytes give the sequence
                // little-endian.
                if (len != 9) {
                    return -2;
                }
                seq = (c[n + 2] & 0xFF) << 8 | c[n + 1] & 0xFF;
            } else if (c[n] == 48 || c[n] == 49) {
                char[] name = new char[len - 1];
                for (int k = 1; k < len; k++) {
                    // Each byte becomes one char directly, with no charset decoding.
                    name[k - 1] = (char) c[n + k];
                }
                Log.i("Long", this.id + " name " + String.valueOf(name));
                if (c[n] == 48) {
                    this.listenName = String.valueOf(name);
                } else {
                    this.syncName = String.valueOf(name);
                    // Only a type 49 name is checked against the other devices' sync names.
                    this.ble.checkVersionPair(this);
                }
            }
        }
        // A reply without a tag 32 entry yields 0.
        return (seq < 0) ? 0 : seq;
    }
    @Override
    int processData(byte[] c) {
        int r = super.processData(c);
        // -1002 means the packet was processed and the device is still running.
        if (r == -1002) {
            if (this.waitTarget > 0) {
                // Remaining packets before the countdown ends, e.g. waitTarget 500 and dataCount 420
                // leave 80.
                int remaining = this.waitTarget - this.dataCount;
                if (remaining <= 0) {
                    this.waitTarget = 0;
                    // The swap from 1 to -1 succeeds only if no reset or other update changed the
                    // state, so a finished countdown is reported at most once.
                    if (updateWaitState(-1, 1)) {
                        this.ble.waitCallback(this.id, 0);
                    }
                } else {
                    this.ble.waitCallback(this.id, remaining);
                }
            }
        } else if (this.waitTarget > 0) {
            this.waitTarget = 0;
        }
        return r;
    }
    /**
     * With x 1 the countdown is armed and y is the target count; otherwise y and x are the
     * expected and new state for a compare-and-set.
     */
    final boolean updateWaitState(int x, int y) {
        if (x == 1) {
            this.state.set(1);
            this.waitTarget = y;
            return true;
        }
        return this.state.compareAndSet(y, x);
    }
    @Override
    final int handleInfo(byte[] c) {
        int seq;
        int r = super.handleInfo(c);
        if (this.pendingWrites.isEmpty()) {
            Log.e("Long", this.id + " empty, unexpected message " + c[2]);
            return r;
        }
        Iterator<PendingWrite> iterator = this.pendingWrites.iterator();
        while (iterator.hasNext()) {
            byte[] p = iterator.next().data;
            // A reply matches a pending write with the same third byte; a 3-byte pending write
            // also accepts a reply of type 0 or a type 1 reply whose byte 3 is 0.
            if (p[2] != c[2]) {
                if (p.length != 3) {
                    continue;
                }
                if (c[2] != 0) {
                    if (c[2] == 1 && c[3] == 0) {
                        iterator.remove();
                        // This type 1 reply reports readiness and a zero state instead of going
                        // through the switch.
                        this.ble.notifyDeviceReady(this.id, true);
                        this.ble.notifyDeviceState(this.id, 0, 0);
                        return r;
                    }
                    continue;
                }
            }
            iterator.remove();
            switch (c[2]) {
                case 0:
                case 32:
                    seq = parseReply(c);
                    // Both type 0 and type 32 replies are decoded by parseReply.
                    this.ble.notifyDeviceState(this.id, seq, ++this.seqNumber);
                    return r;
                case 5:
                    if (c.length == 8 && c[0] == 6 && c[1] == 48) {
                        // Four bytes formatted as signed decimals, so values above 127 appear
                        // negative.
                        this.version = String.format(Locale.CHINESE, "%d.%d.%d.%d", c[3], c[4], c[5], c[6]);
                    }
                    return r;
                case 49:
                    // A type 49 reply clears the pairing address and reports the pairing done.
                    this.pairMac = null;
                    this.ble.notifySyncDone(this.id);
                    return r;
            }
            return r;
        }
        Log.e("Long", this.id + " unexpected message " + c[2]);
        return r;
    }
    final boolean isActive() {
        return (this.state.get() != 0);
    }
    public final String getVersionNumber() {
        return this.version;
    }
    @Override
    protected void onWrite(byte[] c) {
        super.onWrite(c);
        if (Arrays.equals(SYNC_REQ, c)) {
            PendingWrite p = new PendingWrite();
            p.data = c;
            this.pendingWrites.offer(p);
        } else if (Arrays.equals(HEADER_OK, c)) {
            PendingWrite p = new PendingWrite();
            p.data = c;
            this.pendingWrites.offer(p);
        } else if (Arrays.equals(STATUS_REQ, c)) {
            PendingWrite p = new PendingWrite();
            p.data = c;
            this.pendingWrites.offer(p);
        } else if (Arrays.equals(INIT_REQ, c)) {
            PendingWrite p = new PendingWrite();
            p.data = c;
            this.pendingWrites.offer(p);
        } else if (ECHO_PREFIX[0] == c[0] && ECHO_PREFIX[1] == c[1] && ECHO_PREFIX[2] == c[2]) {
            PendingWrite p = new PendingWrite();
            p.data = c;
            this.pendingWrites.offer(p);
        } else if (ACK_PREFIX[0] == c[1] && ACK_PREFIX[1] == c[2]) {
            PendingWrite p = new PendingWrite();
            p.data = c;
            this.pendingWrites.offer(p);
        }
    }
    @Override
    public void reset(int experimentId) {
        super.reset(experimentId);
        // Clears the countdown and sequence numbering along with the inherited counters; queued
        // pending writes are kept.
        this.state.set(0);
        this.seqNumber = 0;
        this.waitTarget = 0;
    }
    private static class PendingWrite {
        byte[] data;
    }
    @Override
    public final String toString() {
        return "监听广播：" + this.listenName + "\n同步广播：" + this.syncName + "\n同步状态：" + this.synced + "\n版本号：" + this.version;
    }
}
