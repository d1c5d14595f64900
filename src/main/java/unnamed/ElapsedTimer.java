/*
 * Uses a count-down timer as a periodic ticker. Each tick shows the wall-clock time since the
 * given start instant as HH:MM:SS in the activity's recording time text; the end of the count-down
 * does nothing.
 */
package unnamed;

import android.os.CountDownTimer;

import com.dradalia.camerafi.smarteye.MainActivity;

public class ElapsedTimer extends CountDownTimer {
    final MainActivity activity;
    private final long startTime;
    public ElapsedTimer(MainActivity act,long millisInFuture, long countDownInterval,long time) {
        super(millisInFuture, countDownInterval);
        this.activity=act;
        this.startTime= time;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time comes from System.currentTimeMillis, not from millisUntilFinished, so a
        // delayed or skipped tick does not shift the display. Example: 3725 s gives 01:02:05.
        // Hours are not wrapped, so 100 h shows three digits.
        long elapsed = (System.currentTimeMillis() - startTime) / 1000;
        int hours = (int) (elapsed / 3600);
        int minutes = (int) ((elapsed % 3600) / 60);
        int seconds = (int) (elapsed % 3600) % 60;
        MainActivity.getRecordingTimeText(this.activity).setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

    }

    @Override
    public void onFinish() {

    }
}
