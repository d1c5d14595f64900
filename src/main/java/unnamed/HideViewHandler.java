/*
 * Handler that, on any message, hides the camera object's texture view; posting to it runs the
 * change on the handler's looper thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dradalia.camerafi.CameraFi;

public class HideViewHandler extends Handler {
	final CameraFi camera;

	public HideViewHandler(CameraFi camera) {
		this.camera = camera;
	}

	@Override
	public void handleMessage(Message message) {
		// View.INVISIBLE: hidden but still taking layout space.
		CameraFi.getTextureView(camera).setVisibility(View.INVISIBLE);
	}
}
