/*
 * Opens the MenuActivity volume dialog, seeded with the current static MainActivity.inputVolume.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MenuActivity;

public class VolumeControlClickListener implements View.OnClickListener {
    final MenuActivity activity;
    public VolumeControlClickListener(MenuActivity act){
        this.activity=act;
    }
    @Override
    public void onClick(View v) {
        activity.showVolumeDialog(MainActivity.inputVolume);
    }
}
