/*
 * Counts connection attempts and failures, and stores a model type. The model type is computed
 * once per instance by passing Build.MODEL to AudioSourceResolver. reset zeroes both counters but
 * leaves the model type as it was.
 */
package unnamed;

import android.os.Build;

public class ConnectionStats {
	private int attemptCount;
	public int getAttemptCount() {
		return attemptCount;
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public int getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	private int failureCount;
	/**
	 * This field initializer runs during construction, before the empty constructor body.
	 */
	private int modelType = AudioSourceResolver.getAudioSourceForModel(Build.MODEL);

	public ConnectionStats() {
	}
	
	public void reset() {
		setAttemptCount(0);
		setFailureCount(0);
	}
	
	
	public void incrementAttemptCount() {
		this.setAttemptCount(this.getAttemptCount() + 1);
	}

	public void incrementFailureCount() {
		this.setFailureCount(this.getFailureCount() + 1);
	}
}
