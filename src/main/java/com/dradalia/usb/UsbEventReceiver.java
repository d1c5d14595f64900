/*
 * Handles the broadcasts UsbCameraManager registers it for. A granted permission for a UVC device
 * opens it through the manager. An attached UVC device is reported to the listener or answered
 * with a not-supported dialog. A detach removes and closes the device's connection. It reads the
 * manager's package-visible connections, listener and settings directly.
 */
package com.dradalia.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;

class UsbEventReceiver extends BroadcastReceiver {
		/*package local*/final UsbCameraManager manager;

    UsbEventReceiver(final UsbCameraManager manager) {
        super();
        this.manager = manager;
    }

		@Override
		public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // This text must equal the manager's permissionAction, or grant results are never matched.
        if ("com.dradalia.USB_PERMISSION".equals(action)) {
            final UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
				&& (device != null)
                && manager.isUvcDevice(device)) {
						manager.openDevice(device);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				if (manager.listener != null ) {
					final UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if(manager.isUvcDevice(device)) {

						DebugTrace.logMessage(DebugTrace.getMethodName(), "find UVC Device vid : 0x%04x, pid : 0x%04x", device.getVendorId(), device.getProductId());

						// The attach is handled only when settings.tryAcquire() returns true;
						// otherwise it is dropped without notice.
						if( manager.settings.tryAcquire() )
						{
							if( manager.isSupportedDevice(device) ) {
								manager.listener.onDeviceAttached(device);
							} else {
								CameraFi.showNotSupportedDialog(device, 3);
							}
						}
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
        	final UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        	DebugTrace.logMessage(DebugTrace.getMethodName(), "Detach receive");
        	if (device != null) {
            CameraConnection connection = null;
            synchronized(manager.connections) {
                // Removed under the lock; the listener and close run outside it. The listener
                // receives null when the device had no stored connection, and close then also
                // triggers onDeviceDisconnected.
                connection = (CameraConnection)manager.connections.remove(device);
            }
            if (manager.listener != null) {
                manager.listener.onDeviceDetached(device, connection);
            }
            if (connection != null) {
                connection.close();
            }
        }
    	}
		}
	}
