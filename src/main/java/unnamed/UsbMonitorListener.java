/*
 * Reacts to USB camera events from the monitor. Attach asks for permission only when the texture
 * view is ready. Connect records the device's list index and connection and starts the external
 * controller; disconnect stops it. Detach clears saved device settings and, only for the current
 * device, unregisters the camera and stops the sync state. The preview is started and stopped here
 * only when the built-in microphone is used in external mode.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;
import com.dradalia.usb.CameraConnection;
import com.dradalia.usb.CameraEventListener;

import java.util.List;

public class UsbMonitorListener implements CameraEventListener {
	final CameraFi camera;

	public UsbMonitorListener(CameraFi camera) {
		this.camera = camera;
	}

	@Override
	public void onDeviceAttached(UsbDevice device) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		if (CameraFi.getTextureView(camera).isAvailable()) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "onattach : requestPermission");
			CameraFi.mUSBMonitor.requestPermission(device);
		} else {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCameraView.isAvailable() == false\n");
			// Without a ready surface no permission is requested; the sync state is refreshed
			// instead.
			CameraFi.getSyncState(camera).refresh();
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	@Override
	public void onDeviceConnected(UsbDevice device, CameraConnection connection, boolean createNew) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		// The external flag is set before the USB camera is set up. onDeviceDisconnected
		// clears it.
		CameraFi.getExternalCameraController(camera).start();

		int position = 0;
		DebugTrace.logMessage(DebugTrace.getMethodName(), "position : %d", position);

		// Find the index of the connected device in the monitor's device list.
		List deviceList = camera.getUSBMonitor().getUsbDevices();
		// The last match wins and an absent device leaves 0; in a list of three devices where the
		// second matches, position is 1.
		for (int i = 0; i < deviceList.size(); i++) {
			if (device.equals((UsbDevice) deviceList.get(i))) {
				position = i;
			}
		}
		DebugTrace.logMessage(DebugTrace.getMethodName(), "deviceList.size() : %d, position : %d", deviceList.size(), position);
		camera.setCurCameraLocation(position);
		CameraFi.setControlBlock(camera, connection);
		// In other modes the preview is not started here.
		if (CameraFi.isUseBuiltInMic(camera) && CameraFi.mIsExternal) {
			camera.startPreview();
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	@Override
	public void onDeviceDisconnected(UsbDevice device, CameraConnection connection) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		// Same condition as in onDeviceConnected for the preview. The manager is stopped every
		// time, as onDeviceConnected starts it every time.
		if (CameraFi.isUseBuiltInMic(camera) && CameraFi.mIsExternal) {
			camera.stopPreview();
		}
		CameraFi.getExternalCameraController(camera).stop();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	@Override
	public void onDeviceDetached(UsbDevice device, CameraConnection connection) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		// Saved device info and sample rates are cleared for any detached device, before checking
		// whether it is the current one.
		CameraFi.getVaultSettings().clearDeviceInfos();
		CameraFi.getVaultSettings().clearSampleRates();
		if (CameraFi.getAlertDialog() != null) {
			CameraFi.getAlertDialog().dismiss();
		}

		DebugTrace.logMessage(DebugTrace.getMethodName(), "%d %d 0x%X 0x%X", device.getDeviceClass(), device.getDeviceSubclass(),
				device.getVendorId(), device.getProductId());

		// Other detached devices only get the settings clear and the dialog dismissal above.
		if (CameraFi.mUSBMonitor.isCurrentDevice(device)) {
			if (CameraFi.mShowToastMessage) {
				Toast.makeText(CameraFi.getContext(), "USB device removed", Toast.LENGTH_SHORT).show();
			}
			// A null connection skips unregistering, but the sync state is still stopped.
			if (connection != null) {
				CameraFi.getCameraRegistry(camera).removeCamera(connection.getProductId(), connection.getVendorId(), connection.getFileDescriptor());
			}
			if (CameraFi.getSyncState(camera) != null) {
				CameraFi.getSyncState(camera).setConnected(false);
				CameraFi.getSyncState(camera).stop();
				CameraFi.getSyncState(camera).refresh();
			}
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
}
