/*
 * Checks SyncState's guard, where tryAcquire admits one holder until release or refresh, and its
 * signal, which a waiter blocks on and which is kept when given before the wait.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SyncStateTest {
	@Test public void guardAdmitsOneCallerUntilReleasedOrRefreshed() {
		SyncState s = new SyncState();
		assertTrue(s.tryAcquire());
		assertFalse(s.tryAcquire());
		s.release();
		assertTrue(s.tryAcquire());
		s.refresh();
		assertTrue(s.tryAcquire());
	}

	@Test public void waitForSignalBlocksUntilSignalledAndKeepsAnEarlySignal() throws Exception {
		SyncState s = new SyncState();
		s.signal();
		s.waitForSignal();
		Thread waiter = new Thread(() -> {
			try {
				s.waitForSignal();
			} catch (InterruptedException e) {
			}
		});
		waiter.start();
		// After 200 ms with no new signal the waiter still blocks, so the early signal served only
		// the first wait.
		waiter.join(200);
		assertTrue(waiter.isAlive());
		s.signal();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
	}
}
