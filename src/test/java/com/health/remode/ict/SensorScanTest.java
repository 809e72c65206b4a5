/*
 * Drives the scan screen against a simulated USB dongle. plugDongle fills the app's bound-device
 * list and its saved side and size, then plugs a Dongle with permission. It creates UsbHost
 * through Robolectric, routes the app's bind for UsbHost to that instance, and lets the Dongle
 * take the connection UsbHost opened. Each test then feeds scan reports ('@' frames) through the
 * dongle and polls until the list has the expected number of rows in state 1. It then clicks
 * connect and reads the extras of the ConnetActivity intent. The static usb controller links
 * plugDongle to unplugDongle, so plugDongle must run before @After destroys it.
 */
package com.health.remode.ict;

import static com.health.remode.ict.Dongle.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alnenor.gaitboter.UsbHost;
import com.health.remode.ServerTest;
import com.health.remode.activity.home.ConnetActivity;
import com.health.remode.base.App;
import com.health.remode.base.Constants;
import com.health.remode.modle.home.ScanModle;
import com.health.remode.play.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.frame.utils.SpHelper;
import lib.frame.view.recyclerView.WgList;

/** Job 11: the USB dongle reports the six bound sensors, then connect hands them to the connect screen. */
public class SensorScanTest extends ServerTest {
    /** The bound sensors in row order (as AddDeviceActivity leaves them) and the names they advertise. */
    public static final String[] MACS = {"D0:00:00:00:01:01", "D0:00:00:00:01:02", "D0:00:00:00:01:03",
            "D0:00:00:00:01:04", "D0:00:00:00:01:05", "D0:00:00:00:37:01"};
    /**
     * NAMES[k] is the name that advert(k) sends along with MACS[k].
     */
    public static final String[] NAMES = {"L_Calf", "L_Thigh", "Hip", "R_Thigh", "R_Calf", "37L_Yard"};
    /**
     * Static so that the static unplugDongle can destroy the service created by the last
     * plugDongle call; a second plugDongle before unplugging replaces it.
     */
    private static ServiceController<UsbHost> usb;

    /**
     * Binds the sensors (left, size 37), plugs in the dongle with permission and runs UsbHost for
     * the app's binds.
     */
    public static Dongle plugDongle(Application app) {
        App.DEVICE_LIST.clear();
        App.DEVICE_LIST.addAll(Arrays.asList(MACS));
        // The third bound MAC, the Hip row, is also registered as the hip sensor.
        App.DEVICE_HIP_MAC = MACS[2];
        SpHelper.getInstance(app).setString(Constants.SIDE, "left");
        SpHelper.getInstance(app).setString(Constants.SIZE, "37");
        Dongle dongle = new Dongle();
        dongle.plug(app, true);
        usb = Robolectric.buildService(UsbHost.class).create();
        // Robolectric does not start services on bindService, so this hands the binder of the
        // already created UsbHost to any bind on this intent, and the app talks to that one
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UsbHost.class),
                new ComponentName(app, UsbHost.class), usb.get().onBind(null));
        // Comes after create, because openedBy reads the connection from UsbHost's serial device,
        // which create must already have opened.
        dongle.openedBy(usb.get());
        return dongle;
    }

    /** Stops UsbHost, which closes the dongle and ends its reader. */
    @After
    public void unplug() {
        unplugDongle();
    }

    public static void unplugDongle() {
        usb.destroy();
    }

    public static byte[] mac(String address) {
        byte[] b = new byte[6];
        // Each hex pair sits at 3i to 3i+2, skipping the colons: "D0:00:00:00:01:02" gives D0 00
        // 00 00 01 02, and 0xD0 becomes the byte -48.
        for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(address.substring(i * 3, i * 3 + 2), 16);
        return b;
    }

    /** A scan report ('@') of sensor k: fields 1 mac, 2 advertised name, 4 ready (its third byte 0). */
    public static byte[][] advert(int k) {
        return new byte[][]{field(1, mac(MACS[k])), field(2, NAMES[k].getBytes()), field(4, new byte[3])};
    }

    private static long found(WgList list) {
        // Counts rows whose state is 1, the rows the waits treat as found sensors; the cast
        // assumes the list holds ScanModle.
        return ((List<ScanModle>) list.getList()).stream().filter(m -> m.state == 1).count();
    }

    @Test
    public void dongleFindsTheSixSensorsThenConnectOpens() {
        Dongle dongle = plugDongle(app);
        ScanActivity a = start(ScanActivity.class, "PL001");
        WgList list = a.findViewById(R.id.scan_list);
        View connect = a.findViewById(R.id.scan_connet);
        // a sensor of another group is no row's
        dongle.send('@', field(1, mac("D0:00:00:00:02:02")), field(2, "L_Thigh".getBytes()));
        for (int k = 0; k < 5; k++) dongle.send('@', advert(k));
        // Only five of the six are reported so far, so connect has to stay disabled until the last
        // one arrives.
        waitFor("five sensors", () -> found(list) == 5);
        assertFalse(connect.isEnabled());
        dongle.send('@', advert(5));
        waitFor("six sensors", () -> found(list) == 6);
        // Advances the main looper by 100 ms so that pending UI work, such as row text updates,
        // runs before the views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrayList<View> rows = new ArrayList<>();
        // Six hits means each bound sensor's row shows the matched text, and the other group's
        // sensor added none.
        list.findViewsWithText(rows, "已匹配 ✓", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(6, rows.size());
        assertTrue(connect.isEnabled());

        connect.performClick();
        assertTrue(a.isFinishing());
        Intent next = nextStarted(a);
        assertEquals(ConnetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PL001", ((Object[]) next.getSerializableExtra("values"))[0]);
        // channel[k] is the extra key that ConnetActivity gets for MACS[k]: the five body sensors
        // go to 12, 14, 6, 4 and 2, and the left insole to 0. Each key carries the MAC, key+"name"
        // carries the advertised name and key+"mac" carries the six bytes.
        int[] channel = {12, 14, 6, 4, 2, 0};
        for (int k = 0; k < 6; k++) {
            assertEquals(MACS[k], next.getStringExtra("" + channel[k]));
            assertEquals(NAMES[k], next.getStringExtra(channel[k] + "name"));
            assertArrayEquals(mac(MACS[k]), next.getByteArrayExtra(channel[k] + "mac"));
        }
        // On the left side channel 1 stays empty; the right-side test checks the reverse.
        assertNull(next.getStringExtra("1"));
    }

    @Test
    public void rightSideHandsTheRightInsoleOnChannelOne() {
        Dongle dongle = plugDongle(app);
        // These overrides come after plugDongle: the side becomes right, and the sixth bound MAC
        // becomes the right insole, which is advertised below without the ready field yet must
        // still count as found.
        SpHelper.getInstance(app).setString(Constants.SIDE, "right");
        App.DEVICE_LIST.set(5, "D0:00:00:00:37:02");
        ScanActivity a = start(ScanActivity.class, "PL001");
        WgList list = a.findViewById(R.id.scan_list);
        for (int k = 0; k < 5; k++) dongle.send('@', advert(k));
        dongle.send('@', field(1, mac(App.DEVICE_LIST.get(5))), field(2, "37R_Yard".getBytes()));
        waitFor("six sensors", () -> found(list) == 6);
        a.findViewById(R.id.scan_connet).performClick();
        Intent next = nextStarted(a);
        assertEquals("D0:00:00:00:37:02", next.getStringExtra("1"));
        assertEquals("37R_Yard", next.getStringExtra("1name"));
        // Channel 0, which the left insole used, stays empty here.
        assertNull(next.getStringExtra("0"));
    }
}
