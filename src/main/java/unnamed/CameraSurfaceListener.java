/*
 * Connects a TextureView's surface lifecycle to camera handling. When the surface appears, the
 * code clears the static CameraFi.bOnSurfaceTextureDestroyed flag and tries to open a camera. When
 * the surface is destroyed, it sets the flag and releases an external camera. The constructor
 * caches the USB monitor, sync state and camera registry from the CameraFi instance, so those
 * getters must already return usable objects when the listener is built. attachFirstDevice either
 * asks permission again for the device the registry already holds, or scans attached devices for
 * the first UVC one.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.TextureView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;
import com.dradalia.usb.UsbCameraManager;
import com.dradalia.usb.UvcCameraRegistry;

import java.util.List;

public class CameraSurfaceListener implements TextureView.SurfaceTextureListener {
	private CameraFi cameraFi;
    private UsbCameraManager usbMonitor;
    private SyncState vaultMonitor;
    private UvcCameraRegistry cameraManager;
    
	public CameraSurfaceListener(CameraFi cameraFi) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		this.cameraFi = cameraFi;
		this.usbMonitor = this.cameraFi.getUSBMonitor();
		this.vaultMonitor = this.cameraFi.getVaultMonitor();
		this.cameraManager = this.cameraFi.getCameraManager();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}


	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		// The flag is set before the release, so it already reads true while ReleaseCamera runs.
		CameraFi.bOnSurfaceTextureDestroyed = true;
		
		DebugTrace.logMessage(DebugTrace.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + CameraFi.bOnSurfaceTextureDestroyed);
		
		releaseExternalCamera();
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		// Returning true tells TextureView that the listener has finished with this
		// SurfaceTexture, so the view may release it.
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		// The flag is cleared before attachFirstDevice, so it reads false while a camera is being
		// opened.
		CameraFi.bOnSurfaceTextureDestroyed = false;
		
		DebugTrace.logMessage(DebugTrace.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + CameraFi.bOnSurfaceTextureDestroyed);
		
		attachFirstDevice();

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
	
	// USB Monitoring related part START
	public void releaseExternalCamera() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		// Nothing is released unless CameraFi reports the camera as external.
		if (CameraFi.mIsExternal) {
			usbMonitor.registerDetachReceiver();
			
			cameraFi.ReleaseCamera();
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	public void attachFirstDevice() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		// Register USBMonitor
		usbMonitor.register();
		
		List<UsbDevice> devices = usbMonitor.getUsbDevices();
				
		final int count = devices.size();
		
		// When the registry already holds a device, permission is requested for that device again
		// and no scan happens.
		if (cameraManager.hasDevice() == false) {
			// With no attached devices, or in block mode, nothing is attempted.
			if (count>0 && cameraFi.IsBlockMode() == false) {
				for (int i=0;i<count;i++) {
					final UsbDevice device = devices.get(i);
					if (usbMonitor.isUvcDevice(device)) {
						DebugTrace.logMessage(DebugTrace.getMethodName(), "VID : 0x%04x, PID : 0x%04x\n", 
								device.getVendorId(), device.getProductId());
												
						// tryAcquire on the shared sync state gates the attempt; if it fails, only
						// a log line is written.
						if (vaultMonitor.tryAcquire()) {
							if (usbMonitor.isSupportedDevice(device)) {
								usbMonitor.requestPermission(device);
							} else {
								CameraFi.showNotSupportedDialog(device, 1);
							}
						} else {
							DebugTrace.logMessage(DebugTrace.getMethodName(), 
									"mVaultMonitor.InterlockCompare() == false\n");
						}
						// The scan stops at the first UVC device whatever the acquire or support
						// outcome, so later UVC devices are not tried in this call.
						break;
					}
				}
			}
		} else {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "mCameraManager.getSelectedCamera() : %x, %x", 
					cameraManager.getDevice().getVendorId(), cameraManager.getDevice().getProductId());
			usbMonitor.requestPermission(cameraManager.getDevice());
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
	// USB Monitoring related part END

}
