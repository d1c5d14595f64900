/*
 * Finds attached USB video cameras, asks for permission to use them and keeps one CameraConnection
 * per UsbDevice in the connections map, which UsbEventReceiver also reads and changes. register
 * must run before requestPermission can ask the system, because it creates permissionIntent; the
 * grant broadcast reaches UsbEventReceiver, which calls openDevice, and openDevice reports the
 * connection to the listener. A device is accepted only through isUvcDevice, which checks
 * interface classes, and isSupportedCamera, which checks the static supportedDevices list.
 * unregister and disconnectAll undo the registration and close every stored connection.
 */
package com.dradalia.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.NamedEntry;
import unnamed.SyncState;

public class UsbCameraManager {

	private static final String TAG = UsbCameraManager.class.getSimpleName();
	private static final String permissionAction = "com.dradalia.USB_PERMISSION";
	/**
	 * Static, so the list from the newest constructor call applies to every instance and to the
	 * static isSupportedCamera; null means every device is accepted.
	 */
	static private List supportedDevices;

	private final Context context;
	final UsbManager usbManager;
	private PendingIntent permissionIntent = null;
	/**
	 * Maps UsbDevice to CameraConnection; every access synchronizes on the map itself, including
	 * those in UsbEventReceiver.
	 */
	final HashMap connections = new HashMap();

	private final BroadcastReceiver receiver = new UsbEventReceiver(this);

	final CameraEventListener listener;
	private CameraFi cameraFi;

	SyncState settings;

	/**
	 * Constructor
	 */
	public UsbCameraManager(final Context context, final CameraFi cameraFi, final CameraEventListener listener, SyncState settings, List devices) {
		this.context = context;
		this.cameraFi = cameraFi;
		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		this.listener = listener;
		this.settings = settings;

		supportedDevices = devices;
	}

	/**
	 * force disconnect all camera
	 */
	public void disconnectAll() {
		// Broadcasts are stopped first, so the receiver can no longer add or remove entries while
		// the map is being emptied.
		unregister();
		synchronized (connections) {
			final Set keys = connections.keySet();	// UsbDevice -> CameraConnection
			if (keys != null) {
				CameraConnection connection;
				// iterate over a copy, entries are removed from the map inside the loop
				for (final Object _key: new ArrayList(keys)) {
					connection = (CameraConnection)connections.remove(_key);
					// close also calls the listener's onDeviceDisconnected for each device.
					connection.close();
				}
			}
		}
	}

