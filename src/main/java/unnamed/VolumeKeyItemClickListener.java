/*
 * Handles a tap in the volume-key list. It saves the tapped position as the camera's volume-key
 * function and closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MoreCameraSettingsActivity;

public class VolumeKeyItemClickListener implements AdapterView.OnItemClickListener {
	private final AlertDialog dialog;

	public VolumeKeyItemClickListener(final MoreCameraSettingsActivity activity, final AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list position is stored as is, so the order of the items defines the function codes.
		MainActivity.camera.setVolumeKeyFunction(position);
		dialog.dismiss();
	}
}
