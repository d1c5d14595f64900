/*
 * Builds the host side that the camera code reads: a USB device registered with Robolectric's
 * UsbManager shadow and with permission granted, a matching tree of sysfs-style files whose path
 * goes into the camerafi.usb.devices system property, and a surface texture handed to a view's
 * listener. Tests call writeUsbTree and attachCamera before starting MainActivity, then
 * makeSurfaceAvailable, then await until background camera work is done. The property stays set
 * until the caller clears it.
 */
package com.dradalia.camerafi.smarteye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the launcher: a stand-in USB camera in the UsbManager and in a
 * sysfs-like tree, and a preview surface that becomes available as the compositor would make it.
 */
public final class StandInHost {
    /**
     * The tree written by writeUsbTree holds the same vendor and product in hex ("1b3f", "2247")
     * and device number 3, so both sources describe one camera.
     */
    public static final String CAMERA_NAME = "/dev/bus/usb/001/003";
    public static final int VENDOR_ID = 0x1b3f;
    public static final int PRODUCT_ID = 0x2247;

    private StandInHost() {
    }

    /** A UVC camera (video control and video streaming interfaces) with permission granted. */
    public static UsbDevice attachCamera(Context context) {
        return attachCamera(context, CAMERA_NAME, PRODUCT_ID);
    }

    public static UsbDevice attachCamera(Context context, String name, int productId) {
        // The no-argument constructor is called and private fields are set by name, because
        // UsbDevice has no public setters.
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", VENDOR_ID);
        ReflectionHelpers.setField(device, "mProductId", productId);
        // 239 is the hex "ef" that the tree writes as bDeviceClass.
        ReflectionHelpers.setField(device, "mClass", 239);
        ReflectionHelpers.setField(device, "mInterfaces",
                new UsbInterface[] { videoInterface(0, 1), videoInterface(1, 2) });
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // true grants permission, so the code under test never has to ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    private static UsbInterface videoInterface(int id, int subclass) {
        // Arguments are id, alternate setting 0, name "video", class 14 (hex "0e", as in the
        // tree's bInterfaceClass), the subclass, and protocol 0.
        return ReflectionHelpers.callConstructor(UsbInterface.class,
                ClassParameter.from(int.class, id), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "video"), ClassParameter.from(int.class, 14),
                ClassParameter.from(int.class, subclass), ClassParameter.from(int.class, 0));
    }

    /** The camera behind a hub on root port 1, as /sys/bus/usb/devices lists them. */
    public static File writeUsbTree(File root) throws IOException {
        // Root hub usb1, hub 1-1 on root port 1, and the camera 1-1.2 on port 2 of that hub.
        device(root, "usb1", "1d6b", "0002", "09", "1", "Root hub");
        device(root, "1-1", "05e3", "0610", "09", "2", "USB2.0 Hub");
        device(root, "1-1.2", "1b3f", "2247", "ef", "3", "Stand-in UVC Camera");
        // Interface directory for configuration 1, interface 0 of the camera.
        write(new File(root, "1-1.2:1.0"), "bInterfaceClass", "0e");
        System.setProperty("camerafi.usb.devices", root.getPath());
        return root;
    }

    private static void device(File root, String entry, String vid, String pid, String cls, String devnum,
            String product) throws IOException {
        File dir = new File(root, entry);
        write(dir, "idVendor", vid);
        write(dir, "idProduct", pid);
        write(dir, "bDeviceClass", cls);
        write(dir, "devnum", devnum);
        write(dir, "product", product);
        write(dir, "manufacturer", "Stand-in");
    }

    private static void write(File dir, String name, String value) throws IOException {
        dir.mkdirs();
        // Each value ends with a newline, as sysfs attribute files do; mkdirs makes the entry
        // folder on first use.
        Files.write(new File(dir, name).toPath(), (value + "\n").getBytes());
    }

    /** Idles the main looper until done holds, for up to 5 s of real time (background work). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 × 50 ms = 5 s of real time; the condition is checked before each sleep, so
        // it returns at once if it already holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    /** Gives the TextureView a SurfaceTexture and tells its listener, as the compositor would. */
    public static void makeSurfaceAvailable(TextureView view) {
        // Setting mSurface makes the view report the texture as its own before the listener is
        // told.
        SurfaceTexture surface = new SurfaceTexture(0);
        ReflectionHelpers.setField(view, "mSurface", surface);
        // The listener is called directly, so the view must already have one set.
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        listener.onSurfaceTextureAvailable(surface, 1280, 720);
        // Runs whatever the listener posted in response to the 1280 × 720 surface.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
