package com.dradalia.usb;

import android.hardware.usb.UsbDevice;

/**
 * Called by UsbCameraManager, its receiver and CameraConnection. openDevice uses the
 * three-argument onDeviceConnected with false; CameraConnection.close uses onDeviceDisconnected.
 */
public interface CameraEventListener {
	public void onDeviceAttached(UsbDevice device);
	public void onDeviceConnected(UsbDevice device, CameraConnection connection, boolean callOnMain);
	public void onDeviceDisconnected(UsbDevice device, CameraConnection connection);
	public void onDeviceDetached(UsbDevice device, CameraConnection connection);
}
