/*
 * Runs the camera settings screen. It hands the device and audio info arrays from the launching
 * intent to MainActivity.camera, fills five spinners from the camera's current state, and wires
 * the bottom menu to listener objects built on this activity. The static on...Clicked methods let
 * those outside listeners reach private helpers that open other screens or dialogs.
 * showVolumeDialog and setInputVolume form the volume path, which ends in MainActivity.inputVolume
 * and camera.setAudioVolume. Back commits the settings through camera.updateCameraSettings before
 * finishing.
 */
package com.dradalia.camerafi.smarteye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi.DebugTrace;

import unnamed.CameraSelectListener;
import unnamed.MenuClickListener;
import unnamed.ShareAppClickListener;
import unnamed.FeedbackDialogListener;
import unnamed.SeekBarListener;
import unnamed.VolumeDialogOkListener;
import unnamed.VideoSizeSpinnerListener;
import unnamed.ViewModeSpinnerListener;
import unnamed.AudioRecordingSpinnerListener;
import unnamed.SampleRateSpinnerListener;
import unnamed.AboutClickListener;
import unnamed.VolumeControlClickListener;
import unnamed.SystemInfoClickListener;
import unnamed.FeedbackClickListener;
import unnamed.UsbDeviceAdapter;

public class MenuActivity extends Activity {

	/**
	 * Rebuilt on every setupCameraSpinner call from the USB monitor's current device list.
	 */
	private UsbDeviceAdapter cameraListAdapter;
	/**
	 * One public flag per spinner, all starting false; this file never changes them.
	 */
	public boolean cameraSpinnerInitialized = false, videoSizeSpinnerInitialized = false, viewModeSpinnerInitialized = false, audioRecordingSpinnerInitialized = false, sampleRateSpinnerInitialized = false;

	Spinner cameraSpinner;
	Spinner videoSizeSpinner;
	ArrayAdapter videoSizeAdapter;

	ArrayAdapter unusedAdapter;

	Spinner viewModeSpinner;
	ArrayAdapter viewModeAdapter;
	Spinner audioRecordingSpinner;
	ArrayAdapter micAdapter;
	TextView volumeControlText;

	Spinner sampleRateSpinner;
	ArrayAdapter sampleRateAdapter;

	static Activity activeInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		super.onCreate(savedInstanceState);

		// set view
		setContentView(R.layout.activity_menu);

		// Static reference to the most recently created instance, for use from outside this
		// activity. onDestroy clears it.
		activeInstance = this;

		volumeControlText = (TextView)findViewById(R.id.textViewInputVolumeControl);

		/** device information */
		applyDeviceInfo();
		/** audio device */
		applyAudioInfo();

		// The spinners are filled only after applyDeviceInfo and applyAudioInfo have passed the
		// intent's arrays to MainActivity.camera, and every setup method below reads from that
		// object.
		cameraSpinner = (Spinner)findViewById(R.id.spinnerSelectCamera);
		// Each spinner gets its listener before its adapter, so any selection event raised once
		// the adapter is set reaches that listener.
		cameraSpinner.setOnItemSelectedListener(new CameraSelectListener(this));
        setupCameraSpinner();
    	setupExtras();

		/** video size spinner */
        videoSizeSpinner = (Spinner)findViewById(R.id.spinnerSelectVideoSize);
        videoSizeSpinner.setOnItemSelectedListener(new VideoSizeSpinnerListener(this));
    	setupVideoSizeSpinner();

    	viewModeSpinner = (Spinner)findViewById(R.id.spinnerViewMode);
    	viewModeSpinner.setOnItemSelectedListener(new ViewModeSpinnerListener(this));
        setupViewModeSpinner();

        audioRecordingSpinner = (Spinner)findViewById(R.id.spinnerSelectAudioRecording);
    	audioRecordingSpinner.setOnItemSelectedListener(new AudioRecordingSpinnerListener(this));
        setupMicSpinner();

