/*
 * Android service that owns the serial link to the USB dongle. It looks for a device with vendor
 * ID 0x1915 and either opens it or asks for permission. Every read goes to a single UsbCenter,
 * which onBind also returns to clients. UsbCenter sends through sendData. If no port is open, the
 * first frame is held and flushed when UsbReceiver starts the service with a usable device. A
 * start intent with a "detached" extra closes the port.
 */
package com.alnenor.gaitboter;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Log;

import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.util.HashMap;
import java.util.Map;

public final class UsbHost extends Service {
	private UsbSerialDevice serialDevice;
	private UsbCenter center;

	/**
	 * pendingData holds a single frame, and pendingState is nonzero while that frame waits for a
	 * device.
	 */
	private byte[] pendingData;
	private int pendingState;

	private void scanUsbDevices() {
		UsbManager usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			return;
		}
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		for (Map.Entry<String, UsbDevice> kv : deviceList.entrySet()) {
			UsbDevice device = kv.getValue();
			if (device == null) {
				continue;
			}
			Log.i("Long", kv.getKey() + ' ' + device.getVendorId() + ' ' + device.getDeviceId());
			if (device.getVendorId() == 0x1915) {
				if (usbManager.hasPermission(device)) {
					openDevice(device);
				} else {
					Intent i = new Intent(UsbReceiver.ACTION_ZKHC_USB_PERMISSION);
					i.setComponent(new ComponentName(UsbReceiver.APP_PACKAGE, "com.alnenor.gaitboter.UsbReceiver"));
					// The permission result goes to UsbReceiver in APP_PACKAGE, which answers by
					// starting this service with the device.
					PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
					usbManager.requestPermission(device, pi);
					Log.e("Long", "no permission");
				}
			}
		}
	}

	/**
	 * Port settings are 115200 baud, 8 data bits, odd parity and no flow control. Reusing a center
	 * created in onBind keeps the binder that clients hold attached to this port.
	 */
	private void openDevice(UsbDevice device) {
		Log.e("Long", "open device");
		UsbManager usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
		UsbDeviceConnection conn = usbManager.openDevice(device);
		serialDevice = UsbSerialDevice.createUsbSerialDevice(device, conn);
		serialDevice.open();
		serialDevice.setBaudRate(115200);
		serialDevice.setDataBits(UsbSerialInterface.DATA_BITS_8);
		serialDevice.setParity(UsbSerialInterface.PARITY_ODD);
		serialDevice.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
		if (center == null) {
			this.center = new UsbCenter(this);
		}
		serialDevice.read(center);
	}

	void sendData(byte[] data) {
		if (serialDevice != null) {
			// While a frame is pending and no port is open, further calls keep the first frame and
			// send nothing.
			serialDevice.write(data);
		} else if (pendingState == 0) {
			// no device yet: keep the data and look for the device
			pendingData = data;
			++pendingState;
			scanUsbDevices();
			if (serialDevice != null) {
				// the scan opened it at once: no start command will send the data
				pendingState = 0;
				serialDevice.write(data);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("Long", "on bind");
		if (center == null) {
			this.center = new UsbCenter(this);
		}
		return center;
	}

	@Override
	public void onCreate() {
		Log.i("Long", "service created");
		scanUsbDevices();
	}

	@Override
	public void onDestroy() {
		if (serialDevice != null) {
			serialDevice.close();
			serialDevice = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			Log.e("Long", "onStartCommand intent is null " + flags + ' ' + startId);
			return super.onStartCommand(intent, flags, startId);
		}

		Log.i("Long", "on start");

		if (intent.hasExtra("detached")) {
			if (serialDevice != null) {
				// Callbacks learn of the detach before the port closes.
				this.center.notifyDisconnected();
				serialDevice.close();
				serialDevice = null;
			}
			return super.onStartCommand(intent, flags, startId);
		}

		UsbDevice device = intent.getParcelableExtra("gaitboter");
		if (device != null && serialDevice == null) {
			openDevice(device);
		}

		// Clearing pendingState first lets sendData write through the newly opened port. If there
		// is still no port, it stores the frame and scans again.
		if (pendingState != 0) {
			pendingState = 0;
			sendData(pendingData);
		}

		return super.onStartCommand(intent, 1, startId);
	}
}
