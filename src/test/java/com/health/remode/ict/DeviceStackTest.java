/*
 * Exercises the gait-sensor stack through the entry points its callers use, with a Dongle object
 * plugging, unplugging and exchanging frames. bind creates the UsbHost service, takes its
 * UsbCenter binder, builds a ZkhcBle holding calf and thigh sensors that report into heard, and
 * links the center to it. Tests then send broadcasts, dongle frames and Bluetooth callbacks,
 * comparing what heard collected and each frame the host wrote against frames rebuilt by frame.
 * close unregisters from EventBus and destroys the host after every test.
 */
package com.health.remode.ict;

import static com.health.remode.ict.Dongle.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.alnenor.gaitboter.BleCallback;
import com.alnenor.gaitboter.GaitReport;
import com.alnenor.gaitboter.JointResult;
import com.alnenor.gaitboter.UsbCenter;
import com.alnenor.gaitboter.UsbHost;
import com.alnenor.gaitboter.UsbReceiver;
import com.alnenor.gaitboter.ZkScanner;
import com.alnenor.gaitboter.ZkhcBle;
import com.health.remode.ServerTest;
import com.health.remode.activity.home.ConnetActivity;
import com.health.remode.play.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lib.frame.bean.EventBase;

/**
 * Job 14: the gait device stack as its callers use it: USB attach and permission, dongle frames, data files,
 * reports, and an insole over BLE.
 */
public class DeviceStackTest extends ServerTest {
    /**
     * Byte forms of the calf and thigh addresses that bind sets, in that order.
     */
    private static final byte[] A = {10, 11, 12, 0, 0, 2}, B = {10, 11, 12, 0, 0, 4};
    /** What the sensors' callbacks and EventBus reported, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * A field initializer, so each test gets a fresh dongle, since JUnit builds a new instance per
     * test.
     */
    private final Dongle dongle = new Dongle();
    /**
     * Set by bind and destroyed in close; it stays null in a test that never binds.
     */
    private UsbHost host;
    private ZkhcBle<BleCallback> ble;
    /** The connect screen's callback, which ConnetActivity hands to each sensor. */
    private final ConnetActivity.DeviceCallback cb = new ConnetActivity.DeviceCallback() {
        public void toast(int resid) { heard.add(app.getString(resid)); }
        public void onConnected(int status) { heard.add("connected"); }
        public void onBatteryInfo(String info) { heard.add(info); }
        public void onDataInfo(String info) { }
    };

    /**
     * Receives EventBus events once bind registers, logging each as its what code and objects so
     * their order against the callbacks can be checked.
     */
    @Subscribe
    public void onEvent(EventBase e) {
        heard.add("event " + e.what + " " + Arrays.toString(e.objs));
    }

    @After
    public void close() {
        // EventBus's default instance outlives the test, so unregistering keeps this subscriber
        // from hearing later tests.
        EventBus.getDefault().unregister(this);
        if (host != null) host.onDestroy();
    }

    /** A screen binds the host and sets two sensors of the dongle, as ConnetActivity does. */
    private UsbCenter bind() {
        BleCallback.initStatus(); // a new process: no session running
        host = Robolectric.buildService(UsbHost.class).create().get();
        // The binder onBind returns is the UsbCenter the screens work with.
        UsbCenter center = (UsbCenter) host.onBind(new Intent(app, UsbHost.class));
        Handler handler = new Handler(Looper.getMainLooper());
        ble = new ZkhcBle<>(BluetoothAdapter.getDefaultAdapter(), handler, new ZkhcBle.DeviceState() {
            // Only updates are logged; the config checks expect exactly one update with id -1.
            public void onDeviceUpdated(int id) { heard.add("updated " + id); }
            public void onDeviceState(int id, int state) { }
            public void onStopMessage(int msg, int param, int id) { }
            public void onDeviceReady(int id, boolean ready) { }
            public void onBadPair() { }
        }, 1);
        ble.set(new BleDevice(null, cb, "0A:0B:0C:00:00:02", "L_Calf", A, ZkhcBle.L_CALF));
        ble.set(new BleDevice(null, cb, "0A:0B:0C:00:00:04", "L_Thigh", B, ZkhcBle.L_THIGH));
        // Links the center to this sensor set and the main-thread handler, so frames from the
        // dongle can be routed to its devices.
        center.setHandler(ble, handler);
        EventBus.getDefault().register(this);
        return center;
    }

