/*
 * Reacts when the user picks a USB camera from the menu spinner. It reads the device's UVC info;
 * if that succeeds, it hands the device to the camera manager and stores the device's index in the
 * USB monitor's list as the current camera location. It then always rebuilds the video size
 * spinner. The activity's cameraSpinnerInitialized flag is shared state that turns the first
 * selection callback into a no-op.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.AdapterView;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MenuActivity;

import java.util.List;

public class CameraSelectListener implements AdapterView.OnItemSelectedListener {
    final MenuActivity menuActivity;
    public CameraSelectListener(MenuActivity menuActivity){
        this.menuActivity=menuActivity;
    }
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        // The first selection callback is skipped
        if(!this.menuActivity.cameraSpinnerInitialized){
            this.menuActivity.cameraSpinnerInitialized=true;
        }else{
            UsbDevice
                    usbDevice = (UsbDevice) parent.getItemAtPosition(position);
            // A null buffer means no device info was read. In that case the current camera is left
            // unchanged, but the video size spinner is still rebuilt below.
            int[] buff = MainActivity.camera.getUVCDevInfo(usbDevice);
            if (buff != null) {
                MainActivity.camera.parseVaultDeviceInfo(buff);
                MainActivity.camera.getCameraManager().setDevice(usbDevice);
                DebugTrace.logMessage(DebugTrace.getMethodName(),"position : %d",position);
                List
                        deviceList = MainActivity.camera.getUSBMonitor().getUsbDevices();
                // The spinner position is remapped to the device's index in getUsbDevices, because
                // the two orders can differ. If the device is absent, position keeps its spinner
                // value; if it appears twice, the last match wins. Example: a device at spinner
                // position 2 that sits at list index 0 is stored as location 0.
                for(int k=0;k<deviceList.size();k++){
                    if(usbDevice.equals(deviceList.get(k))){
                        position=k;
                    }
                }

                DebugTrace.logMessage(DebugTrace.getMethodName(),"position : %d",position);
                MainActivity.camera.setCurCameraLocation(position);
                // Device location is reset to 0 for the newly chosen camera.
                MainActivity.camera.setCurDeviceLocation(0);
            }
            this.menuActivity.setupVideoSizeSpinner();
            DebugTrace.exitMethod(DebugTrace.getMethodName());
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
