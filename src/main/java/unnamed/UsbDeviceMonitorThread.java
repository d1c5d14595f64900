/*
 * Polls every 500 ms while no camera is open. It looks for the first UVC device, provided the app
 * is in the foreground and the texture view has a surface, and requests permission for it.
 * tryAcquire on the shared sync state stops this loop from starting an attempt while another
 * caller holds it. After requesting permission, the thread blocks in waitForSignal until
 * signalled. Setting stopRequested ends the loop at its next check; any exception, including an
 * interrupt during sleep, is logged and ends the thread.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;

import java.util.List;

public class UsbDeviceMonitorThread extends Thread {
	public UsbDeviceMonitorThread(CameraFi cameraFi) {
		super();
		this.cameraFi = cameraFi;
	}

	/**
	 * volatile, so a write from another thread becomes visible to the loop condition.
	 */
	public volatile boolean stopRequested = false;
	final CameraFi cameraFi;

	@Override
	public void run() {
		// The thread was built without a Runnable, so Thread.run does nothing here.
		super.run();
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		try {
			while (stopRequested == false) {
				Thread.sleep(500);
				
				if (CameraFi.getCamera(cameraFi) == null) {
					final List<UsbDevice> devices = CameraFi.mUSBMonitor.getUsbDevices(); 
					final int count = devices.size();
					if (count>0) {
						for (int i=0;i<count;i++) {
							final UsbDevice device = devices.get(i);
							DebugTrace.logMessage(DebugTrace.getMethodName(), "deviceClass : %d DeviceSubClass : %d", device.getDeviceClass(), device.getDeviceSubclass());
							// All three conditions must hold; otherwise the device is passed over
							// and the next one is checked.
							if (CameraFi.mUSBMonitor.isUvcDevice(device) && CameraFi.isAppForeground(CameraFi.getContext()) && CameraFi.getTextureView(cameraFi).getSurfaceTexture() != null) {
								if (CameraFi.getSyncState(cameraFi).tryAcquire()) {
									if (CameraFi.mUSBMonitor.isSupportedDevice(device)) {
										CameraFi.mUSBMonitor.requestPermission(device);
										DebugTrace.logMessage(DebugTrace.getMethodName(), "Dettach waiting");
										// The thread blocks here until signalled; stopRequested is
										// not checked while it waits.
										CameraFi.getSyncState(cameraFi).waitForSignal();
										DebugTrace.logMessage(DebugTrace.getMethodName(), "Dettach waiting exit");
									} else {
										CameraFi.showNotSupportedDialog(device, 2);
									}
									// Only one UVC device is handled per polling pass.
									break;
								} else {
									DebugTrace.logMessage(DebugTrace.getMethodName(), "Already run from another thread");
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "DeviceMonitorThread run %s", e.toString());
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());	
	}
}
