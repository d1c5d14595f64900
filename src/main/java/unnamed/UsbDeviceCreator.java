/*
 * Parcelable creator that rebuilds a VaultUsbDevice through its Parcel constructor and creates
 * typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradalia.camerafi.VaultUsbDevice;

public class UsbDeviceCreator implements Parcelable.Creator<VaultUsbDevice> {
	@Override
	public VaultUsbDevice createFromParcel(Parcel parcel) {
		return new VaultUsbDevice(parcel);
	}

	@Override
	public VaultUsbDevice[] newArray(int size) {
		return new VaultUsbDevice[size];
	}
}
