/*
 * Handles a tap on a list row by logging the tapped position and marking that row as checked in
 * the list view given at construction; the stored activity is only held, not read by the handler.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;

public class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	private final ListView listView;

	public DeviceItemClickListener(final MainActivity activity, final ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		DebugTrace.logMessage(DebugTrace.getMethodName(), "position : %d", position);
		listView.setItemChecked(position, true);
	}
}
