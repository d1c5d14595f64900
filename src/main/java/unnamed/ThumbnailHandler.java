/*
 * Runs on the thread that created it, puts the bitmap carried in each message into the row's image
 * view, then asks the adapter to redraw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ThumbnailHandler extends Handler {
	final MediaListAdapter adapter;
	private final ImageView imageView;

	ThumbnailHandler(final MediaListAdapter adapter, final ImageView imageView) {
		super();
		this.adapter = adapter;
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg) {
		imageView.setImageBitmap((Bitmap) msg.obj);
		adapter.notifyDataSetChanged();
	}
}
