/*
 * Applies the audio input chosen in the MenuActivity spinner to the shared camera, after letting
 * the spinner's initial selection pass.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MenuActivity;

public class AudioRecordingSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MenuActivity menuActivity;
    public AudioRecordingSpinnerListener(MenuActivity menuActivity){
        this.menuActivity=menuActivity;
    }
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The first selection callback is skipped
        if(!this.menuActivity.audioRecordingSpinnerInitialized){
            this.menuActivity.audioRecordingSpinnerInitialized=true;
        }else{
            // Position 1 selects the built-in microphone; every other position passes false, e.g.
            // position 0 turns it off.
            MainActivity.camera.setUseBuiltInMicrophone(position == 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }
}
