/*
 * Background thread that resolves an item's media store id from its file name and fetches a
 * micro-size thumbnail for it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

class ThumbnailLoader extends Thread {
	final MediaListAdapter adapter;
	private final MediaItem item;
	private final Handler handler;

	ThumbnailLoader(final MediaListAdapter adapter, final MediaItem item, final Handler handler) {
		super();
		this.adapter = adapter;
		this.item = item;
		this.handler = handler;
	}

	@Override
	public void run() {
		// findMediaId yields 0 when the name is not found in the media store, and that id is then
		// passed to the thumbnail lookup.
		item.id = FileUtils.findMediaId(adapter.context, item.name, adapter.isVideo);
		Bitmap bitmap = null;
		if (adapter.isVideo) {
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(adapter.context.getContentResolver(), item.id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		} else {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(adapter.context.getContentResolver(), item.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}

		// With no bitmap, no message is sent, so the placeholder stays; thumbnailRequested is
		// already set, so no retry happens.
		if (bitmap != null) {
			item.thumbnail = bitmap;
			Message msg = handler.obtainMessage(1, bitmap);
			handler.sendMessage(msg);
		}
	}
}
