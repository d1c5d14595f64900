/*
 * Shows a "not supported" dialog for the USB device in message.obj. The dialog is built once and
 * stored; later messages reshow it, so its text keeps the first device's details.
 */
package unnamed;

import android.app.AlertDialog;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

import com.dradalia.camerafi.CameraFi;

public class UsbDeviceDialogHandler extends Handler {
	@Override
	public void handleMessage(Message message) {
		if (CameraFi.getAlertDialog() == null) {
			UsbDevice device = (UsbDevice) message.obj;
			String text = "The USB device is not supported.";
			// Debug builds append the vendor and product ids in hex and message.arg1.
			if (CameraFi.DEBUG) {
				text = text + String.format("(vid:%04X, pid:%04X)(%d)", device.getVendorId(), device.getProductId(), message.arg1);
			}
			CameraFi.setAlertDialog(new AlertDialog.Builder(CameraFi.getContext()).setMessage(text).setPositiveButton(android.R.string.ok, null).show());
		} else {
			CameraFi.getAlertDialog().show();
		}
	}
}
