package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;
import com.dradalia.usb.UsbCameraManager;

/**
 * Dialog fragment to select USB device for video capturing
 */
public class UsbDeviceDialog extends DialogFragment {
	private static final String TAG = UsbDeviceDialog.class.getSimpleName();

	/**
	 * Spinner to select USB device for video capturing
	 */
	Spinner deviceSpinner;
	/**
	 * UsbController object to manage USB device
	 */
	protected UsbCameraManager usbMonitor;
	/**
	 * Adapter for Spinner to show attached device names
	 */
	private UsbDeviceAdapter adapter;

	/**
	 * Returns null instead of throwing when the fragment manager rejects the transaction, for
	 * example after the activity has saved its state.
	 */
	public static UsbDeviceDialog show(final Activity activity) {
		UsbDeviceDialog dialog = newInstance();
		try {
			dialog.show(activity.getFragmentManager(), TAG);
		} catch (final IllegalStateException e) {
			dialog = null;
		}
		return dialog;
	}

	public static UsbDeviceDialog newInstance() {
		final UsbDeviceDialog fragment = new UsbDeviceDialog();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// attach UsbController if not attached yet
		if (usbMonitor == null) {
			// The monitor comes from a static field on MainActivity. A missing camera shows up as
			// a NullPointerException and is swallowed here.
			try {
				// obtain the USB monitor from the main activity's camera
				usbMonitor = MainActivity.camera.getUSBMonitor();
			} catch (final ClassCastException e) {
				// ignore
			} catch (final NullPointerException e) {
				// ignore
			}
		}
		// in case no UsbController could be obtained, throw exception to tell developer
		if (usbMonitor == null) {
			// Thrown at attach time so the failure appears at once, rather than in refreshDevices,
			// which dereferences usbMonitor.
			throw new ClassCastException(activity.toString() + " must implement #getUSBController");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			final Bundle args = getArguments();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		final Bundle args = getArguments();
		if (args != null) {
			outState.putAll(args);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// create dialog view
		builder.setView(createDialogView());
		// set title
		builder.setTitle(R.string.select);
		// set button listener
		builder.setPositiveButton(android.R.string.ok, buttonListener);
		// Both buttons share buttonListener, which acts only on the positive one.
		builder.setNegativeButton(android.R.string.cancel, buttonListener);
		// No listener is set here; onResume attaches one directly to the button so a refresh
		// leaves the dialog open.
		builder.setNeutralButton(R.string.refresh, null);
		final Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	/**
	 * create/initialize dialog view
	 * @return the dialog view
	 */
	private final View createDialogView() {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_camera, null);
		deviceSpinner = (Spinner) view.findViewById(R.id.spinner1);
		final View empty = view.findViewById(android.R.id.empty);
		// The empty view is shown in place of the spinner when no device is listed.
		deviceSpinner.setEmptyView(empty);

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		refreshDevices();	// update device list at every display on
		// button3 is the neutral button. Its view exists only once the dialog is shown, which is
		// why this runs in onResume.
		final Button refresh_button = (Button) getDialog().findViewById(android.R.id.button3);
		if (refresh_button != null) {
			refresh_button.setOnClickListener(refreshListener);
		}
	}

	/**
	 * click listener for "Refresh" button on dialog control
	 */
	private final View.OnClickListener refreshListener = new RefreshClickListener(this);

	public void refreshDevices() {
		// A new adapter on each refresh takes a fresh snapshot of the attached devices.
		adapter = new UsbDeviceAdapter(getActivity(), usbMonitor.getUsbDevices());
		deviceSpinner.setAdapter(adapter);
	}

	/**
	 * click listener for button control in this dialog
	 */
	private final DialogInterface.OnClickListener buttonListener = new ButtonClickListener(this);
}
