package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;

/**
 * Starts the USB preview: binds the view's surface, restores the saved resolution, loads
 * watermarks, optionally starts built-in mic capture, then registers the camera. Every return path
 * resets the start gate (SyncState.counter) to 0.
 */
public class PreviewStartTask implements Runnable {
	final CameraFi camera;

	public PreviewStartTask(CameraFi camera) {
		this.camera = camera;
	}

	@Override
	public void run() {
		DebugTrace.logMessage(DebugTrace.getMethodName(), "run()");
		DebugTrace.logMessage(DebugTrace.getMethodName(), "created UVCCamera -> VID : %x, PID : %x", CameraFi.getCamera(camera).getVID(),
				CameraFi.getCamera(camera).getPID());

		// getSurfaceTexture returns null until the view's surface is available.
		SurfaceTexture surfaceTexture = CameraFi.getTextureView(camera).getSurfaceTexture();
		CameraFi.setPreviewSurface(camera, new Surface(surfaceTexture));

		int displayResult = CameraFi.getCamera(camera).setPreviewDisplay(CameraFi.getPreviewSurface(camera));
		// A nonzero result means failure.
		if (displayResult != 0) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "setPreviewDisplay fail : " + displayResult);

			CameraFi.getSyncState(camera).counter.set(0);
			return;
		}

		// In external mode, the external flag is set again before the USB preview starts.
		if (CameraFi.mIsExternal) {
			CameraFi.getExternalCameraController(camera).start();
		}

		CameraFi.getVaultSettings().getSelectedDeviceInfo();

		// Restore the saved resolution for this device, keyed by vendor id, product id and product name.
		UsbDevice device = (UsbDevice) camera.getUSBMonitor().getUsbDevices().get(camera.getCurCameraLocation());
		// For example, vendor 0x1234, product 0x00AB and name "Cam" give "1234_00AB_Cam".
		String deviceKey = String.format("%04X_%04X_%s", device.getVendorId(), device.getProductId(),
				CameraFi.getReportedProductName(device));
		int[] devInfo = new int[1021];
		camera.getUVCDevInfo(devInfo);
		camera.parseVaultDeviceInfo(devInfo);

		// Applied after the device info is parsed, then read back through getSelectedDeviceInfo below.
		// A stored -1 (the select-camera button's reset) restores as the first size.
		CameraFi.getVaultSettings().setDeviceIndex(Math.max(0, ResolutionPrefs.getResolution(CameraFi.activity, deviceKey)));

		VideoFormatInfo videoFormat = CameraFi.getVaultSettings().getSelectedDeviceInfo();
		DebugTrace.logMessage(DebugTrace.getMethodName(), "#####################################################vaultDeviceInfo %d, %d, %d, %d",
				videoFormat.getFormat(), videoFormat.getWidth(), videoFormat.getHeight(),
				videoFormat.getFrameRate());
		CameraFi.getCamera(camera).SetResolution(videoFormat.getFormat(), videoFormat.getWidth(), videoFormat.getHeight(), videoFormat.getFrameRate());
		// Stored as a pixel count, e.g. 1280x720 gives 921600.
		CameraFi.setResolution(camera, videoFormat.getWidth() * videoFormat.getHeight());
		byte[] prefixBytes = CameraFi.loadScaledBitmapBytes(camera, CameraFi.copyFallbackImage(camera));
		CameraFi.getCamera(camera).SetWaterMarkBuf1(prefixBytes, 1382400);

		WatermarkImage watermarkImage = new WatermarkImage();
		byte[] watermarkBytes = watermarkImage.loadWatermarkBytes(CameraFi.getContext(), videoFormat.getWidth(), videoFormat.getHeight());
		// RGBA buffer size of the watermark
		int watermarkSize = watermarkImage.getWidth() * watermarkImage.getHeight() * 4;
		// The watermark is set only if its bytes loaded. For example, a 200x50 image is passed as
		// 40000 bytes.
		if (watermarkBytes != null) {
			CameraFi.getCamera(camera).SetWaterMarkInit(watermarkImage.getWidth(), watermarkImage.getHeight());
			CameraFi.getCamera(camera).SetWaterMarkBuf(watermarkBytes, watermarkSize);
		}

		// If the license check fails, startPreview is skipped but previewResult stays 0, so the
		// steps below still run.
		int previewResult = 0;
		if (CameraFi.getLicenseChecker(camera).isValid()) {
			// The audio sample rate is applied before the record type is set.
			CameraFi.applyAudioSampleRate(camera);
			CameraFi.getCamera(camera).RecType(CameraFi.getRecMode(camera));
			// Mic capture starts before startPreview, and the camera is told to use internal
			// audio.
			if (camera.getUseBuiltInMicrophone()) {
				AudioCapturer.getInstance(CameraFi.getInstanceStatic()).startCapture();
				CameraFi.getCamera(camera).SetInternalAudio(true);
			}

			previewResult = CameraFi.getCamera(camera).startPreview();
			if (CameraFi.isTampered(camera)) {
				CameraFi.getHideViewHandler(camera).sendEmptyMessage(0);
			}
		}

		if (previewResult != 0) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "startPreview fail : " + previewResult);
			CameraFi.getSyncState(camera).counter.set(0);
			return;
		}

		// Reached only after a zero preview result.
		CameraFi.getCameraRegistry(camera).setCurrentCamera(CameraFi.getCamera(camera));
		DebugTrace.logMessage(DebugTrace.getMethodName(), "setRecording(); S->");
		camera.setRecording();
		DebugTrace.logMessage(DebugTrace.getMethodName(), "setRecording(); <-E");

		CameraFi.requestPostMessage(camera);
		DebugTrace.logMessage(DebugTrace.getMethodName(), "run end");
		// Cleared last, after recording setup and requestPostMessage.
		CameraFi.getSyncState(camera).counter.set(0);
	}
}
