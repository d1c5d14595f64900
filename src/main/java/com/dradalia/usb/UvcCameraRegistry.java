/*
 * Keeps a list of UVCCamera objects, each identified by product id, vendor id and file descriptor,
 * and hands out the same instance for the same three values. obtainCamera finds or creates and
 * stores a camera; the removeCamera methods and clearCameras take cameras out of the list.
 * Separately it holds one UsbDevice and a current camera, which are set and cleared independently
 * of the list and of each other.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.util.ArrayList;

public class UvcCameraRegistry {

    private ArrayList cameras = null; // all known cameras
    private UsbDevice device = null;
    private UVCCamera currentCamera = null;

    public UvcCameraRegistry()
    {
        if (cameras == null) cameras = new ArrayList();
    }

    /**
     * Scans the whole list without stopping early; note that the product id comes before the
     * vendor id.
     */
    public boolean hasCamera(int productId, int vendorId, int fd)
    {
        boolean bExists = false;
        for( int i = 0 ; i < cameras.size() ; i++ ) {
            UVCCamera camera = (UVCCamera)cameras.get(i);
            if (camera.getPID() == productId && camera.getVID() == vendorId && camera.getFD() == fd) {
                bExists = true;
            }
        }

        return bExists;
    }

    /**
     * Returns an existing camera with the same three values, otherwise creates, fills and stores a
     * new one. On any exception it logs the message and returns null.
     */
    public UVCCamera obtainCamera(int productId, int vendorId, int fd)
    {
        UVCCamera camera = null;
        try {
            for (int i = 0; i < cameras.size(); i++) {
                camera = (UVCCamera) cameras.get(i);
                if (camera.getPID() == productId && camera.getVID() == vendorId && camera.getFD() == fd) {
                    return camera;
                }
            }

            camera = new UVCCamera();
            camera.setPID(productId);
            camera.setVID(vendorId);
            camera.setFD(fd);
            cameras.add(camera);

        } catch (Exception e)
        {
            Log.d("libUVCCamera", "exception : " + e.getMessage());
            camera = null;
        }
        return camera;
    }

    /**
     * Same lookup as above. internal reaches only a newly created camera; an existing match is
     * returned unchanged whatever internal is.
     */
    public UVCCamera obtainCamera(int productId, int vendorId, int fd, boolean internal)
    {
        UVCCamera camera = null;
        try {
            for (int i = 0; i < cameras.size(); i++) {
                camera = (UVCCamera) cameras.get(i);
                if (camera.getPID() == productId && camera.getVID() == vendorId && camera.getFD() == fd) {
                    return camera;
                }
            }

            camera = new UVCCamera(internal);
            camera.setPID(productId);
            camera.setVID(vendorId);
            camera.setFD(fd);
            cameras.add(camera);

        } catch (Exception e)
        {
            Log.d("libUVCCamera", "exception : " + e.getMessage());
            camera = null;
        }
        return camera;
    }

    public void removeCamera(UVCCamera camera)
    {
        cameras.remove(camera);
    }

    /**
     * Removes only the first matching camera; any later duplicates stay.
     */
    public void removeCamera(int productId, int vendorId, int fd)
    {
        for (int i = 0; i < cameras.size(); i++) {
            UVCCamera camera = (UVCCamera) cameras.get(i);
            if (camera != null && camera.getPID() == productId && camera.getVID() == vendorId && camera.getFD() == fd)
            {
                cameras.remove(camera);
                break;
            }
        }
    }

    public void clearCameras()
    {
        // walk backwards so removals do not skip entries
        for( int i = cameras.size() - 1 ; i >= 0 ; i-- )
        {
            UVCCamera camera = (UVCCamera) cameras.get(i);
            if (camera != null)
                cameras.remove(camera);
        }
    }

    public int getCameraCount()
    {
        return cameras.size();
    }

    /**
     * The device is independent of the cameras list; clearing cameras does not reset it.
     */
    public boolean hasDevice() { return device != null;}

    public void setDevice(UsbDevice _device) { device = _device; }
    public UsbDevice getDevice() { if (device != null) return device; else return null; }

    /**
     * The current camera need not be in the list, and removing it from the list does not clear it.
     */
    public UVCCamera getCurrentCamera() { return currentCamera; }
    public void setCurrentCamera(UVCCamera camera) { currentCamera = camera; }
    public boolean hasCurrentCamera() { return currentCamera != null; }
    public void clearCurrentCamera() { currentCamera = null; }
}
