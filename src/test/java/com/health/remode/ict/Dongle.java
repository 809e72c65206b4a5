package com.health.remode.ict;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.alnenor.gaitboter.UsbHost;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sensor dongle (USB vendor 0x1915, a CDC data interface with bulk endpoints) on Robolectric's
 * USB shadows. Frames ([length, command, fields..., checksum]) go in and out through the connection
 * that UsbHost opened.
 */
public final class Dongle {
    /**
     * Robolectric's UsbRequest completes a read only when the reader's whole buffer (16 KB in the
     * UsbSerial stand-in) is full, so each frame comes as one full transfer, padded with filler
     * fields (type 0x7F) that the frame parsers skip.
     */
    private static final int TRANSFER = 16 * 1024;
    public final UsbDevice device;
    /** Frames the app sent, in order. */
    public final List<byte[]> sent = new ArrayList<>();
    private UsbDeviceConnection connection;
    private InputStream out;

    public Dongle() {
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "cdc", 0, 50);
        config.setInterfaces(new Parcelable[]{data});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1915, 0x520F, 2, 0, 0, "Nordic", "dongle", "1.0",
                new UsbConfiguration[]{config}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    public void plug(Context context, boolean permission) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
    }

    /** Pulls the dongle out: the system forgets it, and the connection it was opened with is dead. */
    public void unplug(Context context) throws IOException {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        ((InputStream) ReflectionHelpers.getField(shadowOf(connection), "outgoingDataPipedInputStream")).close();
    }

    /** Takes the connection that the host's serial device uses. */
    public void openedBy(UsbHost host) {
        connection = ReflectionHelpers.getField(ReflectionHelpers.getField(host, "serialDevice"), "connection");
        out = shadowOf(connection).getOutgoingDataStream();
    }

    /** A field: its length, type and bytes. */
    public static byte[] field(int type, byte[] bytes, int... more) {
        byte[] f = new byte[2 + bytes.length + more.length];
        f[0] = (byte) (f.length - 1);
        f[1] = (byte) type;
        System.arraycopy(bytes, 0, f, 2, bytes.length);
        for (int i = 0; i < more.length; i++) f[2 + bytes.length + i] = (byte) more[i];
        return f;
    }

    /** Sends a frame from the dongle. */
    public void send(char command, byte[]... fields) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(command);
        for (byte[] f : fields) b.writeBytes(f);
        while (TRANSFER - 1 - b.size() > 200) b.writeBytes(field(0x7F, new byte[98]));
        int rest = TRANSFER - 1 - b.size();
        b.writeBytes(field(0x7F, new byte[rest / 2 - 2]));
        b.writeBytes(field(0x7F, new byte[rest - rest / 2 - 2]));
        byte[] frame = Arrays.copyOf(b.toByteArray(), TRANSFER);
        frame[0] = (byte) (TRANSFER - 2);
        for (int i = 0; i < TRANSFER - 1; i++) frame[TRANSFER - 1] += frame[i];
        shadowOf(connection).writeIncomingData(frame);
    }

    /** Collects the frames the app has sent so far ([length, command, ..., checksum], length + 2 bytes). */
    public List<byte[]> sent() {
        try {
            while (out.available() > 0) {
                int len = out.read();
                byte[] f = new byte[len + 2];
                f[0] = (byte) len;
                for (int n = 1; n < f.length; ) n += out.read(f, n, f.length - n);
                sent.add(f);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sent;
    }
}
