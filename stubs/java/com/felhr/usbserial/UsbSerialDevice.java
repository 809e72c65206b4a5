// Stands in for felHR85 UsbSerial's UsbSerialDevice.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain USB CDC-ACM driver: line settings by CDC class requests, writes by bulk transfer on the
 * bulk OUT endpoint, reads on the bulk IN endpoint.
 */
public class UsbSerialDevice implements UsbSerialInterface {
    private static final int CDC_REQTYPE_HOST2DEVICE = 0x21;
    private static final int CDC_SET_LINE_CODING = 0x20;
    private static final int CDC_SET_CONTROL_LINE_STATE = 0x22;
    /** DTR and RTS on. */
    private static final int CDC_CONTROL_LINE_ON = 0x0003;
    private static final int USB_TIMEOUT = 5000;
    /** The library's read buffer: one delivery per completed transfer of up to this many bytes. */
    private static final int READ_BUFFER_SIZE = 16 * 1024;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private ExecutorService writer;
    private Thread reader;
    private UsbRequest readRequest;
    private volatile boolean opened;
    /** CDC line coding: baud rate (little-endian), stop bits (0 = 1), parity, data bits. */
    private final byte[] lineCoding = {0x00, (byte) 0xC2, 0x01, 0x00, 0x00, 0x00, 0x08};

    private UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        return new UsbSerialDevice(device, connection);
    }

    @Override
    public boolean open() {
        // The data interface is the one with a bulk endpoint each way.
        for (int i = 0; i < device.getInterfaceCount() && dataInterface == null; i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = ep;
                } else {
                    out = ep;
                }
            }
            if (in != null && out != null) {
                dataInterface = intf;
                inEndpoint = in;
                outEndpoint = out;
            }
        }
        if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
            return false;
        }
        opened = true;
        sendLineCoding();
        connection.controlTransfer(CDC_REQTYPE_HOST2DEVICE, CDC_SET_CONTROL_LINE_STATE, CDC_CONTROL_LINE_ON, 0, null, 0, USB_TIMEOUT);
        writer = Executors.newSingleThreadExecutor(runnable -> {
            Thread t = new Thread(runnable, "UsbSerial-write");
            t.setDaemon(true);
            return t;
        });
        return true;
    }

    private void sendLineCoding() {
        if (opened) {
            connection.controlTransfer(CDC_REQTYPE_HOST2DEVICE, CDC_SET_LINE_CODING, 0, 0, lineCoding, lineCoding.length, USB_TIMEOUT);
        }
    }

    @Override
    public void setBaudRate(int baudRate) {
        for (int i = 0; i < 4; i++) {
            lineCoding[i] = (byte) (baudRate >> (8 * i));
        }
        sendLineCoding();
    }

    @Override
    public void setDataBits(int dataBits) {
        lineCoding[6] = (byte) dataBits;
        sendLineCoding();
    }

    /** The library's parity values are the CDC ones (none 0, odd 1, even 2, mark 3, space 4). */
    @Override
    public void setParity(int parity) {
        lineCoding[5] = (byte) parity;
        sendLineCoding();
    }

    /** A CDC-ACM line has no flow control to switch; off is what it runs with. */
    @Override
    public void setFlowControl(int flowControl) {
    }

    /** Queued and sent in order on a writer thread, as the library does. */
    @Override
    public void write(final byte[] buffer) {
        if (!opened || buffer == null) {
            return;
        }
        final byte[] data = buffer.clone();
        writer.execute(() -> connection.bulkTransfer(outEndpoint, data, data.length, USB_TIMEOUT));
    }

    /**
     * Starts a reader thread that hands each completed IN transfer to the callback. Like the
     * library's asynchronous read it waits on a UsbRequest, which is also what Robolectric feeds
     * (ShadowUsbDeviceConnection.writeIncomingData).
     */
    @Override
    public int read(final UsbReadCallback callback) {
        if (!opened || reader != null) {
            return -1;
        }
        final UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, inEndpoint)) {
            return -1;
        }
        readRequest = request;
        reader = new Thread(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(READ_BUFFER_SIZE);
            while (opened) {
                buffer.clear();
                if (!request.queue(buffer) || connection.requestWait() != request || !opened) {
                    break;
                }
                int n = buffer.position();
                if (n > 0) {
                    callback.onReceivedData(Arrays.copyOf(buffer.array(), n));
                }
            }
        }, "UsbSerial-read");
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    @Override
    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        writer.shutdown();
        if (readRequest != null) {
            readRequest.cancel();
            readRequest.close();
            readRequest = null;
        }
        reader = null;
        connection.releaseInterface(dataInterface);
        connection.close();
    }
}
