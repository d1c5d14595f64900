/*
 * Finds the bundled watermark for an exact video width, copies it into the cache folder and
 * decodes it. It returns the raw pixel bytes and remembers the bitmap's size for getWidth and
 * getHeight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Loads the bundled watermark for a video width (/watermark/<width>p-02.png) as RGBA bytes.
 */
public class WatermarkImage {
	private static final int[] WIDTHS = { 640, 720, 800, 1280, 1600, 1920 };

	private int width;
	private int height;

	/**
	 * Returns null when no bundled image fits the width or it can't be read.
	 */
	public byte[] loadWatermarkBytes(Context context, int videoWidth, int videoHeight) {
		for (int w : WIDTHS) {
			// Only an exact match counts, e.g. 1280 loads 1280p-02.png while 1366 finds nothing
			// and returns null.
			if (w == videoWidth) {
				String name = w + "p-02.png";
				String path = context.getCacheDir().getAbsolutePath() + "/" + name;
				try {
					ResourceCopier.copyResource("/watermark/" + name, path);
				} catch (IOException e) {
					return null;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					return null;
				}
				// When a call returns null, width and height keep their earlier values, which are
				// 0 before any success.
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				// The buffer holds 4 bytes per pixel for an ARGB_8888 bitmap, e.g. 1280×80 gives
				// 409600 bytes.
				ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
				bitmap.copyPixelsToBuffer(buffer);
				return buffer.array();
			}
		}
		return null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