    private Intent broadcast(String action, boolean granted) {
        // Sends the broadcast with the dongle's device and a permission flag, idles so receivers
        // run, and returns the service they started, or null if none.
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, dongle.device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private boolean tick() {
        // Advances the main looper's clock 100 ms so delayed posts run, and returns true so it can
        // sit in a waitFor condition joined with &&.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** [length, command, bytes..., checksum] as UsbCenter writes to the dongle. */
    private static byte[] frame(char command, byte[]... parts) {
        // Builds the frame in order: a placeholder length byte, the command, the payload parts and
        // a trailing checksum slot. For frame('C', b(7, 0), A), the command and 8 payload bytes
        // make f[0] = 9 in an 11-byte array.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(command);
        for (byte[] p : parts) b.writeBytes(p);
        byte[] f = Arrays.copyOf(b.toByteArray(), b.size() + 1);
        f[0] = (byte) (f.length - 2);
        // Byte addition wraps, so the checksum is the sum of every earlier byte, length included,
        // modulo 256.
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] += f[i];
        return f;
    }

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        // Each int is cast to a byte, so values such as -40 pass as signed bytes.
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void attachAndPermissionOpenTheDongleForTheHost() throws Exception {
        UsbReceiver.setAppPackage("com.health.remode.device"); // the class's own default, until the app starts
        app.onCreate();
        dongle.plug(app, false);
        bind();
        assertFalse("a hip MAC in lower case is refused", ble.config(app, "0a:0b:0c:00:00:06"));
        assertFalse("a plain MAC starting 5E, the code of '^': no insole to pair, scan instead",
                ble.config(app, "5E:0B:0C:00:00:06"));
        assertEquals(List.of("updated -1"), heard);
        heard.clear();
        ble.connect(app); // the device list waits for the dongle
        assertNull("no permission: asked for, not started", broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, false));
        assertNull("permission refused", broadcast(UsbReceiver.ACTION_ZKHC_USB_PERMISSION, false));
        // the system answers through the request's PendingIntent, addressed to this app's receiver
        PendingIntent answer = PendingIntent.getBroadcast(app, 0, new Intent(UsbReceiver.ACTION_ZKHC_USB_PERMISSION)
                .setComponent(new ComponentName(app, UsbReceiver.class)), PendingIntent.FLAG_NO_CREATE);
        dongle.plug(app, true);
        answer.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, dongle.device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UsbHost.class.getName(), start.getComponent().getClassName());
        assertEquals(dongle.device, start.getParcelableExtra("gaitboter"));
        // Robolectric only records the started service, so the test hands the start to the host
        // itself.
        host.onStartCommand(start, 0, 1);
        dongle.openedBy(host);
        waitFor("the waiting device list sent", () -> dongle.sent().size() == 1);
        // The first write is the A command carrying both sensor addresses, each after the same
        // two-byte prefix.
        assertArrayEquals(frame('A', b(7, 0), A, b(7, 0), B), dongle.sent.get(0));

