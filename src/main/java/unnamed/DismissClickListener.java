/*
 * Closes the alert dialog given at construction when the view it is attached to is clicked, with
 * the dismissal wrapped in entry and exit trace calls.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;

public class DismissClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;
	private final AlertDialog dialog;

	public DismissClickListener(final MainActivity activity, final AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		dialog.dismiss();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
}
