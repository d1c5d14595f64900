/*
 * Shows the extra camera settings screen and keeps it in step with the shared MainActivity.camera
 * object: a spinner for the save location, a dialog for the volume key function, and a dialog for
 * the image or video file name prefix. onCreate wires three clickable rows to one
 * SettingsItemClickListener and the spinner to a SaveLocationSelectedListener, then fills the
 * spinner. Those listeners live in other classes and reach the private builders below through the
 * public static entry points, passing this activity back in.
 */
package com.dradalia.camerafi.smarteye;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi.DebugTrace;

import java.util.ArrayList;

import unnamed.FileUtils;
import unnamed.ImageListFragment;
import unnamed.PrefixDialogClickListener;
import unnamed.SaveLocationSelectedListener;
import unnamed.SettingsItemClickListener;
import unnamed.VideoListFragment;
import unnamed.VolumeKeyItemClickListener;

public class MoreCameraSettingsActivity extends Activity{

	public boolean enabled = false;
	
	/**
	 * Replaced by a new adapter on every setupSaveLocation call, so the entry list always matches
	 * the card state at the time of that call.
	 */
	ArrayAdapter saveLocationAdapter = null;

	LinearLayout volumeKeysLayout, imagePrefixLayout, videoPrefixLayout;
	
	
	Spinner saveLocationSpinner;

	/**
	 * One instance serves all three clickable rows set up in onCreate.
	 */
	private final View.OnClickListener clickListener = new SettingsItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		super.onCreate(savedInstanceState);

		// Must come before every findViewById call, which would otherwise return null and make the
		// setOnClickListener calls throw.
		setContentView(R.layout.activity_more_camera_settings);

		volumeKeysLayout = (LinearLayout)findViewById(R.id.linear_layout_volume_keys);
		imagePrefixLayout = (LinearLayout)findViewById(R.id.linear_layout_save_image_prefix);
		videoPrefixLayout = (LinearLayout)findViewById(R.id.linear_layout_save_video_prefix);
		
		volumeKeysLayout = (LinearLayout)findViewById(R.id.linear_layout_volume_keys);
		imagePrefixLayout = (LinearLayout)findViewById(R.id.linear_layout_save_image_prefix);
		videoPrefixLayout = (LinearLayout)findViewById(	R.id.linear_layout_save_video_prefix);
		
		volumeKeysLayout.setOnClickListener(clickListener);
		imagePrefixLayout.setOnClickListener(clickListener);
		videoPrefixLayout.setOnClickListener(clickListener);

		saveLocationSpinner = (Spinner) findViewById(R.id.spinnerSelectSaveLocation);
		// Attached before setupSaveLocation sets the adapter and selection, so it may receive the
		// spinner's initial selection callback.
		saveLocationSpinner.setOnItemSelectedListener(new SaveLocationSelectedListener(this));
		
		setupSaveLocation();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	// Entry point for the listener classes, which cannot reach the private method
	public static void setupSaveLocation(MoreCameraSettingsActivity activity) {
		activity.setupSaveLocation();
	}

