/*
 * Drives the camera library through MainActivity under Robolectric. The tests check how a preview
 * start restores the saved resolution, honours the licence result and the start gate, and how USB
 * detach tears down state. Each test calls start, which attaches the camera StandInHost provides,
 * saves a resolution, brings the activity up, sets the licence flag and makes the preview surface
 * available. drain then waits for libraryExecutor work and the main looper, and tearDown resets
 * the static fields the library keeps across tests.
 */
package com.dradalia.camerafi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;
import com.dradalia.camerafi.smarteye.StandInHost;
import com.dradalia.usb.UVCCamera;
import com.dradalia.usb.UvcCameraRegistry;
import com.dradalia.widget.UVCCameraTextureView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.ResolutionPrefs;
import unnamed.SyncState;

@RunWith(RobolectricTestRunner.class)
public class CameraLibraryTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private CameraFi camera;
	private UsbDevice device;

	/**
	 * Static state outlives the activity, so the shared camera object, the debug switches, the
	 * external flag and the USB device property are put back for the next test.
	 */
	@After public void tearDown() {
		controller.pause().stop().destroy();
		MainActivity.camera = new CameraFi();
		CameraFi.DEBUG = TextLog.enabled = false;
		CameraFi.mIsExternal = false;
		System.clearProperty("camerafi.usb.devices");
	}

	/** Stand-in camera with resolution index 1 saved for its key; MainActivity up, preview surface available. */
	private void start(boolean granted) throws Exception {
		CameraFi.DEBUG = true;
		StandInHost.writeUsbTree(tmp.newFolder("usb"));
		device = StandInHost.attachCamera(app);
		// The key joins vendor and product IDs as four upper-case hex digits with the reported
		// product name, so vendor 0x1b3f and product 0x2247 give a key starting 1B3F_2247_. Index
		// 1 is what the first test reads back as a 1280 width.
		ResolutionPrefs.setResolution(app, String.format("%04X_%04X_%s", device.getVendorId(), device.getProductId(),
				CameraFi.getReportedProductName(device)), 1);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Read after setup so it is the object the activity is using.
		camera = MainActivity.camera;
		// The licence flag is set after setup but before the surface appears, so the preview start
		// that follows sees the chosen result.
		ReflectionHelpers.setField(CameraFi.getLicenseChecker(camera), "valid", granted);
		StandInHost.makeSurfaceAvailable((UVCCameraTextureView) controller.get().findViewById(R.id.UVCCameraTextureView1));
		drain();
	}

	private void drain() throws Exception {
		// Waiting up to 10 seconds on an empty task lets queued library work run first, and a
		// timeout fails the test; idling the main looper then runs whatever that work posted.
		CameraFi.libraryExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test public void previewStartRestoresResolutionAndSkipsStartPreviewWhileRefused() throws Exception {
		start(false);
		UVCCamera uvc = CameraFi.getCamera(camera);
		assertSame(uvc, CameraFi.getCameraRegistry(camera).getCurrentCamera());
		assertEquals(1280, CameraFi.getVaultSettings().getSelectedDeviceInfo().getWidth());
		assertTrue(new File(app.getCacheDir(), "1280p-02.png").exists());
		assertFalse(new File(app.getCacheDir(), "640p-02.png").exists());
		// A zero counter shows the start gate was released after the preview start, and IsRunning
		// stays 0 because the licence was refused.
		assertEquals(0, CameraFi.getSyncState(camera).counter.get());
		assertEquals(0, uvc.IsRunning());
	}

	@Test public void previewStartStreamsWhenLicenceGranted() throws Exception {
		start(true);
		assertEquals(1, CameraFi.getCamera(camera).IsRunning());
	}

	@Test public void gateQueuesNoSecondStartWhileOneIsRunning() throws Exception {
		start(false);
		SyncState state = CameraFi.getSyncState(camera);
		// A counter of 1 makes startPreview back off: no camera becomes current and the count is
		// left as it was.
		state.counter.set(1);
		camera.startPreview();
		drain();
		assertFalse(CameraFi.getCameraRegistry(camera).hasCurrentCamera());
		assertEquals(1, state.counter.get());
		state.counter.set(0);
		camera.startPreview();
		drain();
		assertSame(CameraFi.getCamera(camera), CameraFi.getCameraRegistry(camera).getCurrentCamera());
	}

	@Test public void detachTearsDownOnlyTheCurrentCamera() throws Exception {
		start(false);
		UVCCamera uvc = CameraFi.getCamera(camera);
		UvcCameraRegistry registry = CameraFi.getCameraRegistry(camera);
		SyncState state = CameraFi.getSyncState(camera);
		// Taking the gate here lets the test see whether each detach releases it.
		assertTrue(state.tryAcquire());
		ReflectionHelpers.setField(camera, "useBuiltInMic", false); // close() then keeps the preview
		// A second device with another path and vendor 0x046d, never opened, is detached first. It
		// clears the selected device info but must leave the open camera registered and the gate
		// held.
		UsbDevice other = ReflectionHelpers.callConstructor(UsbDevice.class);
		ReflectionHelpers.setField(other, "mName", "/dev/bus/usb/001/004");
		ReflectionHelpers.setField(other, "mVendorId", 0x046d);
		detach(other);
		assertNull(CameraFi.getVaultSettings().getSelectedDeviceInfo());
		assertTrue(registry.hasCamera(uvc.getPID(), uvc.getVID(), uvc.getFD()));
		assertSame(uvc, CameraFi.getCamera(camera));
		assertFalse(state.tryAcquire());
		// Parsing a device entry sets mIsExternal, so the next detach can be seen to clear it.
		CameraFi.getVaultSettings().parseDeviceInfos(new int[] { 1, 9, 1280, 720, 30 }, 11);
		assertTrue(CameraFi.mIsExternal);
		// Detaching the open camera unregisters it, shows the removal toast and releases the gate.
		detach(device);
		assertFalse(CameraFi.mIsExternal);
		assertNull(CameraFi.getVaultSettings().getSelectedDeviceInfo());
		assertFalse(registry.hasCamera(uvc.getPID(), uvc.getVID(), uvc.getFD()));
		assertEquals("USB device removed", ShadowToast.getTextOfLatestToast());
		assertTrue(state.tryAcquire());
	}

	private void detach(UsbDevice d) {
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test public void refusedLicenceIsShownAndWithholdsRecordingAndAudio() throws Exception {
		start(false);
		String message = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if ("License".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				message = String.valueOf(shadowOf((AlertDialog) d).getMessage());
			}
		}
		assertEquals("Unlicensed\nSerial: none\n\nThe license could not be verified.", message);
		// With tampering cleared, only the refused licence decides the results: recording returns
		// 2, the request for audio mode 2 returns -1 and the mode stays 1.
		ReflectionHelpers.setField(camera, "tampered", false);
		assertEquals(2, camera.startRecording());
		assertEquals(-1, camera.setAudioRecording(2));
		assertEquals(1, camera.getAudioRecording());
	}
}
