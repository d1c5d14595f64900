/*
 * Holds the format code, width, height and frame rate of one video mode. The single setters are
 * private, so values are written only together through setFrameInfo.
 */
package unnamed;

public class VideoFormatInfo {
    public int getFormat() {
		return format;
	}

	private void setFormat(int format) {
		this.format = format;
	}

	private int format;

    public int getWidth() {
		return width;
	}

	private void setWidth(int width) {
		this.width = width;
	}

	private int width;

    public int getHeight() {
		return height;
	}

	private void setHeight(int height) {
		this.height = height;
	}

	private int height;

    public int getFrameRate() {
		return frameRate;
	}

	private void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	private int frameRate;

    /**
     * The argument order is format, width, height, frame rate, which matches the four-value groups
     * DeviceCatalog reads.
     */
    public void setFrameInfo(int format, int width, int height, int frameRate) {
		setFormat(format);
		setWidth(width);
		setHeight(height);
		setFrameRate(frameRate);
	}
}
