package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Utility class for accessing stored connected camera info from the default preferences file.
 */
public class CameraInfoPrefs {

    public static final String CONNECTED_CAMERA_INFO_NAME = "connected_camera_info";
    /**
     * Returns an empty string when nothing has been stored under this key.
     */
    public static String getConnectedCameraInfo(Context context) {
        // Returns the value for the "connected_camera_info" preference.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CONNECTED_CAMERA_INFO_NAME, "");
    }
}
