/*
 * Holds one session's metadata, its state and its saved flag, and tells registered listeners of
 * each state change. State, saved flag and start time are volatile, so threads other than the one
 * writing them see their latest values. setState changes the state under the session's lock but
 * calls the listeners after releasing it, on the calling thread.
 */
package com.lanronia.sqlfocus.core.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session and its state. Listeners hear of each change on the thread that makes it.
 */
public class Session implements ISession {
	private final SessionMetadata metadata;
	/**
	 * A copy-on-write list, so listeners added or removed while an event is being delivered do not
	 * disturb the iteration, which runs over a snapshot.
	 */
	private final List<SessionStateListener> listeners = new CopyOnWriteArrayList<SessionStateListener>();
	private volatile SessionState state;
	private volatile boolean saved;
	/**
	 * The local start time. It stays 0 until set, because no constructor sets it.
	 */
	private volatile long startTime;

	public Session(SessionMetadata metadata, SessionState state, boolean saved) {
		this.metadata = metadata;
		this.state = state;
		this.saved = saved;
	}

	public String getId() {
		return metadata.getProfileId();
	}

	public SessionMetadata getMetadata() {
		return metadata;
	}

	public SessionState getState() {
		return state;
	}

	/** Moves to the state and tells the listeners; the throwable says why a session failed. */
	public void setState(SessionState newState, Throwable throwable) {
		SessionState previous;
		// The compare and the swap happen together under the lock, so when two threads move to the
		// same state only one of them delivers events. Setting the current state again does
		// nothing.
		synchronized (this) {
			previous = state;
			if (previous == newState) {
				return;
			}
			state = newState;
		}
		// Listeners are called after the lock is released, so a listener that calls back into this
		// session does not wait on its lock.
		SessionStateEvent event = new SessionStateEvent(this, previous, newState, throwable);
		for (SessionStateListener listener : listeners) {
			listener.sessionStateChanged(event);
		}
	}

	public boolean isRunning() {
		return state == SessionState.RUNNING;
	}

	public boolean isCompleted() {
		return state == SessionState.COMPLETED;
	}

	public boolean isFailed() {
		return state == SessionState.FAILED;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void addSessionListener(SessionStateListener listener) {
		listeners.add(listener);
	}

	public void removeSessionListener(SessionStateListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String toString() {
		return metadata.getName() + " " + state;
	}
}
