/*
 * Passes every seek bar progress value straight to the menu activity's input volume; touch start
 * and stop need no handling.
 */
package unnamed;

import android.widget.SeekBar;

import com.dradalia.camerafi.smarteye.MenuActivity;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MenuActivity activity;
    public SeekBarListener(MenuActivity act) {
        this.activity=act;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set from code also updates the volume.
        this.activity.setInputVolume(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
