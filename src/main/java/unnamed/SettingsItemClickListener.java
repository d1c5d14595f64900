/*
 * Routes clicks on the settings rows, by view id, to the matching MoreCameraSettingsActivity
 * dialog.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.smarteye.MoreCameraSettingsActivity;
import com.dradalia.camerafi.smarteye.R;

public class SettingsItemClickListener implements View.OnClickListener {
	final MoreCameraSettingsActivity activity;

	public SettingsItemClickListener(final MoreCameraSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.linear_layout_volume_keys) {
			MoreCameraSettingsActivity.showVolumeKeysDialog(activity);
		} else if (id == R.id.linear_layout_save_image_prefix) {
			// 0 selects the image prefix and 1 the video prefix; clicks on any other id are
			// ignored.
			MoreCameraSettingsActivity.showPrefixDialog(activity, 0);
		} else if (id == R.id.linear_layout_save_video_prefix) {
			MoreCameraSettingsActivity.showPrefixDialog(activity, 1);
		}
	}
}
