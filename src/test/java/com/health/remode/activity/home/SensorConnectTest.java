package com.health.remode.activity.home;

import static com.health.remode.ict.Dongle.field;
import static com.health.remode.ict.SensorScanTest.MACS;
import static com.health.remode.ict.SensorScanTest.NAMES;
import static com.health.remode.ict.SensorScanTest.advert;
import static com.health.remode.ict.SensorScanTest.mac;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alnenor.gaitboter.ZkhcBle;
import com.health.remode.ServerTest;
import com.health.remode.base.App;
import com.health.remode.ict.Dongle;
import com.health.remode.ict.SensorScanTest;
import com.health.remode.play.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Job 12: the six sensors are configured and connected (the insole on its own link, the rest through the dongle), then training opens. */
public class SensorConnectTest extends ServerTest {
    /** Slots the scan screen hands over, in the order of SensorScanTest.MACS. */
    private static final int[] CHANNEL = {12, 14, 6, 4, 2, 0};
    private static final UUID SERVICE = UUID.fromString(ZkhcBle.UUID_SERVICE_DATA);

    @After
    public void unplug() {
        SensorScanTest.unplugDongle();
    }

    /** Advances the clock as it waits (the device stack works with delays). */
    private void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The connect screen as the scan screen opens it. */
    private ConnetActivity open(int skip) {
        Intent i = new Intent(app, ConnetActivity.class).putExtra("key", "intent_tag_")
                .putExtra("values", new Object[]{"PL001"});
        for (int k = 0; k < 6; k++) {
            if (k == skip) continue;
            i.putExtra("" + CHANNEL[k], MACS[k]).putExtra(CHANNEL[k] + "name", NAMES[k]).putExtra(CHANNEL[k] + "mac", mac(MACS[k]));
        }
        return Robolectric.buildActivity(ConnetActivity.class, i).setup().get();
    }

    private static List<BluetoothGatt> insoleLinks() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MACS[5])).getBluetoothGatts();
    }

    /** The insole's last GATT link comes up, offering the data service (write, notify). */
    private static BluetoothGatt insoleUp() {
        List<BluetoothGatt> links = insoleLinks();
        BluetoothGatt gatt = links.get(links.size() - 1);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(ZkhcBle.UUID_WRITE_DATA),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(ZkhcBle.UUID_READ_DATA),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    @Test
    public void sensorsConnectThenTrainingOpens() {
        Dongle dongle = SensorScanTest.plugDongle(app);
        App.WORKDEVICE_ALL = null;
        ConnetActivity a = open(-1);
        TextView state = a.findViewById(R.id.connet_state);
        View start = a.findViewById(R.id.connet_save);

        // configured: the insole (slot 0) is given the hip sensor's address over its own link
        BluetoothGatt link = insoleUp();
        until("pairing sent", () -> shadowOf(link).getLatestWrittenBytes() != null);
        byte[] pair = shadowOf(link).getLatestWrittenBytes();
        assertArrayEquals(new byte[]{9, 0x30, 0x31, 6}, Arrays.copyOf(pair, 4));
        assertArrayEquals(mac(MACS[2]), Arrays.copyOfRange(pair, 4, 10));
        // the insole confirms (reply 0x30 0x31, checksum) and the link is dropped; the dongle then looks for all six
        BluetoothGattCharacteristic notify = link.getService(SERVICE).getCharacteristic(UUID.fromString(ZkhcBle.UUID_READ_DATA));
        notify.setValue(new byte[]{2, 0x30, 0x31, 99});
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, notify);
        until("link dropped", () -> shadowOf(link).isClosed());
        for (int k = 0; k < 6; k++) dongle.send('@', advert(k));
        // all six ready: the insole is linked again and the dongle connects the other five
        until("insole linked again", () -> insoleLinks().size() == 2);
        assertFalse(start.isEnabled());
        // the dongle is asked to connect the other five, by slot: [len]['A'] then per sensor 7, 0, mac
        until("connect list", () -> !dongle.sent().isEmpty());
        byte[] list = dongle.sent().get(0);
        assertEquals('A', list[1]);
        int[] bySlot = {4, 3, 2, 0, 1};
        for (int j = 0; j < 5; j++) assertArrayEquals(mac(MACS[bySlot[j]]), Arrays.copyOfRange(list, 4 + 8 * j, 10 + 8 * j));
        insoleUp();
        for (int k = 0; k < 5; k++) { // connected (event 0), then services found (event 3)
            dongle.send('A', field(0, mac(MACS[k]), 1));
            dongle.send('A', field(3, mac(MACS[k]), 1));
        }
        until("connected", start::isEnabled);
        assertEquals("连接成功", state.getText().toString());
        for (int k = 0; k < 6; k++) assertEquals(MACS[k], App.WORKDEVICE_ALL.get(CHANNEL[k]).address);

        tap(start);
        assertOpened(a, VideoAllActivity.class, "PL001");
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingHipIsToldAndBadHipAddressPairsNothing() {
        SensorScanTest.plugDongle(app);
        App.DEVICE_HIP_MAC = MACS[2].toLowerCase();
        open(2);
        assertEquals("腰设备缺失", ShadowToast.getTextOfLatestToast());
        assertTrue(insoleLinks().isEmpty());
    }
}
