/*
 * Shows stored images and videos on a two-tab screen whose settings live in static fields filled
 * by configure. configure must run before the activity is created, because it also sets the
 * directory fields of both list fragments. onCreate then reads showSaveLocation, and updateTitle
 * reads storageLocation.
 */
package com.dradalia.camerafi.file_list;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;

import unnamed.BaseActivity;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.StringRes;
import unnamed.ImageListFragment;
import unnamed.VideoListFragment;

public class MediaFileListActivity extends BaseActivity  {
	public static int storageLocation;
	public static String storagePath;
	public static boolean showSaveLocation;

	public static void configure(int selectedStorage, String imagePath, String videoPath, boolean showLocation, String _storagePath) {
  	  storageLocation = selectedStorage;
  	  ImageListFragment.directory = imagePath;
  	  VideoListFragment.directory = videoPath;
  	  showSaveLocation = showLocation;
  	  storagePath = _storagePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_media_file_list);

		final FragmentTabHost tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), IdRes.real_tabcontent);

        // Tab tags "0" and "1" stand for the image and video tabs, and tab 0 is selected first.
        tabHost.addTab(tabHost.newTabSpec("0")
        		.setIndicator(getString(StringRes.image)),
        		ImageListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("1")
        		.setIndicator(getString(StringRes.video)),
        		VideoListFragment.class, null);

        tabHost.setCurrentTab(0);

        if(showSaveLocation)
        	updateTitle();
	}

	private void updateTitle () {
		String title = String.format("%s(%s:%s)", getTitle().toString(), getResources().getString(StringRes.save_location),
					storageLocation == 0? getResources().getString(StringRes.internal_storage) : getResources().getString(StringRes.sd_card));
		setTitle(title);
	}
}
