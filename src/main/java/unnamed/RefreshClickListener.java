/*
 * Reloads the owning dialog's device list when the clicked view is the dialog's neutral button,
 * button3.
 */
package unnamed;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final UsbDeviceDialog dialog;

	RefreshClickListener(final UsbDeviceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case android.R.id.button3: // Refresh
			dialog.refreshDevices();
			break;
		}
	}
}
