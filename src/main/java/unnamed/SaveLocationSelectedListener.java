/*
 * Handles the save-location spinner. It writes the chosen index to the camera, points
 * MediaFileListActivity at both save folders, then rebuilds the spinner through setupSaveLocation.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.file_list.MediaFileListActivity;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MoreCameraSettingsActivity;

/**
 * Stores the chosen save location and refreshes the folder labels. setupSaveLocation sets a new
 * adapter, which selects again; that repeat of the stored choice is let pass.
 */
public class SaveLocationSelectedListener implements AdapterView.OnItemSelectedListener {
	final MoreCameraSettingsActivity activity;

	public SaveLocationSelectedListener(final MoreCameraSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		final CameraFi camera = MainActivity.camera;
		// activity.enabled is false until the first selection goes through, so the initial
		// selection is always applied. After that, choosing the stored location again returns
		// here. This ends the repeat selection caused by setupSaveLocation instead of rebuilding
		// again.
		if (activity.enabled && position == camera.getSaveLocation()) {
			return;
		}
		activity.enabled = true;
		camera.setSaveLocation(position);
		MediaFileListActivity.configure(position, camera.getSaveDirectory(0), camera.getSaveDirectory(1), false,
				position == 0 ? "" : camera.getMicroSDCardDirectory());
		MoreCameraSettingsActivity.setupSaveLocation(activity);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}
}
