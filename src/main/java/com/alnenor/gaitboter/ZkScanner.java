/*
 * Parses the raw '@' scan frames that UsbCenter forwards, keeping one ScanDevice per address.
 * Later frames for that address update its ready flag and signal strength. Subclasses hook in
 * through onNewDevice, onUpdateRssi, onUpdateDevice and onStatusReady. When built from or checked
 * against a ZkhcBle set, it tracks which of the set's addresses are ready and calls onStatusReady
 * once all are.
 */
package com.alnenor.gaitboter;

import android.bluetooth.le.ScanCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZkScanner extends ScanCallback {
	public static class ScanDevice {
		public byte[] mac;
		public String address;
		public String name;
		public boolean ready;
		public int rssi;
	}

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private final List<ScanDevice> devices;
	/**
	 * Stays null for a scanner built with no arguments, so onUpdateDevice then tracks nothing.
	 */
	private Map<String, Boolean> readyByAddress;

	/**
	 * Upper-case hex joined by colons, 3n - 1 chars long: {0x1A, 0x2B} gives "1A:2B".
	 */
	static String toHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 3 - 1];
		for (int i = 0; i < bytes.length; ++i) {
			int value = bytes[i] & 0xff;
			int pos = i * 3;
			hex[pos] = HEX_DIGITS[value >>> 4];
			hex[pos + 1] = HEX_DIGITS[value & 0x0f];
			if (i < bytes.length - 1) {
				hex[pos + 2] = ':';
			}
		}
		return new String(hex);
	}

	public ZkScanner() {
		this.readyByAddress = null;
		this.devices = new ArrayList<>();
	}

	public ZkScanner(ZkhcBle<? extends GaitSyncDevice> ble) {
		this.readyByAddress = new HashMap<>();
		this.devices = new ArrayList<>();
		for (BleCallback device : ble) {
			if (device != null) {
				readyByAddress.put(device.address, false);
			}
		}
	}

	/**
	 * Field types: 1 is a six-byte MAC, 2 a UTF-8 name, 3 a signed RSSI byte, and 4 a status that
	 * marks the device ready when its third byte is 0.
	 */
	private void parseField(byte[] b, int index, int len, ScanDevice device) {
		switch (b[index]) {
		case 1:
			if (len == 7) {
				device.mac = Arrays.copyOfRange(b, index + 1, index + 7);
				device.address = toHex(device.mac);
			}
			break;
		case 2:
			byte[] str = new byte[len - 1];
			for (int i = 0; i < str.length; ++i) {
				str[i] = b[i + index + 1];
			}
			device.name = new String(str, StandardCharsets.UTF_8);
			break;
		case 3:
			device.rssi = b[index + 1];
			break;
		case 4:
			if (len >= 4) {
				device.ready = b[index + 3] == 0;
			}
			break;
		}
	}

	public final void onScanResult(byte[] b) {
		int last = b.length - 1;
		ScanDevice device = new ScanDevice();

		// Same walk as in UsbCenter: i moves past each field and i - len is its type byte. A bad
		// length drops the whole frame.
		for (int i = 0x02; i < last;) {
			byte len = b[i++];
			if (len < 2) {
				return;
			}
			i += len;
			if (i > last) {
				return;
			}
			parseField(b, i - len, len, device);
		}
		if (device.address == null) {
			return;
		}
		if (device.name == null) {
			device.name = "";
		}

		for (ScanDevice known : devices) {
			if (!device.address.equals(known.address)) {
				continue;
			}

			boolean notifyDevice = false;
			if (known.ready != device.ready) {
				known.ready = device.ready;
				notifyDevice = true;
			}
			// An RSSI of 127 means no reading and is not stored; without an RSSI field the value 0
			// is stored.
			if (device.rssi < 127) {
				known.rssi = device.rssi;
				onUpdateRssi(known);
				notifyDevice = true;
			}
			if (notifyDevice) {
				onUpdateDevice(known);
			}
			return;
		}

		// A subclass may return null to skip the device. It is then not stored and is offered
		// again on the next frame.
		ScanDevice newDevice = onNewDevice();
		if (newDevice == null) {
			return;
		}
		newDevice.mac = device.mac;
		newDevice.address = device.address;
		newDevice.name = device.name;
		newDevice.ready = device.ready;
		newDevice.rssi = device.rssi;
		devices.add(newDevice);

		onUpdateRssi(newDevice);
		onUpdateDevice(newDevice);
	}

	/**
	 * Rebuilds the tracking map from the set against devices seen so far. It calls onStatusReady
	 * at once if every one is ready, which is also true for an empty set.
	 */
	public void check(ZkhcBle<? extends GaitSyncDevice> ble) {
		this.readyByAddress = new HashMap<>();
		boolean ready = true;
		for (BleCallback device : ble) {
			if (device == null) {
				continue;
			}
			boolean notFound = true;
			for (ScanDevice sd : devices) {
				if (device.address.equals(sd.address)) {
					readyByAddress.put(device.address, sd.ready);
					ready &= sd.ready;
					notFound = false;
					break;
				}
			}
			if (notFound) {
				readyByAddress.put(device.address, false);
				ready = false;
			}
		}
		if (ready) {
			onStatusReady();
		}
	}

	public void clear() {
		devices.clear();
	}

	public List<ScanDevice> getDevices() {
		return devices;
	}

	protected ScanDevice onNewDevice() {
		return new ScanDevice();
	}

	protected void onUpdateRssi(ScanDevice scanDevice) { }

	/**
	 * Overrides must call this to keep tracking. It calls onStatusReady only when a tracked
	 * address turns ready and every tracked address is then ready.
	 */
	protected void onUpdateDevice(ScanDevice scanDevice) {
		if (readyByAddress == null) {
			return;
		}

		Boolean ready = readyByAddress.get(scanDevice.address);
		if (ready == null || ready == scanDevice.ready) {
			return;
		}

		readyByAddress.put(scanDevice.address, scanDevice.ready);
		if (!scanDevice.ready) {
			return;
		}

		for (boolean r : readyByAddress.values()) {
			if (!r) {
				return;
			}
		}

		onStatusReady();
	}

	protected void onStatusReady() { }
}
