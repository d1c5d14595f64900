/*
 * Passes the position chosen in the MenuActivity spinner to the shared camera's
 * setCurDeviceLocation, after letting the first selection pass.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MenuActivity;

public class VideoSizeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MenuActivity menuActivity;
    public VideoSizeSpinnerListener(MenuActivity menuActivity){
        this.menuActivity=menuActivity;
    }
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The first selection callback is skipped
        if(!this.menuActivity.videoSizeSpinnerInitialized){
            // The flag lives on MenuActivity, so the selection fired when the adapter is first set
            // only marks the spinner as ready.
            this.menuActivity.videoSizeSpinnerInitialized=true;
        }else{
            // The position is passed unchanged, so the list order must match the camera's device
            // indices.
            MainActivity.camera.setCurDeviceLocation(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
