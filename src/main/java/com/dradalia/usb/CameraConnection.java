/*
 * Holds one camera's open USB connection and the interfaces taken from it, or, for a network
 * camera, only ids and an address with no USB objects. The USB constructor opens the device at
 * once through the manager's UsbManager. getInterface caches interfaces by index in a SparseArray
 * that is guarded by its own lock, and releaseInterface and close give them back to the
 * connection. close first tells the manager's listener, then releases every cached interface and
 * closes the connection, leaving it null so a second close does nothing.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.util.SparseArray;

/**
 * Connection to a USB camera, or the address of a network camera.
 */
public final class CameraConnection {
	private final UsbDevice device;
	final UsbCameraManager manager;
	private UsbDeviceConnection connection;
	/**
	 * Interfaces fetched so far, keyed by interface index, so close can release every one of them.
	 */
	private final SparseArray interfaces;

	private boolean opened = false;
	private boolean ready = false;

	/**
	 * Set only by the network constructor; USB connections leave it null.
	 */
	private String address;
	private int vendorId;
	private int productId;

	/**
	 * Constructor for Network Connection
	 * @param manager
	 * @param vendorId
	 * @param productId
	 * @param address
	 */
	public CameraConnection(final UsbCameraManager manager, int vendorId, int productId, String address) {

			this.manager = manager;
			interfaces = new SparseArray();
			opened = false;
			ready = false;

			device = null;
			connection = null;

			this.vendorId = vendorId;
			this.productId = productId;
			this.address = address;
	}

	public CameraConnection(final UsbCameraManager manager, final UsbDevice device) {
            this.manager = manager;
            interfaces = new SparseArray();	// index -> UsbInterface
            opened = false;
            ready = false;
            this.device = device;
            // UsbManager.openDevice returns null when the device cannot be opened; the
            // null-checking getters below then return 0 or null.
            connection = manager.usbManager.openDevice(device);
	}

	public boolean isOpened() {
		return opened;
	}

	public UsbDeviceConnection getConnection() {
		return connection;
	}

	/**
	 * 0 when there is no open connection, as for a network camera or after close.
	 */
	public int getFileDescriptor() {
		return connection != null ? connection.getFileDescriptor() : 0;
	}

	public byte[] getRawDescriptors() {
		return connection != null ? connection.getRawDescriptors() : null;
	}

	public int getVendorId() {
		// A network connection has no UsbDevice, so the ids passed to its constructor are
		// returned.
		return device!= null ? device.getVendorId() : vendorId;
	}

	public int getProductId() {
		return device!= null ? device.getProductId() : productId;
	}

	public String getDeviceName() {
		return connection != null ? device.getDeviceName() : null;
	}

	/**
	 * Looks in the cache first; on a miss it fetches the interface from the device and caches it
	 * so releaseInterface and close can release it later.
	 */
	public UsbInterface getInterface(final int index) {
		UsbInterface intf = null;
		synchronized (interfaces) {
			intf = (UsbInterface)interfaces.get(index);
		}
		if (intf == null) {
			intf = device.getInterface(index);
			if (intf != null) {
				synchronized (interfaces) {
					interfaces.append(index, intf);
				}
			}
		}
		return intf;
	}

		/**
		 * Only releases an interface that getInterface cached; an index never fetched does
		 * nothing.
		 */
		public void releaseInterface(final int index) {
			synchronized(interfaces) {
				final UsbInterface intf = (UsbInterface)interfaces.get(index);
			if (intf != null) {
				interfaces.delete(index);
				connection.releaseInterface(intf);
			}
		}
	}

	public void close() {
		if (connection != null) {
			if (manager.listener != null) {
				// The listener is told while the connection is still open, before any interface is
				// released.
				manager.listener.onDeviceDisconnected(device, this);
			}
			synchronized (interfaces) {
				final int n = interfaces.size();
				for (int i = 0; i < n; i++) {
					final int key = interfaces.keyAt(i);
					final UsbInterface usb_intf = (UsbInterface)interfaces.get(key);
					connection.releaseInterface(usb_intf);
				}
				interfaces.clear();
			}
			connection.close();
			connection = null;
		}
	}
}
