/*
 * Opens the media file behind a list row in an external viewer when the row is clicked. It does
 * nothing while the matching fragment reports no files. Otherwise it rebuilds the path from that
 * fragment's static directory and the item name, and sends an ACTION_VIEW intent typed as image or
 * video.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class ItemClickListener implements View.OnClickListener {
	final MediaListAdapter adapter;
	private final int position;

	ItemClickListener(final MediaListAdapter adapter, final int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		boolean hasFiles = adapter.isVideo ? VideoListFragment.hasFiles : ImageListFragment.hasFiles;
		if (hasFiles == true) {

			MediaItem item = adapter.getItemAt(position);
			String directory = adapter.isVideo ? VideoListFragment.directory : ImageListFragment.directory;
			String filePath = FileUtils.getMediaDirectory(directory) + "/" + item.name;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)), adapter.isVideo ? "video/*" : "image/*");
			adapter.context.startActivity(intent);
		}
	}
}
