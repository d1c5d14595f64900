package unnamed;

import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;

class ButtonClickListener implements DialogInterface.OnClickListener {
	final UsbDeviceDialog dialog;

	ButtonClickListener(final UsbDeviceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// request permission for the selected device, if any
			final Object item = dialog.deviceSpinner.getSelectedItem();
			// getSelectedItem returns null for an empty list; the instanceof check then skips the
			// permission request.
			if (item instanceof UsbDevice) {
				dialog.usbMonitor.requestPermission((UsbDevice) item);
			}

			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// if cancel has touched, do nothing here(close this dialog).
			break;
		}
	}
}
