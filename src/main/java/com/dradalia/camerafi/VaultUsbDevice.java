/*
 * Holds string descriptors of a USB device and carries them across Parcel boundaries.
 * writeToParcel and the Parcel constructor must handle the same eight strings in the same order:
 * productId, vendorId, serialNumber, deviceName, description, path, uri, manufacturer. The static
 * CREATOR is the hook Android uses to rebuild instances, and the remaining methods are plain
 * getters and setters.
 */
package com.dradalia.camerafi;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UsbDeviceCreator;

/**
 * Parcelable description of a usb device.
 */
public class VaultUsbDevice implements Parcelable {

    /**
     * The "0000" defaults apply only to objects built with the no-argument constructor, and the
     * other six fields start null.
     */
    private String vendorId = "0000";
    private String productId = "0000";
    private String serialNumber;
    private String description;
    private String path;
    private String uri;
    private String deviceName;
    private String manufacturer;

    public VaultUsbDevice() {
    }

    /**
     * Reads productId before vendorId, the reverse of the field declarations, to match
     * writeToParcel. Reordering only one side shifts every later field, so the vendor id would
     * land in productId.
     */
    public VaultUsbDevice(Parcel in) {
        this.productId = in.readString();
        this.vendorId = in.readString();
        this.serialNumber = in.readString();
        this.deviceName = in.readString();
        this.description = in.readString();
        this.path = in.readString();
        this.uri = in.readString();
        this.manufacturer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.vendorId);
        dest.writeString(this.serialNumber);
        dest.writeString(this.deviceName);
        dest.writeString(this.description);
        dest.writeString(this.path);
        dest.writeString(this.uri);
        dest.writeString(this.manufacturer);
    }

    /**
     * Zero means the written data holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new UsbDeviceCreator();

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
