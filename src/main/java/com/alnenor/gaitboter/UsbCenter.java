/*
 * Bridges a USB serial dongle and the app's device callbacks. It builds outgoing frames and hands
 * them to UsbHost.sendData, and as the serial read callback it splits incoming frames by the
 * command byte at index 1. Those frames go to the scanner, to the BleCallback in the ZkhcBle set
 * whose MAC matches, or to the config listener. A frame is a length byte, a command letter, then
 * length-prefixed fields that each start with a type byte, then a final byte. In built frames that
 * final byte is the byte-wrapped sum of all earlier bytes. setHandler must run first, since until
 * then incoming data is dropped.
 */
package com.alnenor.gaitboter;

import android.os.Binder;
import android.os.Handler;
import android.util.Log;

import com.felhr.usbserial.UsbSerialInterface;

import java.util.Arrays;
import java.util.UUID;

public final class UsbCenter extends Binder implements UsbSerialInterface.UsbReadCallback {
	public interface ZkConfig {
		void onUsbMessage(byte[] data);
	}

	private final UsbHost host;

	/**
	 * Set by setHandler; while null, onReceivedData ignores every frame.
	 */
	private Handler handler;
	private ZkScanner scanner;
	private ZkConfig config;
	private ZkhcBle<?> ble;

	UsbCenter(UsbHost host) {
		this.host = host;
		this.handler = null;
		this.scanner = null;
		this.config = null;
		this.ble = null;
	}

	/**
	 * Sends one 'A' frame holding a field [7][0][six MAC bytes] for each non-BleLocal device,
	 * after calling reset(1) on each. For two devices, len = 1 + 2*8 = 17, giving a 19-byte array
	 * with fields at 2..17 and the checksum at 18.
	 */
	void sendDeviceList() {
		if (this.ble == null) {
			return;
		}

		int count = 0;
		for (GaitSyncDevice device : ble) {
			if (device != null && !(device instanceof BleLocal)) {
				device.reset(1);
				++count;
			}
		}

		// len counts the command byte and the fields, not the length byte or the checksum.
		int len = 1 + count * 8;
		byte[] data = new byte[len + 2];
		data[0] = (byte)len;
		data[1] = 'A';

		int pos = 2;
		for (GaitSyncDevice device : ble) {
			if (device != null && !(device instanceof BleLocal)) {
				data[pos] = 7;
				data[pos + 1] = 0;
				for (int i = 0; i < 6; ++i) {
					data[pos + i + 2] = device.mac[i];
				}
				pos += 8;
			}
		}

		byte checksum = 0;
		for (int i = 0; i < len + 1; ++i) {
			checksum += data[i];
		}
		data[len + 1] = checksum;

		host.sendData(data);
	}

	/**
	 * Connect frame with one field of length 7 and type 0, followed by the MAC. The checksum is
	 * seeded with 'Q' because 9 + 'A'(65) + 7 + 0 = 81. Adding the six MAC bytes then gives the
	 * same byte sum the other senders compute. mac must hold at least six bytes.
	 */
	void sendConnect(byte[] mac) {
		if (this.ble == null) {
			return;
		}

		byte[] data = new byte[11];
		data[0] = 9;
		data[1] = 'A';
		data[2] = 7;
		data[3] = 0;
		data[10] = 'Q';
		for (int i = 0; i <6; ++i) {
			data[i + 4] = mac[i];
			data[10] += mac[i];
		}
		
		host.sendData(data);
	}

	/**
	 * Same frame with type byte 1; its seed 'R' is 9 + 65 + 7 + 1 = 82.
	 */
	void sendDisconnect(byte[] mac) {
		if (this.ble == null) {
			return;
		}

		byte[] data = new byte[11];
		data[0] = 9;
		data[1] = 'A';
		data[2] = 7;
		data[3] = 1;
		data[10] = 'R';
		for (int i = 0; i <6; ++i) {
			data[i + 4] = mac[i];
			data[10] += mac[i];
		}

		host.sendData(data);
	}

	/**
	 * UsbHost calls this on unplug, before it closes the port.
	 */
	void notifyDisconnected() {
		if (this.ble == null) {
			return;
		}

		for (BleCallback cb : ble) {
			if (cb != null && !(cb instanceof BleLocal)) {
				cb.onConnectionChanged(BleCallback.STATE_DETACHED);
			}
		}
	}

	/**
	 * The type-0 MAC field matches what parseBattery reads in the 'C' reply. Unlike the connect
	 * senders, this does not wait for setHandler.
	 */
	void queryBattery(byte[] mac) {
		byte[] data = new byte[11];
		data[0] = 9;
		data[1] = 'C';
		data[2] = 7;
		data[3] = 0;
		for (int i = 0; i < 6; ++i) {
			data[i + 4] = mac[i];
		}

		byte checksum = 0;
		for (int i = 0; i < 10; ++i) {
			checksum += data[i];
		}
		data[10] = checksum;

		host.sendData(data);
	}

	void requestDevices() {
		if (this.ble == null) {
			return;
		}

		host.sendData(new byte[] { });
	}

	void requestStatus() {
		host.sendData(new byte[] { });
	}

