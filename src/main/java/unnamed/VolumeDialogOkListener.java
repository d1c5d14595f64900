/*
 * When the volume dialog's OK is pressed, reads the seek bar's progress and hands it to
 * MenuActivity.setInputVolume.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.dradalia.camerafi.smarteye.MenuActivity;
import com.dradalia.camerafi.smarteye.R;

public class VolumeDialogOkListener implements DialogInterface.OnClickListener {
    final MenuActivity activity;
    public VolumeDialogOkListener(MenuActivity act) {
        this.activity=act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog must be a Dialog whose layout holds seekBarAudioInputControl, or the cast or
        // getProgress fails.
        SeekBar seekBar = (SeekBar)((Dialog) dialog).findViewById(R.id.seekBarAudioInputControl);
        this.activity.setInputVolume(seekBar.getProgress());
    }
}
