/*
 * Feeds the USB dialog's spinner with attached devices, one row per device, showing its vendor and
 * product ids in hex.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dradalia.camerafi.smarteye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for spinner to show attached USB devices
 */
public final class UsbDeviceAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List devices;

	@Override
	public Object getItem(final int position) {
		return getDevice(position);
	}

	public UsbDeviceAdapter(final Context context, final List devices) {
		super();
		inflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount and getDevice need no null checks.
		this.devices = devices != null ? devices : new ArrayList();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	public UsbDevice getDevice(final int position) {
		// Positions outside the list yield null instead of throwing.
		return (position >= 0) && (position < devices.size()) ? (UsbDevice) devices.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		View v = view;
		if (v == null) {
			v = inflater.inflate(R.layout.listitem_device, parent, false);
		}
		// Text is set only when the row root is a CheckedTextView; for example, vendor 0x1234 with
		// product 0xab gives "Camera(0x1234:0x00ab)".
		if (v instanceof CheckedTextView) {
			final UsbDevice device = getDevice(position);
			((CheckedTextView) v).setText(String.format("Camera(0x%04x:0x%04x)", device.getVendorId(), device.getProductId()));
			((CheckedTextView) v).setTextColor(Color.BLUE);
		}
		return v;
	}
}
