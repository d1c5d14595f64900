/*
 * When the dialog's button is pressed, stores the text typed into editText as the camera's
 * file-name prefix for the given type.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MoreCameraSettingsActivity;

public class PrefixDialogClickListener implements DialogInterface.OnClickListener {
	private final EditText editText;
	private final int type;

	public PrefixDialogClickListener(final MoreCameraSettingsActivity activity, final EditText editText, final int type) {
		this.editText = editText;
		this.type = type;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// type is passed through unchanged; the settings rows use 0 for the image prefix and 1 for
		// the video prefix.
		MainActivity.camera.setPrefix(type, editText.getText().toString());
	}
}
