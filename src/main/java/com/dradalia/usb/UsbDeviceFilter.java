/*
 * Predicate that decides whether a USB device is accepted.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;

public interface UsbDeviceFilter {
	public boolean matches(UsbDevice device);
}
