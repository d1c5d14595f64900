/*
 * Layout resource ids; the fragments inflate the tab layout and choose a row layout.
 */
package unnamed;

public final class LayoutRes {
	public static final int activity_media_file_list = 2130903042;
	public static final int item_data_image = 2130903049;
	public static final int item_data_video = 2130903050;
	public static final int tab_layout = 2130903054;
}
