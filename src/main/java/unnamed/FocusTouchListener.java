/*
 * Implements tap-to-focus on the camera preview. On a press it shows a focus marker centred on the
 * touch point, sends the touch position as a camera control, and schedules HideFocusRunnable to
 * hide the marker one second later. The marker's visibility also acts as a lock: taps are ignored
 * while it is showing.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;

public class FocusTouchListener implements View.OnTouchListener{
    final MainActivity activity;
    public FocusTouchListener(MainActivity act){
        this.activity=act;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.UVCCameraTextureView1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Requires at least one camera, touch focus set to 1, and an invisible marker.
                    // The last condition limits focus requests to about one per second.
                    if (MainActivity.camera.getCameraCount() > 0 &&
                            MainActivity.camera.getTouchFocus() == 1 &&
                            MainActivity.getFocus2ImageView(this.activity).getVisibility() == View.INVISIBLE) {

                        if (CameraFi.DEBUG)
                            MainActivity.getResetLogButton(this.activity).setText(String.format("%d,%d\n%d,%d\n%d,%d", (int) event.getX(), (int) event.getY(), v.getWidth(), v.getHeight(), (int) event.getRawX(), (int) event.getRawY()));

                        MainActivity.getFocus2ImageView(this.activity).setVisibility(View.VISIBLE);
                        // Subtracting half the marker's size centres it on the raw touch point.
                        // Example: raw (500,300) with a 100x100 marker places it at (450,250).
                        MainActivity.getFocus2ImageView(this.activity).setX(event.getRawX() - MainActivity.getFocus2ImageView(this.activity).getWidth() / 2);
                        MainActivity.getFocus2ImageView(this.activity).setY(event.getRawY() - MainActivity.getFocus2ImageView(this.activity).getHeight() / 2);

                        // The control is sent view-local getX/getY, not the raw screen coordinates
                        // used to place the marker.
                        MainActivity.callSendCameraControl(this.activity, (int) event.getX(), (int) event.getY());
                        // new Handler() binds to the looper of the current thread, which is the UI
                        // thread that delivers the touch.
                        Handler handler = new Handler();
                        handler.postDelayed(new HideFocusRunnable(this), 1000);
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }
}
