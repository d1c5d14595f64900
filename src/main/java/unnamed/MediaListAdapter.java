/*
 * Backs the media file lists, where each row shows a file name, a thumbnail and a share button.
 * Thumbnails load lazily: the first time an item's row is drawn, a ThumbnailLoader thread fetches
 * the bitmap. A ThumbnailHandler then sets it on the view and asks the list to redraw, and later
 * draws reuse the bitmap cached on the item.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList items;
	int layoutResId;
	boolean isVideo;

	public MediaListAdapter(Context context, int layoutResId, ArrayList items, boolean isVideo) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.layoutResId = layoutResId;
		this.isVideo = isVideo;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public MediaItem getItemAt(int position) {
		return (MediaItem) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
		}

		MediaItem item = getItemAt(position);

		TextView textView = (TextView) convertView.findViewById(IdRes.text);
		textView.setText(item.name);

		ImageView iconView = (ImageView) convertView.findViewById(IdRes.img);
		iconView.setImageResource(isVideo ? DrawableRes.no_thumbnail_video : DrawableRes.no_thumbnail_image);
		// The flag is set before the thread starts, so a redraw during loading does not start a
		// second load; the placeholder stays until the bitmap arrives.
		if (!item.thumbnailRequested) {
			item.thumbnailRequested = true;
			// A Handler built with no arguments binds to the current thread's looper, which for
			// getView is the UI thread, so the view update runs there.
			Handler handler = new ThumbnailHandler(this, iconView);
			Thread thread = new ThumbnailLoader(this, item, handler);
			thread.start();
		} else {
			if (item.thumbnail != null) {
				iconView.setImageBitmap(item.thumbnail);
			} else {
				iconView.setImageResource(isVideo ? DrawableRes.no_thumbnail_video : DrawableRes.no_thumbnail_image);
			}
		}

		RelativeLayout relativeLayoutItem = (RelativeLayout) convertView.findViewById(IdRes.RelativeLayoutItem);
		// Listeners are created anew on every bind because a recycled row view may now show a
		// different position.
		relativeLayoutItem.setOnClickListener(new ItemClickListener(this, position));

		iconView = (ImageView) convertView.findViewById(IdRes.mediashare);
		iconView.setOnClickListener(new ShareClickListener(this, position));

		return convertView;
	}
}
