package eu.zenladex.utils;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An helper class to wait for a free resource in background.
 */
public class SimpleLock {

	private final class ReleasableLock implements AutoCloseable {
		@Override
		public void close() {
			// Clears the flag before notifying, so woken waiters can win the compareAndSet;
			// closing twice is reported, not thrown.
			boolean wasLocked = locked.getAndSet(false);
			if (!wasLocked)
				ErrorReport.reportWithStack("Lock already closed");

			synchronized (SimpleLock.this) {
				SimpleLock.this.notifyAll();
			}
		}
	}

	private final AtomicBoolean locked = new AtomicBoolean(false);

	/**
	 * Acquire the lock, returning immediately.
	 * @return an object to be closed when the lock can be released
	 * @throws IllegalStateException if the lock is already granted
	 */
	public AutoCloseable getLock() throws IllegalStateException {
		boolean ok = locked.compareAndSet(false, true);
		if (!ok)
			throw new IllegalStateException("Lock already granted");
		return new ReleasableLock();
	}

	/**
	 * Wait for the resource to be free and then return the lock.
	 * @return an object to be closed when the lock can be released
	 */
	public AutoCloseable waitForLock() throws InterruptedException {
		boolean ok = locked.compareAndSet(false, true);

		while (!ok) {
			synchronized (this) {
				// The timeout makes the waiter poll every second even if it misses the notifyAll
				// from close.
				wait(1000);
			}

			ok = locked.compareAndSet(false, true);
		}

		return new ReleasableLock();
	}

	/**
	 * A method to execute a task when a lock is ready.
	 * @param r the action to be executed.
	 */
	public ListenableFuture<?> executeWithLock(Runnable r) {

		return Executors.getExecutorService().submit(new Runnable() {

			@Override
			public void run() {
				try {
					final AutoCloseable waitForLock = waitForLock();
					try {
						r.run();
					} finally {
						// The lock is released even when the task throws.
						if (waitForLock != null)
							waitForLock.close();
					}
				} catch (@SuppressWarnings("unused") InterruptedException e) {
					// interrupted while waiting: the task is skipped

				} catch (Exception e) {
					// Task failures are reported here and never reach the returned future.
					ErrorReport.report(e);
				}
			}

		});
	}

	/**
	 * A method to execute a task when a lock is ready.
	 * @param r the action to be executed.
	 */
	public <T> ListenableFuture<T> executeWithLock(Callable<T> r) {

		return Executors.getExecutorService().submit(new Callable<T>() {

			@Override
			public T call() throws Exception {
				final AutoCloseable waitForLock = waitForLock();
				// Unlike the Runnable form, failures and interruption propagate through the
				// returned future.
				try {
					return r.call();
				} finally {
					if (waitForLock != null)
						waitForLock.close();
				}

			}
		});
	}

}