	/**
	 * Fires the write callbacks on the matching device, then sends a 'B' frame with a type-1 MAC
	 * field and a type-2 data field. For a 3-byte value: len = 16, data[0] = 14, data[10] = 4, the
	 * value sits at 12..14 and the checksum at 15. Nothing is sent if no callback matches.
	 */
	void deliverWrite(byte[] mac, byte[] value) {
		BleCallback cb = findCallback(mac);
		if (cb == null) {
			return;
		}

		cb.onWrite(value);
		cb.onWriteSuccess(value);
		cb.onWriteValue(UUID.fromString(ZkhcBle.UUID_SERVICE_DATA), UUID.fromString(ZkhcBle.UUID_WRITE_DATA), value);

		int len = 13 + value.length;
		byte[] data = new byte[len];
		data[0] = (byte)(len - 2);
		data[1] = 'B';
		data[2] = 7;
		data[3] = 1;
		for (int i = 0; i < 6; ++i) {
			data[i + 4] = mac[i];
		}
		data[10] = (byte)(value.length + 1);
		data[11] = 2;
		for (int i = 0; i < value.length; ++i) {
			data[i + 12] = value[i];
		}

		byte checksum = 0;
		for (int i = 0; i < len - 1; ++i) {
			checksum += data[i];
		}
		data[len - 1] = checksum;

		host.sendData(data);
	}

	/**
	 * Like deliverWrite for every non-local callback, but the frame carries a one-byte type-0
	 * field in place of the MAC. For a 3-byte value: len = 10, data[0] = 8, data[4] = 4, the value
	 * sits at 6..8 and the checksum at 9.
	 */
	void broadcastWrite(byte[] value) {
		for (BleCallback cb : ble) {
			if (cb != null && !(cb instanceof BleLocal)) {
				cb.onWrite(value);
				cb.onWriteSuccess(value);
				cb.onWriteValue(UUID.fromString(ZkhcBle.UUID_SERVICE_DATA), UUID.fromString(ZkhcBle.UUID_WRITE_DATA), value);
			}
		}

		int len = 7 + value.length;
		byte[] data = new byte[len];
		data[0] = (byte)(len - 2);
		data[1] = 'B';
		data[2] = 1;
		data[3] = 0;
		data[4] = (byte)(value.length + 1);
		data[5] = 2;
		for (int i = 0; i < value.length; ++i) {
			data[i + 6] = value[i];
		}

		byte checksum = 0;
		for (int i = 0; i < len - 1; ++i) {
			checksum += data[i];
		}
		data[len - 1] = checksum;

		host.sendData(data);
	}

