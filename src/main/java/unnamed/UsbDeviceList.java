/*
 * Reads USB devices straight from sysfs files. entries picks the device folders, read pulls one
 * attribute file, and getDevices and the counters build on those two. Every call scans the folder
 * again, so results reflect the tree at that moment and nothing is cached.
 */
package unnamed;

import com.dradalia.camerafi.VaultUsbDevice;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The attached USB devices as the kernel lists them in the sysfs USB tree. The system property
 * camerafi.usb.devices may point at another folder laid out the same way.
 */
public class UsbDeviceList {
	private static final String HUB_CLASS = "09";
	private static final String VIDEO_CLASS = "0e";

	private static File root() {
		// The property is read on every call, so setting it before a scan redirects that scan.
		return new File(System.getProperty("camerafi.usb.devices", "/sys/bus/usb/devices"));
	}

	private static String read(File dir, String name) {
		try {
			// Attribute files end with a newline, hence the trim. A missing or unreadable file
			// gives an empty string, which no class comparison matches.
			return new String(Files.readAllBytes(new File(dir, name).toPath())).trim();
		} catch (IOException e) {
			return "";
		}
	}

	/** Device entries: those with an idVendor; interfaces ("1-1:1.0") have none. */
	private static File[] entries() {
		// A folder counts only if it has an idVendor file, so root hubs usbN are listed as well.
		File[] all = root().listFiles(f -> f.getName().indexOf(':') < 0 && new File(f, "idVendor").exists());
		// listFiles returns null when the folder is missing or unreadable; the empty array keeps
		// every count at zero.
		return all == null ? new File[0] : all;
	}

	private static boolean isHub(File entry) {
		// Class 09 is the USB hub class. For example, 1-1 with class 09 counts, while usb1 is left
		// out.
		return HUB_CLASS.equals(read(entry, "bDeviceClass")) && !entry.getName().startsWith("usb");
	}

	private static boolean isCamera(File entry) {
		// A device's interfaces are named after it plus a colon, e.g. 1-1:1.0 for device 1-1. One
		// video-class interface is enough.
		File[] interfaces = root().listFiles(f -> f.getName().startsWith(entry.getName() + ":"));
		if (interfaces != null) {
			for (File intf : interfaces) {
				if (VIDEO_CLASS.equals(read(intf, "bInterfaceClass"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The product id holds idVendor and the vendor id holds idProduct, as CameraFi reads them;
	 * the device name is the devnum and the uri the product string.
	 */
	public HashMap<String, VaultUsbDevice> getDevices() {
		HashMap<String, VaultUsbDevice> devices = new HashMap<>();
		for (File entry : entries()) {
			VaultUsbDevice device = new VaultUsbDevice();
			device.setProductId(read(entry, "idVendor"));
			device.setVendorId(read(entry, "idProduct"));
			device.setDeviceName(read(entry, "devnum"));
			device.setUri(read(entry, "product"));
			device.setManufacturer(read(entry, "manufacturer"));
			device.setSerialNumber(read(entry, "serial"));
			device.setPath(entry.getPath());
			// Keyed by the sysfs folder name, e.g. 1-1, so each device appears once.
			devices.put(entry.getName(), device);
		}
		return devices;
	}

	public UsbDeviceList getMonitor() {
		// Returns this same instance.
		return this;
	}

	private static int count(FileFilter rule) {
		int count = 0;
		for (File entry : entries()) {
			if (rule.accept(entry)) {
				count++;
			}
		}
		return count;
	}

	/** Hubs, the root hubs usbN aside. */
	public int getHubCount() {
		return count(UsbDeviceList::isHub);
	}

	/** Devices with a video-class interface. */
	public int getCameraCount() {
		return count(UsbDeviceList::isCamera);
	}

	/** Root hubs usbN, one per host controller: DeviceMonitorThread waits for as many hubs. */
	public int getBaseHubCount() {
		// For example, usb1 and usb2 give 2.
		return count(entry -> entry.getName().startsWith("usb"));
	}
}
