/*
 * Runs the 60-second trial for unpurchased use. Each tick increments MainActivity's static trial
 * counter and shows the seconds left. When the counter reaches 60, or the timer finishes, the
 * preview is hidden and the shot button disabled unless the app is full or regular. onFinish also
 * stops recording, resets the counter and text, and clears the timer-started flag so a new trial
 * can start.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.TextureView;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;
import com.dradalia.widget.UVCCameraTextureView;

public class TrialTimer extends CountDownTimer {
    final MainActivity activity;

    public TrialTimer(MainActivity activity,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity=activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        DebugTrace.logMessage(DebugTrace.getMethodName(),"mTrialVersionTimerCountTemp : %d",  MainActivity.getTrialElapsed());
        // The counter counts ticks, so the seconds shown match real time only with a one-second
        // interval. Example: after 15 ticks the text reads "45 secs".
        MainActivity.setTrialElapsed(MainActivity.getTrialElapsed() +1);
        MainActivity.getTrialVersionText2(this.activity).setText(String.format("%02d secs", (60 -  MainActivity.getTrialElapsed())));
        // The check is exact equality, so the lockout fires on the tick where the count becomes
        // 60. onFinish repeats it in case the timer ends first.
        if(MainActivity.getTrialElapsed() == 60){
            if(!this.activity.isFullVersion && !this.activity.isRegular){	//If NOT purchased
                ((UVCCameraTextureView) this.activity.findViewById(R.id.UVCCameraTextureView1)).setVisibility(TextureView.INVISIBLE);
                MainActivity.getShotImageView(this.activity).setEnabled(false);
            }
        }

    }

    @Override
    public void onFinish() {
        if(!this.activity.isFullVersion && !this.activity.isRegular){	//If NOT purchased
            ((UVCCameraTextureView) this.activity.findViewById(R.id.UVCCameraTextureView1)).setVisibility(TextureView.INVISIBLE);
            MainActivity.getShotImageView(this.activity).setEnabled(false);
            MainActivity.callStopRecording(this.activity);
            MainActivity.callUpdateUi(this.activity);
        }

        // Reset trial timer
        MainActivity.setTrialElapsed(0);
        MainActivity.getTrialVersionText2(this.activity).setText("");
        MainActivity.setTrialTimerStarted(this.activity,false);
    }
}
