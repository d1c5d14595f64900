/*
 * Reacts to USB broadcasts for the main activity. Attach events are ignored. On detach it makes
 * the camera preview view visible, stops recording, updates the UI and starts the vault thread,
 * with entry and exit traced.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;
import com.dradalia.widget.UVCCameraTextureView;

public class UsbReceiver extends BroadcastReceiver {
	final MainActivity activity;

	public UsbReceiver(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		final String action = intent.getAction();
		// Only the detach action has work; attach and any other action produce just the trace
		// calls.
		if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
		} else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
			((UVCCameraTextureView) activity.findViewById(R.id.UVCCameraTextureView1)).setVisibility(View.VISIBLE);
			MainActivity.callStopRecording(activity);
			MainActivity.callUpdateUi(activity);

			activity.startVaultThread();
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());

	}
}
