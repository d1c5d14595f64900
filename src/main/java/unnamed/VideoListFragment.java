/*
 * Builds the video tab. It lists .mp4 files from the directory named by the static directory field
 * and records in the static hasFiles flag whether any exist. It wraps the names into MediaItem
 * rows, reverses them so the newest file is on top, and binds them to a MediaListAdapter in video
 * mode. The item click and share listeners read these same static fields.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradalia.camerafi.file_list.MediaFileListActivity;

import java.util.ArrayList;
import java.util.Collections;

public class VideoListFragment extends Fragment {
	ListView listView;
	ArrayList items;
	ArrayList fileNames;
	/**
	 * Set before the view is created; the listeners also read it to rebuild video file paths.
	 */
	public static String directory;
	public static boolean hasFiles = false;
	String placeholder = "";
	String extension = ".mp4";

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutRes.tab_layout, container, false);

		fileNames = new ArrayList();
		final String mediaDirectory = FileUtils.getMediaDirectory(directory);
		String[] videoFiles = FileUtils.listFileNames(mediaDirectory, extension);

		if (videoFiles != null && videoFiles.length > 0) {
			Collections.addAll(fileNames, videoFiles);
			hasFiles = true;
		} else {
			fileNames.add(getResources().getString(StringRes.video_not_found));
			hasFiles = false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (MediaFileListActivity.storageLocation == 1)
				items = FileUtils.createItemsExcept(v.getContext(), fileNames, getResources().getString(StringRes.video_not_found));
			else
				items = FileUtils.createItems(v.getContext(), fileNames, true, hasFiles);
		} else {
			items = FileUtils.createItems(v.getContext(), fileNames, true, hasFiles);
		}

		Collections.reverse(items);

		// With no videos, neither branch above keeps the not-found message, so it is appended here
		// as the sole row.
		if (hasFiles == false) {
			items.add(new MediaItem(0, fileNames.get(0).toString()));
		}
		MediaListAdapter adapter = new MediaListAdapter(v.getContext(), LayoutRes.item_data_video, items, true);
		listView = (ListView) v.findViewById(IdRes.filelist);
		listView.setAdapter(adapter);

		return v;
	}
}
