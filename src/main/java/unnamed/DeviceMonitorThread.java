/*
 * Polls the shared camera once a second for hub and camera counts, chooses a status icon and
 * visibility, and posts a DeviceStatusUpdater to the UI thread. The count, icon and visibility
 * fields are shared with that updater, which reads them when it runs. The loop ends when the
 * activity's stop flag is set, or when both counts are satisfied; in that case it posts a final
 * update and breaks.
 */
package unnamed;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;

public class DeviceMonitorThread extends Thread {
    final MainActivity activity;
    int hubCount;
    int cameraCount;
    int statusVisibility;
    int statusIconRes;
    public DeviceMonitorThread(MainActivity act) {
        super();
        this.activity=act;
    }

    @Override
    public void run() {
        super.run();
        DebugTrace.enterMethod("VaultDeviceMonitorThread " + DebugTrace.getMethodName());
        while (!MainActivity.isStopThread(this.activity)) {
            hubCount = MainActivity.camera.getHubCount();
            cameraCount = MainActivity.camera.getCameraCount();

            // The base hub count is stored in the static frameRate, which DeviceStatusUpdater
            // shows as the expected hub total.
            MainActivity.frameRate = MainActivity.camera.getBaseHubCount();
            // 0 is View.VISIBLE. Only the all-ready branch switches to 4 (View.INVISIBLE). Example
            // with base 2: hubs 1 and cameras 0 gives status1; hubs 2 and cameras 0 gives status3;
            // hubs 2 and cameras 1 gives status4 and hides the views.
            statusVisibility = 0;
            if (hubCount < MainActivity.frameRate && cameraCount < 1) {
                statusIconRes = R.drawable.status1;
            } else if (hubCount < MainActivity.frameRate) {
                statusIconRes = R.drawable.status2;
            } else if (cameraCount < 1) {
                statusIconRes = R.drawable.status3;
            } else {
                statusIconRes = R.drawable.status4;
                statusVisibility = 4;
            }

            this.activity.runOnUiThread(new DeviceStatusUpdater(this));
            // Stops right after posting the final update so no further polls happen. The updater
            // then sets the activity's stop flag.
            if (statusVisibility == 4) {
                break;
            }
            // An interrupt during the sleep is only logged, and polling continues.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                DebugTrace.logMessage(DebugTrace.getMethodName(),e.toString());
            }
        }
        DebugTrace.exitMethod("VaultDeviceMonitorThread " + DebugTrace.getMethodName());
    }

}
