/*
 * Plain holder filled by the media list; thumbnail stays null until it is loaded.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One row of the media list: the file name, its media-store id and its loaded thumbnail.
 */
public class MediaItem {
	long id;
	String name;
	Bitmap thumbnail;
	boolean thumbnailRequested;

	public MediaItem(final long id, final String name) {
		this.id = id;
		this.name = name;
	}
}
