/*
 * Finds media files on storage and wraps their names into list items. listFileNames scans one
 * directory for an extension and returns names in ascending modification order. getMediaDirectory
 * builds that directory from the static storage setting of the file list activity. findMediaId
 * maps a display name to the media store id later used for thumbnails, and the create methods turn
 * names into MediaItem objects with id 0.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradalia.camerafi.file_list.MediaFileListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {

	/**
	 * Returns null, not an empty array, when the path is not a directory, listing fails or nothing
	 * matches, so callers must check both null and length.
	 */
	public static String[] listFileNames(final String path, final String extension) {
		String[] fileNames = null;
		File rootDir = new File(path);
		if (rootDir.isDirectory()) {
			File[] files = rootDir.listFiles(new ExtensionFilter(extension));
			Comparator comp = new FileDateComparator();

			if (files != null && files.length > 0) {
				Arrays.sort(files, comp);
				fileNames = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					fileNames[i] = files[i].getName();
				}
			}
		}
		return fileNames;
	}

	public static String getMediaDirectory(final String directory) {
		// Location 0 selects the public DCIM folder and any other value the stored storagePath;
		// the directory name is appended after a slash in both cases.
		return (MediaFileListActivity.storageLocation == 0) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + directory : MediaFileListActivity.storagePath + "/" + directory;
	}

	public static long findMediaId(final Context context, final String fileName, final boolean isVideo) {

		Uri contentUri;
		String columns[];
		String selection;
		if (isVideo) {
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			columns = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME };
			selection = MediaStore.Video.Media.DISPLAY_NAME + "=?";
		} else {
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
			selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
		}
		Cursor cursor = null;

		int fileNameIndex = 1;
		int idIndex = 0;

		try {
			cursor = context.getContentResolver().query(contentUri, columns, selection, new String[] { fileName }, null);
			// Returns 0 when the query yields no cursor, no rows, or no row whose name equals
			// fileName exactly.
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					String name = cursor.getString(fileNameIndex);
					if (fileName.equals(name)) {
						return cursor.getLong(idIndex);
					}
				} while (cursor.moveToNext());
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public static ArrayList createItems(final Context context, ArrayList files, final boolean isVideo, final boolean hasFiles) {
		ArrayList items = new ArrayList();
		// With hasFiles false the result is empty even if names were passed.
		if (hasFiles == true) {
			for (int i = 0; i < files.size(); i++) {
				String fileName = (String) files.get(i);
				MediaItem item = new MediaItem(0, fileName);
				items.add(item);
			}
		} else {
			return items;
		}
		return items;
	}

	public static ArrayList createItemsExcept(final Context context, ArrayList files, final String exception) {

		ArrayList items = new ArrayList();
		for (int i = 0; i < files.size(); i++) {
			String fileName = (String) files.get(i);

			if (fileName.equals(exception) == true) {
				continue;
			}
			MediaItem item = new MediaItem(0, fileName);
			items.add(item);
		}
		return items;
	}
}
