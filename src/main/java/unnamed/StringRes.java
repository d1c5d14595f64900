/*
 * String resource ids; the not-found strings fill the single placeholder row when no media exists,
 * and file_share titles the share chooser.
 */
package unnamed;

public final class StringRes {
	public static final int file_share = 2131034119;
	public static final int image = 2131034112;
	public static final int image_not_found = 2131034117;
	public static final int internal_storage = 2131034115;
	public static final int save_location = 2131034114;
	public static final int sd_card = 2131034116;
	public static final int video = 2131034113;
	public static final int video_not_found = 2131034118;
}
