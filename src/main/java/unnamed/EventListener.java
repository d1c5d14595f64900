/*
 * Receives one of three event codes (attached, detached, changed) and a flag telling whether the
 * device is a VR camera.
 */
package unnamed;

public interface EventListener {
	public static final int EVENT_ATTACHED = 0;
	public static final int EVENT_DETACHED = 1;
	public static final int EVENT_CHANGED = 2;
	
	public void onEvent(int event, boolean isVRCameraDevice);
}
