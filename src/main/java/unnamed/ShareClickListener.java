/*
 * Shares the media file behind a list row through a system chooser. It does nothing while the
 * matching fragment reports no files, so the placeholder row cannot be shared. Otherwise it
 * rebuilds the path from the fragment's static directory and the item name, and sends an
 * ACTION_SEND intent with the file URI as stream.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class ShareClickListener implements View.OnClickListener {
	final MediaListAdapter adapter;
	private final int position;

	ShareClickListener(final MediaListAdapter adapter, final int position) {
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

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			intent.setType(adapter.isVideo ? "video/*" : "image/*");
			final String title = adapter.context.getResources().getString(StringRes.file_share);
			adapter.context.startActivity(Intent.createChooser(intent, title));
		}
	}
}
