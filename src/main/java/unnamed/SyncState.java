/*
 * USB state shared between threads. counter and state are atomics that callers read and change
 * directly. waitForSignal and signal form a one-shot handoff under signalLock.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared USB state: the preview-start gate (counter), the one-at-a-time permission-request guard
 * (state), the watchdog's wait and signal, and the "USB status unstable" flag.
 */
public class SyncState {
	public AtomicInteger counter = new AtomicInteger(0);
	public AtomicBoolean state = new AtomicBoolean(false);

	private final Object signalLock = new Object();
	private boolean signalled = false;
	private volatile boolean paused = false;
	private volatile boolean connected = false;

	public boolean tryAcquire() {
		// Only one caller can move state from false to true; every later caller gets false until
		// release.
		return state.compareAndSet(false, true);
	}

	public void release() {
		state.set(false);
	}

	/** Frees the guard where an attach can't go on or the camera left. */
	public void refresh() {
		release();
	}

	/** The current camera was detached: the watchdog may poll again. */
	public void stop() {
		signal();
	}

	public void waitForSignal() throws InterruptedException {
		synchronized (signalLock) {
			while (!signalled) {
				// The loop guards against spurious wakeups. A signal sent before anyone waits is
				// kept, and the first wait consumes it by clearing the flag.
				signalLock.wait();
			}
			signalled = false;
		}
	}

	public void signal() {
		synchronized (signalLock) {
			signalled = true;
			// notifyAll wakes every waiter, but only the first to re-take the lock finds signalled
			// true; the rest wait again.
			signalLock.notifyAll();
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