	@Override
	public void onReceivedData(final byte[] data) {
		if (handler == null) {
			return;
		}

		// Three bytes is the least a frame can have: length, command and checksum.
		if (data.length <= 2) {
			Log.e("Long", "empty usb data");
			return;
		}

		String err = null;
		switch (data[1]) {
		case -1:
			err = "unrecognized command";
			break;
		// Scan frames pass through whole, and ZkScanner walks the fields itself.
		case '@':
			if (this.scanner != null) {
				handler.post(new Runnable() {
					@Override
					public void run() { scanner.onScanResult(data); }
				});
			}
			break;
		case 'A':
			// The last byte is the checksum, so field parsing stops before it; it is not verified.
			final int eventEnd = data.length - 1;
			final ConnectionEvent event = new ConnectionEvent();

			// Each field is [len][type][len-1 bytes], so i jumps past it and i - len points at the
			// type byte. In a 12-byte frame with one 8-byte field, i = 2 + 8 + 1 = 11, which is
			// not past 11, so the field at 3 is parsed. A length under 2 drops the whole frame,
			// including bytes above 127, which read as negative. So does a field that runs into
			// the checksum.
			for (int i = 2; i < eventEnd;) {
				byte len = data[i];
				if (len < 2) {
					return;
				}
				i += len + 1;
				if (i > eventEnd) {
					return;
				}
				parseConnection(data, i - len, len, event);
			}

			// Only an 8-byte field sets mac, and when there are several the last one wins.
			if (event.mac == null) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					BleCallback cb = findCallback(event.mac);
					if (cb == null) {
						return;
					}

					// state 0 is a connect result, 1 a disconnect result and 2 a service notice
					// (wire type 3). An unknown type leaves -1 and nothing happens.
					switch (event.state) {
					case 0:
						if (event.connected) {
							cb.onConnectionChanged(BleCallback.STATE_CONNECTED);
							Log.e("Long", "connected " + cb.address);
						} else {
							cb.onConnectionChanged(BleCallback.STATE_CONNECT_FAIL);
							Log.e("Long", "disconnected " + cb.address);
							cb.manualStop();
						}
						break;
					case 1:
						if (event.connected) {
							cb.manualStop();
							cb.onConnectionChanged(BleCallback.STATE_DISCONNECT_SUCCESS);
						} else {
							cb.onConnectionChanged(BleCallback.STATE_DISCONNECT_FAIL);
						}
						break;
					case 2:
						if (event.connected) {
							cb.onDiscoverService(null);
							ble.sendPacket(cb.id);
						}
						break;
					}
				}
			});
			break;
		case 'B':
			final int messageEnd = data.length - 1;
			final DataMessage message = new DataMessage();

			for (int i = 2; i < messageEnd;) {
				byte len = data[i];
				if (len < 2) {
					return;
				}
				i += len + 1;
				if (i > messageEnd) {
					return;
				}
				parseData(data, i - len, len, message);
			}

			// Data messages reach the callback at once on the read thread instead of being posted.
			// A frame without both fields, or with an unknown MAC, only logs.
			if (message.mac != null && message.decrypted != null) {
				BleCallback cb = findCallback(message.mac);
				if (cb != null) {
					cb.onReceive(message.decrypted);
					break;
				}
			}
			err = "unknown usb device message";
			break;
		case 'C':
			final int reportEnd = data.length - 1;
			final BatteryReport report = new BatteryReport();

			for (int i = 2; i < reportEnd;) {
				byte len = data[i];
				if (len < 2) {
					return;
				}
				i += len + 1;
				if (i > reportEnd) {
					return;
				}
				parseBattery(data, i - len, len, report);
			}

			// level keeps its -1 default unless a battery-level field was read.
			if (report.mac == null || report.level < 0) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					BleCallback cb = findCallback(report.mac);
					if (cb != null) {
						cb.onBattery(report.level);
					}
				}
			});
			break;
		case 'D':
			if (config != null) {
				handler.post(new Runnable() {
					@Override
					public void run() { config.onUsbMessage(data); }
				});
			}
			break;
		default:
			break;
		}
		if (err != null) {
			Log.e("Long", err);
		}
	}

	/**
	 * Wires the device set and this center together and gives both the same handler. A null ble
	 * keeps the previous set but still replaces the handler.
	 */
	public void setHandler(final ZkhcBle<?> ble, Handler handler) {
		if (ble != null) {
			this.ble = ble;
			ble.setUsbCenter(this);
			ble.setHandler(handler);
		}
		this.handler = handler;
	}

	public void startConfig(ZkConfig config) {
		this.config = config;
	}

	/**
	 * Stores the scanner before sending, so the '@' frames that follow can reach it.
	 */
	public void startScan(ZkScanner scanner) {
		this.scanner = scanner;
		host.sendData(new byte[] { });
	}

	public void stopScan() {
		host.sendData(new byte[] { });
	}

	public void write_(byte[] data) {
		host.sendData(data);
	}

	private static class DataMessage {
		byte[] mac;
		byte[] decrypted;
	}

	private static class ConnectionEvent {
		byte[] mac;
		int state;
		boolean connected;

		ConnectionEvent() {
			this.state = -1;
			this.connected = false;
		}
	}

	private static class BatteryReport {
		byte[] mac;
		int level;

		BatteryReport() {
			this.level = -1;
		}
	}

	/**
	 * Compares MACs by content and returns the first match. It returns null when no set is
	 * attached or nothing matches.
	 */
	private BleCallback findCallback(byte[] mac) {
		if (ble == null) {
			return null;
		}
		for (BleCallback cb : ble) {
			if (cb != null && Arrays.equals(cb.mac, mac)) {
				return cb;
			}
		}
		return null;
	}

	/**
	 * 字段: b[i] 事件类型, b[i+1] 到 b[i+6] mac 地址, b[i+7] 是否连接
	 *
	 * 事件类型 0 -> 0, 1 -> 1, 3 -> 2
	 */
	private void parseConnection(byte[] b, int i, int len, ConnectionEvent event) {
		// Any other length leaves the event unchanged; a connected byte other than 1 counts as
		// false.
		if (len != 8) {
			return;
		}
		event.mac = Arrays.copyOfRange(b, i + 1, i + 7);
		event.connected = b[i + 7] == 1;
		switch (b[i]) {
		case 0:
			event.state = 0;
			break;
		case 1:
			event.state = 1;
			break;
		case 3:
			event.state = 2;
			break;
		}
	}

	/**
	 * 字段: b[i] 类型, 之后为内容
	 *
	 * 类型 1 -> mac 地址, 2 -> 数据
	 */
	private void parseData(byte[] b, int i, int len, DataMessage message) {
		byte type = b[i];
		switch (type) {
		case 1:
			if (len != 7) {
				return;
			}
			message.mac = Arrays.copyOfRange(b, i + 1, i + 7);
			break;
		case 2:
			// The payload is len - 1 bytes, so it is at least three; shorter fields are ignored.
			if (len < 4) {
				return;
			}
			message.decrypted = Arrays.copyOfRange(b, i + 1, i + len);
			break;
		}
	}

	private void parseBattery(byte[] b, int i, int len, BatteryReport report) {
		byte type = b[i];
		switch (type) {
		case 0:
			if (len != 7) {
				return;
			}
			report.mac = Arrays.copyOfRange(b, i + 1, i + 7);
			break;
		case 1:
			if (len != 2) {
				return;
			}
			// Read unsigned, so 0xC8 gives 200 rather than -56, which keeps real levels apart from
			// the -1 default.
			report.level = 0xff & b[i + 1];
			break;
		}
	}
}
