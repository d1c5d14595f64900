/*
 * Holds drawable resource ids; the adapter shows the first two as thumbnail placeholders.
 */
package unnamed;

public final class DrawableRes {

	public static final int no_thumbnail_image = 2130837552;
	public static final int no_thumbnail_video = 2130837553;

	public static final int g_button_sharing_on = 2130837538;
}