        dongle.unplug(app);
        // The detach goes to the host as a start command; two identical event 4 entries mean one
        // notice per sensor.
        host.onStartCommand(broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, false), 0, 2);
        waitFor("both sensors told", () -> heard.equals(List.of("event 4 [4]", "event 4 [4]")));
        dongle.plug(app, true);
        ble.connect(app); // before the attach reaches the host: its scan opens the dongle
        dongle.openedBy(host);
        waitFor("the list sent to the dongle plugged back", () -> dongle.sent().size() == 2);
        // An attach that arrives after the host has opened the dongle still starts the host with
        // the device extra.
        assertEquals(dongle.device, broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, false).getParcelableExtra("gaitboter"));
    }

    @Test
    public void dongleFramesReachTheSensorsAndMeasuringWritesFilesAndReports() throws Exception {
        dongle.plug(app, true);
        UsbCenter center = bind(); // the host opens the dongle at once
        dongle.openedBy(host);
        host.onStartCommand(broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, false), 0, 1); // the attach, once it is open
        boolean[] ready = {false};
        // The subclass only records when the scanner reports every found device ready.
        ZkScanner scanner = new ZkScanner(ble) {
            protected void onStatusReady() { ready[0] = true; }
        };
        center.startScan(scanner);
        // Each @ frame is a scan result in numbered fields: 1 the address, 2 the name, 3 the
        // signal strength, 4 status bytes. The assertions below show that all-zero status means
        // ready, while the thigh's nonzero last byte keeps it waiting.
        dongle.send('@', field(1, A), field(2, "L_Calf".getBytes()), field(3, b(-40)), field(4, new byte[3]));
        dongle.send('@', field(1, B), field(2, "L_Thigh".getBytes()), field(3, b(-50)), field(4, b(0, 0, 1)));
        waitFor("both found", () -> scanner.getDevices().size() == 2);
        ZkScanner.ScanDevice d = scanner.getDevices().get(0);
        assertEquals("0A:0B:0C:00:00:02 L_Calf -40 true", d.address + " " + d.name + " " + d.rssi + " " + d.ready);
        assertFalse(ready[0]);
        // A later result for the thigh with zero status and a new signal makes it ready, and only
        // then does onStatusReady fire.
        dongle.send('@', field(1, B), field(3, b(-45)), field(4, new byte[3]));
        waitFor("all ready", () -> ready[0]);

        ble.connect(app);
        dongle.send('A', field(3, A, 1)); // services ready
        dongle.send('A', field(3, B, 1));
        // Each poll advances the clock 100 ms, so delayed connection steps get to run.
        waitFor("both connected", () -> tick() && heard.equals(List.of("connected", "connected")));
        ble.get(ZkhcBle.L_CALF).readBattery();
        // The C reply's field 0 names the sensor and field 1 holds the battery value, which
        // reaches the callback as the calf's battery text.
        dongle.send('C', field(0, A), field(1, b(87)));
        waitFor("battery", () -> heard.contains("L_Calf 的电量 87"));
        waitFor("list, two acknowledgements and a battery query sent", () -> dongle.sent().size() == 4);
        assertArrayEquals(frame('A', b(7, 0), A, b(7, 0), B), dongle.sent.get(0));
        // After each connection the host writes one B command to that sensor; the two frames
        // differ only in the address.
        assertArrayEquals(frame('B', b(7, 1), A, b(4, 2, 1, 48, 49)), dongle.sent.get(1));
        assertArrayEquals(frame('B', b(7, 1), B, b(4, 2, 1, 48, 49)), dongle.sent.get(2));
        assertArrayEquals(frame('C', b(7, 0), A), dongle.sent.get(3));

        ble.startMeasuring();
        assertEquals("no data: sensor missing", -1, JointResult.getSkeletonResult(ble, ZkhcBle.L_CALF, 28));
        byte[] packet = {6, 49, 0, 1, 2, 3, 4, 65};
        for (byte[] mac : new byte[][]{A, B}) {
            for (int i = 0; i < 11; i++) dongle.send('B', field(1, mac), field(2, packet)); // warm-up; B's last is kept
        }
        dongle.send('B', field(1, A), field(2, packet));
        dongle.send('B', field(1, A), field(2, packet));
        waitFor("3 packets handled", () -> JointResult.getJointAngle() != null && JointResult.getJointAngle().length == 3);
        assertEquals(0, JointResult.getSkeletonResult(ble, ZkhcBle.L_CALF, 28));
        ble.stopMeasuring();
        String stopped = app.getString(R.string.stop_success);
        // The stop-success string arrives once per sensor.
        waitFor("both stopped", () -> heard.stream().filter(stopped::equals).count() == 2);
        waitFor("start and stop sent", () -> dongle.sent().size() == 6);
        // The start and stop frames differ only in their last two payload bytes.
        assertArrayEquals(frame('B', b(1, 0, 5, 2, 2, 49, 1, 52)), dongle.sent.get(4));
        assertArrayEquals(frame('B', b(1, 0, 5, 2, 2, 49, 0, 51)), dongle.sent.get(5));
        File dir = new File(Environment.getExternalStorageDirectory(), "ict/footOriginalData");
        // Data files are named after the session's start time and the sensor position, in
        // ict/footOriginalData on external storage.
        byte[] a = Files.readAllBytes(new File(dir, BleCallback.getTimeStart() + "_l_calf.dat").toPath());
        byte[] t = Files.readAllBytes(new File(dir, BleCallback.getTimeStart() + "_l_thigh.dat").toPath());
        // records: state 1 + 4-byte time + packet for the first, state 0 + packet after
        assertEquals(1, a[0]);
        // The first record is state 1, four time bytes, then the 8-byte packet, ending at index
        // 13.
        assertArrayEquals(packet, Arrays.copyOfRange(a, 5, 13));
        assertEquals(0, a[13]);
        assertArrayEquals(packet, Arrays.copyOfRange(a, 14, a.length));
        // The thigh file holds just one first record, 1 + 4 + 8 = 13 bytes.
        assertEquals(13, t.length);
        assertArrayEquals(packet, Arrays.copyOfRange(t, 5, 13));
        dongle.send('A', field(0, B, 0)); // link lost
        // A lost link posts event 555 with 1 and the sensor's name.
        waitFor("disconnect event", () -> heard.contains("event 555 [1, L_Thigh]"));
        ble.writeValue(b(2, 48, 5, 55)); // version request
        dongle.send('B', field(1, A), field(2, b(6, 48, 5, 2, 1, 0, 3, 65)));
        // The calf's reply to the request sets the version number it reports.
        waitFor("version", () -> "2.1.0.3".equals(ble.get(ZkhcBle.L_CALF).getVersionNumber()));
    }

    @Test
    public void aFailedInsoleConnectionReleasesItsClient() {
        bind();
        ble.set(new BleInsole(null, cb, "0A:0B:0C:00:00:01", "R_Yard", b(10, 11, 12, 0, 0, 1), ZkhcBle.R_FOOT));
        ble.connect(app, ZkhcBle.R_FOOT);
        BluetoothDevice insole = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0A:0B:0C:00:00:01");
        // Status 133 with STATE_DISCONNECTED simulates a failed connect; the insole must then
        // close the first GATT client it opened.
        shadowOf(insole).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(shadowOf(insole).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void stepReportsWithoutStepsAreWholeJson() {
        // A GaitReport with no-op callbacks, used only for its step summary methods.
        GaitReport report = new GaitReport("0A:0B:0C:00:00:02", A, ZkhcBle.L_CALF, null) {
            protected void onConnectionChanged(int state) { }
            protected void onWriteValue(UUID service, UUID characteristic, byte[] value) { }
            protected void onBattery(int battery) { }
            protected void onCharacteristicChanged(byte[] value) { }
            protected void onStopDevice() { }
        };
        // With no steps each summary is still whole JSON, holding length 0 and an empty string
        // rather than being empty itself.
        assertEquals("{\"length\":0,\"pressures\":\"\"}", report.getStepPressures());
        assertEquals("{\"length\":0,\"rotates\":\"\"}", report.getStepRotates());
        assertEquals("{\"length\":0,\"spaces\":\"\"}", report.getStepSpaces());
        assertEquals("no stride records, not the spaces before", "", report.getStepSpace());
    }
}