	public void register() {
		// Drops any earlier registration so the receiver is never registered twice.
		unregister();

		// permissionIntent also serves as the flag that unregister checks.
		permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(permissionAction), 0);
		final IntentFilter filter = new IntentFilter(permissionAction);
		// Attach events are only received above JELLY_BEAN; permission results and detach events
		// on every version.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(receiver, filter);
	}

	public void unregister() {
		// Unregisters only when register or registerDetachReceiver set permissionIntent, because
		// unregisterReceiver throws for a receiver that is not registered.
		if (permissionIntent != null) {
			context.unregisterReceiver(receiver);
			permissionIntent = null;
		}
	}

	public List getUsbDevices() {
		return getUsbDevices(null);
	}

	/**
	 * Keeps devices that pass the optional filter and are UVC devices; the result is null only
	 * when UsbManager gives no device list, and otherwise it is a possibly empty list.
	 */
	private List getUsbDevices(final UsbDeviceFilter filter) {
		List result = null;
		final HashMap<String, UsbDevice> _devices = usbManager.getDeviceList();
		if (_devices != null) {
			result = new ArrayList();
			for (final UsbDevice device: _devices.values()) {
				if ((filter == null) || (filter.matches(device))) {
					if (isUvcDevice(device))
						result.add(device);
				}
			}
		}
		return result;
	}

	public boolean isSupportedDevice(UsbDevice device)
	{
		String reportedProductName = CameraFi.getReportedProductName(device);
		// A first answer of "unknown" is asked for once more; the second answer is then used
		// whatever it is.
		if( reportedProductName.equals("unknown") )
		{
			DebugTrace.logMessage(DebugTrace.getMethodName(), "reportedProductName is unknown");
			reportedProductName = CameraFi.getReportedProductName(device);
			if (CameraFi.DEBUG) {
				Toast.makeText(context, String.format("unknown => %s", reportedProductName), Toast.LENGTH_SHORT).show();
			}
		}

		boolean bSupported =  isSupportedCamera(String.format("%04x", device.getVendorId()), String.format("%04x", device.getProductId()), reportedProductName);

		if (CameraFi.DEBUG) {
			Toast.makeText(context, String.format("reportedProductName:%s", reportedProductName), Toast.LENGTH_SHORT).show();
		}

		return bSupported;
	}

	/**
	 * An entry matches when its vendor and product ids, formatted as four lowercase hex digits,
	 * equal the given strings and its name is empty, equals reportedProductName, or
	 * reportedProductName is "unknown". For vendor id 1234 the compared text is "04d2", so callers
	 * must pass lowercase, zero-padded strings. A null supportedDevices accepts every camera; an
	 * empty list accepts none.
	 */
	public static boolean isSupportedCamera(String strVendorId, String strProductId, String reportedProductName)
	{
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		if (supportedDevices != null)
		{
			for( int i = 0 ; i < supportedDevices.size() ; i++ )
			{
				NamedEntry entry = (NamedEntry)supportedDevices.get(i);

				String entryVendorId = String.format("%04x", entry.getIndex());
				String entryProductId = String.format("%04x", entry.getType());
				String filterProductName = entry.getName();		// may be "" , "unknown", productName

				DebugTrace.logMessage(DebugTrace.getMethodName(), "productName:%s, reportedProductName:%s", filterProductName, reportedProductName);

				if (strVendorId.equals(entryVendorId) && strProductId.equals(entryProductId) && ("".equals(filterProductName) || reportedProductName.equals(filterProductName) || reportedProductName.equals("unknown")) )
				{
					DebugTrace.exitMethod(DebugTrace.getMethodName());
					return true;
				}
			}
		} else {
			DebugTrace.exitMethod(DebugTrace.getMethodName());
			return true;
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return  false;
	}

	/**
	 * Covers every attached device without the UVC check; null when no list is available.
	 */
	public Iterator deviceIterator() {
		Iterator iterator = null;
		final HashMap<String, UsbDevice> _devices = usbManager.getDeviceList();
		if (_devices != null) {
			final Collection<UsbDevice> collection = _devices.values();
			if (collection != null)
				iterator =  collection.iterator();
		}
		return iterator;
	}

	public void logDevices() {
		final HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
		if (devices != null) {
			final Set<String> keys = devices.keySet();
			if (keys != null && keys.size() > 0) {
				for (final String key : keys) {
					Log.i(TAG, "key="+key + ":" + devices.get(key));
				}
			} else {
				Log.i(TAG, "no device");
			}
		} else {
			Log.i(TAG, "no device");
		}
	}

	public boolean hasPermission(UsbDevice device) {
		return usbManager.hasPermission(device);
	}

	/**
	 * Request for permission when connected camera detected
	 * @param device
	 */
	public void requestPermission(UsbDevice device) {
			// The device info is saved before the permission check, so it is written even when
			// nothing is opened.
			if (device != null) {
				final String buff = buildDeviceInfo(device);
				saveConnectedInfo(context, buff);
				// Asks the system only after register has created permissionIntent, and the answer
				// arrives in UsbEventReceiver. With permission already granted the device is
				// opened at once; without permission and without registration nothing happens.
				if ((permissionIntent != null) && !usbManager.hasPermission(device)) {
					usbManager.requestPermission(device, permissionIntent);
				}
				else if(usbManager.hasPermission(device)) {
					openDevice(device);
				}
			}
	}

	/**
	 * Reuses the stored connection for the device, or creates one, which opens the device, and
	 * stores it. The listener is called outside the lock with callOnMain false, also when the
	 * connection already existed.
	 */
	final void openDevice(final UsbDevice device) {
		CameraConnection connection;
		synchronized(connections) {
			connection = (CameraConnection)connections.get(device);
			if (connection == null) {
				connection = new CameraConnection(this, device);
				connections.put(device, connection);
			}
		}
		if (listener != null)
			listener.onDeviceConnected(device, connection, false);
	}

	/**
	 * Get camera connection associate with USB device
	 *
	 * @param device
	 * @return a connection to the device, or null without permission
	 */
	public CameraConnection getConnection(final UsbDevice device) {
		CameraConnection connection = null;
		// Without permission the result is null. With permission it is the stored connection, or a
		// new one that is not put into connections, so neither disconnectAll nor a detach closes
		// it.
		if (!usbManager.hasPermission(device)) {
		}
		else {
			synchronized (connections) {
				connection = (CameraConnection)connections.get(device);
				if (connection == null) {
					connection = new CameraConnection(this, device);
				}
			}
		}
		return connection;
	}

	/**
	 * Get if the device is UVC camera
	 * @param device
	 * @return true if UVC camera
	 */
	public boolean isUvcDevice(final UsbDevice device) {
		boolean result = false;
		boolean hasVideoControl = false;
		boolean hasVideoStreaming = false;

		// A device counts as UVC only with at least one video interface of subclass 1 and at least
		// one of subclass 2, in any order; a device with no interfaces gives false.
		final int n = device.getInterfaceCount();
		for (int i = 0; i < n; i++) {
			final UsbInterface intf = device.getInterface(i);
			// class 14 = video, subclass 1 = video control
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO &&
				intf.getInterfaceSubclass() == 1) {
				hasVideoControl = true;
			}
			// class 14 = video, subclass 2 = video streaming
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO &&
				intf.getInterfaceSubclass() == 2) {
				hasVideoStreaming = true;
			}
		}

		if (hasVideoControl && hasVideoStreaming) {
			result = true;
		}

		return result;
	}

	/**
	 * The id strings must be four lowercase hex digits, as formatted below. Only the first device
	 * with matching ids is checked, and since getUsbDevices keeps only UVC devices, any match
	 * gives true.
	 */
	public boolean hasUvcDevice(String strVendorId, String strProductId)
	{
		boolean bExist = false;

		List devices = getUsbDevices();
		final int N = devices.size();
		UsbDevice usbDevice = null;
		for( int i = 0 ; i < N ; i++ )
		{
			usbDevice = (UsbDevice) devices.get(i);
			String deviceVendorId = String.format("%04x", usbDevice.getVendorId());
			String deviceProductId = String.format("%04x", usbDevice.getProductId());

			if (strVendorId.equals(deviceVendorId) && strProductId.equals(deviceProductId))
			{
				if (usbDevice != null)
					bExist = isUvcDevice(usbDevice);
				else
					bExist = false;

				break;
			}
		}


		return bExist;
	}

	/**
	 * Build info for SharedPreference
	 * @param device
	 * @return string data
	 */
	private String buildDeviceInfo(UsbDevice device) {
		String buff = "";
		buff += "[Connected camera info]\n";
		// For vendor id 1234 this line reads "VID : 0x04d2, PID : ..." with the product id
		// formatted the same way.
		buff += String.format("VID : 0x%04x, PID : 0x%04x\n", device.getVendorId(), device.getProductId());
		buff += String.format("Camera name : %s\n", cameraFi.getCameraName(device));
		return buff;
	}

	/**
	 * Save connected info in SharedPreference
	 * @param context
	 * @param cameraInfo
	 */
	private void saveConnectedInfo(Context context, String cameraInfo) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("connected_camera_info", cameraInfo);
		// Overwrites the previous text under the same key; commit writes synchronously.
		editor.commit();
	}

	public void registerDetachReceiver()
	{
		unregister();

		// Registers for detach events only; permissionIntent is set so that unregister removes
		// this registration too.
		permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), 0);

		final IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

		context.registerReceiver(receiver, filter);


	}

	/**
	 * Create network connection
	 * @return a connection without USB device
	 */
	public CameraConnection createNetworkConnection() {

		synchronized (connections) {
			// Uses fixed vendor 0xffff and product 0xeeee; the lock is held, but the connection is
			// not added to connections.
			return new CameraConnection(this, 0xffff, 0xeeee, "192.168.4.1:5000");
		}
	}

	/**
	 * true when the device is the one the library's open camera came from.
	 */
	public boolean isCurrentDevice(UsbDevice device) {
		UVCCamera camera = CameraFi.getCamera(cameraFi);
		// Matches on vendor and product id only, so another attached device with the same ids also
		// counts as current.
		return camera != null && camera.getVID() == device.getVendorId() && camera.getPID() == device.getProductId();
	}
}
