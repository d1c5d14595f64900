/*
 * View id constants that the adapter and fragments pass to findViewById to locate the list and the
 * parts of each row.
 */
package unnamed;

public final class IdRes {
	public static final int RelativeLayoutItem = 2131230794;
	public static final int filelist = 2131230805;
	public static final int img = 2131230795;
	public static final int mediashare = 2131230797;
	public static final int real_tabcontent = 2131230752;
	public static final int text = 2131230796;
}
