/*
 * Robolectric tests of UsbDeviceList, which reads a sysfs-style tree under the directory named by
 * the camerafi.usb.devices property. The tree has one directory per device or interface, each
 * holding one-line attribute files that put writes. The first test adds entries to the tree
 * StandInHost writes and checks the counts and the camera's names; the second builds a tree by
 * hand to check how hubs are counted.
 */
package unnamed;

import static org.junit.Assert.*;

import android.hardware.usb.UsbDevice;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.smarteye.StandInHost;
import com.dradalia.usb.UsbCameraManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceListTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void tearDown() {
		System.clearProperty("camerafi.usb.devices");
	}

	/**
	 * nameValues alternates file name and content, so an odd count fails at i + 1; each value gets
	 * a trailing newline, as sysfs files have.
	 */
	private static void put(File root, String entry, String... nameValues) throws Exception {
		File dir = new File(root, entry);
		dir.mkdirs();
		for (int i = 0; i < nameValues.length; i += 2) {
			Files.write(new File(dir, nameValues[i]).toPath(), (nameValues[i + 1] + "\n").getBytes());
		}
	}

	private static void hub(File root, String entry) throws Exception {
		// bDeviceClass 09 is the USB hub class.
		put(root, entry, "idVendor", "05e3", "idProduct", "0610", "bDeviceClass", "09");
	}

	/** The camera's devnum is what UsbDevice.getDeviceId() % 1000 gives here (0 under Robolectric). */
	@Test public void countsAndNamesComeFromTheSysfsTree() throws Exception {
		File root = StandInHost.writeUsbTree(tmp.newFolder("usb"));
		UsbDevice device = StandInHost.attachCamera(RuntimeEnvironment.getApplication());
		int devnum = device.getDeviceId() % 1000;
		// The camera's entry gets the devnum that matches the device, and the decoy at 1-1.3 gets
		// the next devnum with its own product name, so the names below must come from the entry
		// whose devnum matches.
		put(root, "1-1.2", "devnum", "" + devnum);
		put(root, "1-1.3", "idVendor", "1b3f", "idProduct", "2247", "devnum", "" + (devnum + 1), "product", "Decoy");
		UsbDeviceList list = new UsbDeviceList().getMonitor();
		assertEquals(1, list.getHubCount());
		assertEquals(1, list.getCameraCount());
		assertEquals(1, list.getBaseHubCount());
		assertEquals("Stand-in UVC Camera", CameraFi.getReportedProductName(device));
		assertEquals("Stand-in UVC Camera(Stand-in)", new CameraFi().getCameraName(device));
		// a device list entry with an empty name, read at run time, takes the camera whatever its name
		assertTrue(new UsbCameraManager(RuntimeEnvironment.getApplication(), null, null, null,
				Collections.singletonList(new NamedEntry(0x1b3f, 0x2247, new String()))).isSupportedDevice(device));
		// Clears the static list the manager kept so it does not carry into other tests.
		ReflectionHelpers.setStaticField(UsbCameraManager.class, "supportedDevices", null);
	}

	@Test public void rootHubsAreBaseHubsAndNoOtherHubs() throws Exception {
		File root = tmp.newFolder("usb");
		System.setProperty("camerafi.usb.devices", root.getPath());
		// usb1 to usb3 count as base hubs (3), and 1-1 and 1-1.3 count as hubs (2). The six
		// devices are those five plus 1-1.4: the interface entry 1-1.4:1.0 is not counted, and
		// 1-1.4, with HID interface class 03, is no camera.
		for (String h : new String[] { "usb1", "usb2", "usb3", "1-1", "1-1.3" }) {
			hub(root, h);
		}
		put(root, "1-1.4", "idVendor", "046d", "idProduct", "c31c", "bDeviceClass", "00");
		put(root, "1-1.4:1.0", "bInterfaceClass", "03");
		UsbDeviceList list = new UsbDeviceList();
		assertEquals(2, list.getHubCount());
		assertEquals(3, list.getBaseHubCount());
		assertEquals(0, list.getCameraCount());
		assertEquals(6, list.getDevices().size());
		// The counts are read again on each call, so pointing the property at a missing directory
		// after construction gives zero everywhere rather than an error.
		System.setProperty("camerafi.usb.devices", new File(root, "none").getPath());
		assertEquals(0, list.getHubCount() + list.getCameraCount() + list.getBaseHubCount() + list.getDevices().size());
	}
}
