/*
 * A Runnable that opens the main activity on the stored intro activity when run.
 */
package unnamed;

import com.dradalia.camerafi.smarteye.IntroActivity;

public class IntroStartTask implements Runnable {
	final IntroActivity activity;

	public IntroStartTask(final IntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.openMainActivity();
	}
}
