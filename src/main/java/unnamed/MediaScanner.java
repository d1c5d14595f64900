/*
 * Passes one path to MediaScannerConnection with no MIME type and no completion callback.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a new still or recording to the platform's media scanner.
 */
public class MediaScanner {
	public static void scan(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
