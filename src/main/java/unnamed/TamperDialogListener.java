/*
 * Dialog button handler that finishes the static CameraFi.activity, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.dradalia.camerafi.CameraFi;

/**
 * OK on the tamper dialog closes the activity handed to create().
 */
public class TamperDialogListener implements DialogInterface.OnClickListener {
	final CameraFi camera;

	public TamperDialogListener(CameraFi camera) {
		this.camera = camera;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CameraFi.activity.finish();
	}
}
