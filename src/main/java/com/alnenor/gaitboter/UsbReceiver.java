/*
 * Turns USB broadcasts into start intents for UsbHost. An attached device that already has
 * permission, or a granted permission result, is passed under the "gaitboter" extra. A detach
 * becomes a "detached" extra. An attached device without permission triggers a request whose
 * answer comes back to this receiver. Denied permissions and other actions start nothing.
 */
package com.alnenor.gaitboter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

public final class UsbReceiver extends BroadcastReceiver {
	/**
	 * Package named in the explicit permission-result intent, both here and in UsbHost. Call
	 * setAppPackage before any request if the receiver lives in another package.
	 */
	public static String APP_PACKAGE = "com.health.remode.device";

	public static final String ACTION_ZKHC_USB_PERMISSION = "com.alnenor.gaitboter.USB_PERMISSION";

	public static void setAppPackage(final String packageName) {
		APP_PACKAGE = packageName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		Log.i("Long", "receive " + device.getVendorId() + ' ' + device.getDeviceId());
		String action = intent.getAction();

		// i stays null only on paths that return, so startService always gets an intent.
		Intent i = null;
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
			if (usbManager == null) {
				return;
			}
			if (usbManager.hasPermission(device)) {
				Log.i("Long", "has permission");
				i = new Intent(context, UsbHost.class);
				i.putExtra("gaitboter", device);
			} else {
				Log.i("Long", "no permission");
				Intent permissionIntent = new Intent(ACTION_ZKHC_USB_PERMISSION);
				permissionIntent.setComponent(new ComponentName(APP_PACKAGE, "com.alnenor.gaitboter.UsbReceiver"));
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, permissionIntent, 0);
				usbManager.requestPermission(device, pi);
				return;
			}
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			Log.e("Long", "usb detached");
			i = new Intent(context, UsbHost.class);
			i.putExtra("detached", 1);
		} else if (ACTION_ZKHC_USB_PERMISSION.equals(action)) {
			boolean statusOkay = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
			if (!statusOkay) {
				Log.e("Long", "permission denied for device " + device);
				return;
			}
			Log.i("Long", "permission granted");
			i = new Intent(context, UsbHost.class);
			i.putExtra("gaitboter", device);
		} else {
			Log.i("Long", "action " + action);
			return;
		}
		context.startService(i);
	}
}
