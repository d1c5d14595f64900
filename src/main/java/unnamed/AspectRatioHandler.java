/*
 * Handler that asks the camera object to set its aspect ratio on every message, ignoring message
 * contents.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dradalia.camerafi.CameraFi;

public class AspectRatioHandler extends Handler {
	final CameraFi camera;

	public AspectRatioHandler(CameraFi camera) {
		this.camera = camera;
	}

	@Override
	public void handleMessage(Message message) {
		camera.setAspectRatio();
	}
}
