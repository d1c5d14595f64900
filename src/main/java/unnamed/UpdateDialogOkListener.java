/*
 * Dialog button that opens the store page with an ACTION_VIEW intent, then finishes IntroActivity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dradalia.camerafi.smarteye.IntroActivity;

/**
 * Opens the app's store page and closes the intro.
 */
public class UpdateDialogOkListener implements DialogInterface.OnClickListener {
	final IntroActivity activity;

	public UpdateDialogOkListener(final IntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If no app can handle the link, startActivity throws and finish is not reached.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dradalia.camerafi.smarteye")));
		activity.finish();
	}
}
