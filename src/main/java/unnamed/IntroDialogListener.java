/*
 * Any button press on the dialog, whatever its which value, moves on from the intro by calling
 * IntroActivity.proceedToMain.
 */
package unnamed;

import android.content.DialogInterface;

import com.dradalia.camerafi.smarteye.IntroActivity;

public class IntroDialogListener implements DialogInterface.OnClickListener {
	final IntroActivity activity;

	public IntroDialogListener(final IntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IntroActivity.proceedToMain(activity);
	}
}
