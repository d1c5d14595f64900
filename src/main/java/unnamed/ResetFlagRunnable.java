/*
 * When run, clears MainActivity's static exit-pending flag. run does not use the activity
 * reference it holds.
 */
package unnamed;

import com.dradalia.camerafi.smarteye.MainActivity;

public class ResetFlagRunnable implements Runnable {

    final MainActivity activity;

    public ResetFlagRunnable(MainActivity act) {
        this.activity= act;
    }

    @Override
    public void run() {
        MainActivity.setExitPending(false);
    }

}
