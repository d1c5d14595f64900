/*
 * Controller whose start and stop only flip the static CameraFi.mIsExternal, a flag shared by
 * every instance and camera.
 */
package unnamed;

import com.dradalia.camerafi.CameraFi;

/**
 * Only toggles the static CameraFi.mIsExternal flag. isRunning always reports false.
 */
public class ExternalCameraController implements Controller {
	final CameraFi camera;

	public ExternalCameraController(CameraFi camera) {
		this.camera = camera;
	}

	@Override
	public void start() {
		CameraFi.mIsExternal = true;
	}

	@Override
	public void stop() {
		CameraFi.mIsExternal = false;
	}

	@Override
	public boolean isRunning() {
		return false;
	}
}
