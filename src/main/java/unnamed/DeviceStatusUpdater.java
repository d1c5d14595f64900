/*
 * UI-thread half of the device monitor. It applies the counts, icon and visibility that
 * DeviceMonitorThread last wrote to the activity's views. When the visibility is not 0, it sets
 * the activity's stop flag and, if the app is neither full nor regular, starts the trial timer.
 */
package unnamed;

import com.dradalia.camerafi.smarteye.MainActivity;

class DeviceStatusUpdater implements Runnable {
    final DeviceMonitorThread owner;
    DeviceStatusUpdater(DeviceMonitorThread owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        // The label has the form hubs/expected followed by cameras, e.g. "1/2 0".
        MainActivity.getViewLogButton(this.owner.activity).setText(String.valueOf(owner.hubCount) + "/" + MainActivity.frameRate + " " + String.valueOf(owner.cameraCount));
        MainActivity.getCameraImageView(this.owner.activity).setVisibility(owner.statusVisibility);
        MainActivity.getCameraBackgroundImageView(this.owner.activity).setVisibility(owner.statusVisibility);

        if (owner.statusVisibility == 0) {
            MainActivity.getCameraImageView(this.owner.activity).setImageResource(owner.statusIconRes);
        } else {
            MainActivity.setStopThread(this.owner.activity,true);
            if(!this.owner.activity.isFullVersion && !this.owner.activity.isRegular)	//If NOT purchased
                MainActivity.callStartTrialTimer(this.owner.activity);
        }
    }
}