        /** audio sample rate spinner */
    	sampleRateSpinner = (Spinner)findViewById(R.id.spinnerSelectAudioSampleRate);
    	sampleRateSpinner.setOnItemSelectedListener(new SampleRateSpinnerListener(this));
    	setupSampleRateSpinner();

        /** bottom menu */
        // about
        TextView menuButton = (TextView)findViewById(R.id.textViewAbout);
        menuButton.setOnClickListener(new AboutClickListener(this));

        // volume control
        this.volumeControlText.setOnClickListener(new VolumeControlClickListener(this));

        // system information
        menuButton = (TextView)findViewById(R.id.textView_system_information);
        menuButton.setOnClickListener(new SystemInfoClickListener(this));

        TextView textViewFeedback = (TextView)findViewById(R.id.textViewFeedback);
        textViewFeedback.setOnClickListener(new FeedbackClickListener(this));

        // more camera settings
        menuButton = (TextView)findViewById(R.id.textView_more_camera_settings);
        menuButton.setOnClickListener(new MenuClickListener(this));

        // share
        menuButton = (TextView)findViewById(R.id.textView_share);
        menuButton.setOnClickListener(new ShareAppClickListener(this));

        DebugTrace.exitMethod(DebugTrace.getMethodName());
	}


	public void applyDeviceInfo () {
		Intent intent = getIntent();
		// getIntArrayExtra returns null when the "devinfo" extra is absent, and that null goes to
		// parseVaultDeviceInfo unchanged.
		int[] result = intent.getIntArrayExtra("devinfo");

		MainActivity.camera.parseVaultDeviceInfo(result);
	}

	public void applyAudioInfo () {
		Intent intent = getIntent();
		// As with "devinfo", a missing "audioSamplerateList" extra passes null to
		// parseVaultAudioInfo.
		int[] result = intent.getIntArrayExtra("audioSamplerateList");

		MainActivity.camera.parseVaultAudioInfo(result);
	}

	public void setupCameraSpinner() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		// Uses MainActivity.instance as the adapter's context rather than this activity, and the
		// selected position comes from getCurCameraLocation.
		cameraListAdapter = new UsbDeviceAdapter(MainActivity.instance, MainActivity.camera.getUSBMonitor().getUsbDevices());
        cameraSpinner.setAdapter(cameraListAdapter);
        cameraSpinner.setSelection(MainActivity.camera.getCurCameraLocation());

        DebugTrace.logMessage(DebugTrace.getMethodName(), "MainActivity.cf.getCurCameraLocation() : %d", MainActivity.camera.getCurCameraLocation());

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

    public void setupVideoSizeSpinner() {
		String[] videoSizes = MainActivity.camera.getVideoSize();
	    // A null size list becomes a single not_found_camera entry so the spinner always has an
	    // item. The position set next still comes from getCurDeviceLocation.
	    if( videoSizes == null )
	    {
	    	videoSizes = new String[]{ getResources().getString(R.string.not_found_camera) };
	    }

        videoSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
        		videoSizes);
        videoSizeSpinner.setAdapter(videoSizeAdapter);
        videoSizeSpinner.setSelection(MainActivity.camera.getCurDeviceLocation());

        videoSizeAdapter.notifyDataSetChanged();
	}

    public void setupViewModeSpinner() {
		// Position 0 is fit-to-window and 1 is fit-to-video, and getViewMode's value is used
		// directly as that position.
		String[] list = new String[] { getResources().getString(R.string.fit_to_window),
										getResources().getString(R.string.fit_to_video) };

	    viewModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        viewModeSpinner.setAdapter(viewModeAdapter);
        int viewMode = MainActivity.camera.getViewMode();
        viewModeSpinner.setSelection(viewMode);

        viewModeAdapter.notifyDataSetChanged();
	}

    public void setupMicSpinner() {
		String[] list = new String[] { getResources().getString(R.string.disable),
										getResources().getString(R.string.built_in_mic) };

	    micAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        audioRecordingSpinner.setAdapter(micAdapter);
        // true selects position 1 (built-in mic) and false selects position 0 (disable).
        int selectMode = MainActivity.camera.getUseBuiltInMicrophone() ? 1: 0;
        audioRecordingSpinner.setSelection(selectMode);

        micAdapter.notifyDataSetChanged();
	}

    public void setupSampleRateSpinner() {
		String[] sampleRate = MainActivity.camera.getAudioSampleRate();
	    // As with video sizes, a null list becomes a single not_found_mic entry, and the position
	    // comes from getCurAudioLocation.
	    if( sampleRate == null )
	    {
	    	sampleRate = new String[]{ getResources().getString(R.string.not_found_mic) };
	    }

	    sampleRateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sampleRate);
        sampleRateSpinner.setAdapter(sampleRateAdapter);
        sampleRateSpinner.setSelection(MainActivity.camera.getCurAudioLocation());

        sampleRateAdapter.notifyDataSetChanged();
	}

    public void setupExtras() {

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		DebugTrace.logMessage(DebugTrace.getMethodName(), "keyCode:" + keyCode);
		// Back saves the camera settings before finishing. Returning true skips the default
		// handling, and on this path DebugTrace.exitMethod is never logged.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 )
		{
			MainActivity.camera.updateCameraSettings();

			finish();
			return true;
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clears only when the reference still points to this instance, so destroying an older
		// menu after a newer one was created leaves the newer reference in place.
		if (activeInstance == this)
			activeInstance = null;
		super.onDestroy();
	}

	/**
	 * Each static entry point takes the activity and forwards to one private helper, so listener
	 * classes outside can trigger it.
	 */
	public static void onSystemInfoClicked (MenuActivity act) {
		act.startSystemInformation();
	}

	private void startSystemInformation () {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		Intent intent = new Intent(this, SystemInformationActivity.class);
		startActivity(intent);

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
	public static void onFeedbackClicked (MenuActivity act) {
		act.showFeedbackDialog();
	}

	private void showFeedbackDialog () {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		FeedbackDialogListener listener = new FeedbackDialogListener(this);

		// One FeedbackDialogListener serves all three buttons. Android passes it the pressed
		// button's id, negative for rate us, neutral for report a bug and positive for suggest a
		// feature, so it can tell them apart.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.feedback)
			.setMessage(R.string.feedback_)
			.setNegativeButton(R.string.rate_us, listener)
			.setNeutralButton(R.string.report_a_bug, listener)
			.setPositiveButton(R.string.suggest_a_feature, listener);
		builder.show();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	public static void onMoreSettingsClicked (MenuActivity act) {
		act.startMoreCameraSettings();
	}

	private void startMoreCameraSettings () {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		Intent intent = new Intent(this, MoreCameraSettingsActivity.class);
		startActivity(intent);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
	/**
	 * persent is used only as the seek bar's starting position, and this method changes no other
	 * state, leaving that to the dialog's listeners.
	 */
	public void showVolumeDialog(int persent) {
		// Wraps this activity in the Holo theme so the dialog uses that theme whatever the
		// activity's own theme is.
		ContextThemeWrapper ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder( ctw );

		LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = lInflater.inflate(R.layout.dialog_volume_seekbar,
                (ViewGroup) findViewById(R.id.layout_dialog));

		builderSingle.setIcon(R.drawable.ic_action_volume_on);
		builderSingle.setTitle(R.string.input_volume_seekbar_title);
		builderSingle.setView(dialogView);
		SeekBar seekBar = (SeekBar)dialogView.findViewById(R.id.seekBarAudioInputControl);
		seekBar.setProgress(persent);
		// Changes go to SeekBarListener while the OK button goes to VolumeDialogOkListener, both
		// built on this activity.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));



		builderSingle.setPositiveButton("OK", new VolumeDialogOkListener(this));

		builderSingle.create();
		builderSingle.show();
	}

	public void setInputVolume(int persent) {
		MainActivity.inputVolume = persent;
		// The unscaled value is kept in inputVolume, and the camera receives 90% of it by
		// integer division. For example, 50 gives 45 and 75 gives 67.
		persent = 90 * persent /100;
		MainActivity.camera.setAudioVolume(persent);
	}
}