	/**
	 * Builds a spinner list with one or two entries, depending on whether the camera reports a
	 * microSD directory. It then selects the stored location and shows each media directory as a
	 * "label:path" line. The listener classes call it again through the static wrapper to refresh
	 * the screen.
	 */
	private void setupSaveLocation() {
		
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		// Save location
		String saveLocations[] = { getResources().getString(R.string.internal_storage),
				getResources().getString(R.string.sd_card) };
		
		String saveLocationsInternal[] = {getResources().getString(R.string.internal_storage)};

		// An empty directory string is taken to mean there is no card, so only the internal entry
		// is offered.
		if (MainActivity.camera.getMicroSDCardDirectory().equals("")){
			//Here we want to save to internal only.
			saveLocationAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, saveLocationsInternal);
		}else{
			//Here we want to give option of 'internal storage' and 'SDCARD' option.
			saveLocationAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, saveLocations);
		}
		


		//set options into spinner and show this options to user
		saveLocationSpinner.setAdapter(saveLocationAdapter);
		
		// The stored save location is used directly as the item position, which relies on internal
		// storage being position 0 and the SD card position 1, the order of the arrays above.
		saveLocationSpinner.setSelection(MainActivity.camera.getSaveLocation());
		
		saveLocationAdapter.notifyDataSetChanged();

		// For example, an image label "Image" and a directory "/storage/DCIM/Images" give
		// "Image:/storage/DCIM/Images".
		String sImage = String.format("%s:%s", getResources().getString(R.string.image), FileUtils.getMediaDirectory(ImageListFragment.directory));
		String sVideo = String.format("%s:%s", getResources().getString(R.string.video), FileUtils.getMediaDirectory(VideoListFragment.directory));
		
		TextView textViewSaveLocationImage = (TextView)this.findViewById(R.id.textViewSelectSaveLocationImage);
		TextView textViewSaveLocationVideo = (TextView)this.findViewById(R.id.textViewSelectSaveLocationVideo);
		
		textViewSaveLocationImage.setText(sImage);
		textViewSaveLocationVideo.setText(sVideo);
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());

	}

	// Entry point for the listener classes, which cannot reach the private method
	public static void showVolumeKeysDialog(MoreCameraSettingsActivity activity) {
		activity.showVolumeKeysDialog();
	}

	/**
	 * Shows a single-choice list of three volume key functions in a dialog that has only a Cancel
	 * button. A selection is handled by VolumeKeyItemClickListener, which is given the dialog.
	 */
	private void showVolumeKeysDialog() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		LinearLayout volumeKeysDialogLayout = (LinearLayout) View.inflate(this, R.layout.volume_keys, null);

		ListView listViewVolumeKeys = (ListView) volumeKeysDialogLayout.findViewById(R.id.listViewVolumeKeys);

		// The dialog is shown before the list is filled. This works because the adapter and the
		// checked item are set on the same ListView instance afterwards.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.volume_keys).setView(volumeKeysDialogLayout).setNegativeButton(android.R.string.cancel, null)
				.show();

		ArrayList<String> list = new ArrayList<String>();

		list.add(getString(R.string.volume_keys_0));
		list.add(getString(R.string.volume_keys_1));
		list.add(getString(R.string.volume_keys_2));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, list);

		listViewVolumeKeys.setAdapter(adapter);

		listViewVolumeKeys.setOnItemClickListener(new VolumeKeyItemClickListener(this, dialog));

		// The stored function value is used as the list position, so values 0, 1 and 2 select
		// volume_keys_0, _1 and _2 in the order they were added.
		listViewVolumeKeys.setItemChecked(MainActivity.camera.getVolumeKeyFunction(), true);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	// Entry point for the listener classes, which cannot reach the private method
	public static void showPrefixDialog(MoreCameraSettingsActivity activity, int type) {
		activity.showPrefixDialog(type);
	}


	/**
	 * type 0 edits the image prefix, and any other value edits the video prefix. The same type
	 * goes to PrefixDialogClickListener, which receives the EditText so that it can read the
	 * entered text when OK is pressed.
	 */
	private void showPrefixDialog(final int type) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.save_prefix, null);

		TextView textViewSavePrefix = (TextView) layout.findViewById(R.id.textViewSavePrefix);
		final EditText editViewSavePrefix = (EditText) layout.findViewById(R.id.editViewSavePrefix);

		String title;

		if (type == 0) {
			title = getResources().getString(R.string.save_image_prefix);
		} else {
			title = getResources().getString(R.string.save_video_prefix);
		}

		@SuppressWarnings("unused")
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setView(layout).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new PrefixDialogClickListener(this, editViewSavePrefix, type)).show();

		if (type == 0) {
			textViewSavePrefix.setText(R.string.save_image_prefix_);
		} else {
			textViewSavePrefix.setText(R.string.save_video_prefix_);
		}
		// Pre-fills the field with the current prefix for the same type, so pressing OK without
		// editing keeps that value.
		editViewSavePrefix.setText(MainActivity.camera.getPrefix(type));
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

}
