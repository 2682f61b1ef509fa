package com.lanronia.sqlfocus.ui;

/**
 * Ensures that only one profiling session can be started at a time.
 */
public final class ProfileSessionLock {
	// variable indicating the status of session lock
	private static boolean sessionStarted;
	
	/**
	 * Private constructor so this utility class is never instanced.
	 */
	private ProfileSessionLock() {
	}
	
	/**
	 * Tests whether a new profiling can start or not.
	 * 
	 * @return <code>true</code> if a profiling can start, <code>false</code> otherwise
	 */
	public static synchronized boolean canStartNewProfiling() {
		// Only a snapshot; it can change right after returning. To claim the session, use
		// acquireSessionLock.
		return !sessionStarted;
	}
	
	/**
	 * Acquires the lock used to determine if another profiling can be started.
	 * 
	 * @return <code>true</code> if locking was successful, <code>false</code>
	 * if a profiling is already running
	 */
	public static synchronized boolean acquireSessionLock() {
		if (sessionStarted) {
			return false;
		}
		
		// Test and set happen under the same class lock, so only one of two concurrent callers
		// gets true.
		sessionStarted = true;
		return true;
	}
	
	/**
	 * Releases the session lock.
	 */
	public static synchronized void releaseSessionLock() {
		// Clears the flag whoever acquired it; no owner is tracked.
		sessionStarted = false;
	}
}
