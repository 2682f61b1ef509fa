/*
 * Declares a profiling session seen from outside: its id, its metadata, its state and the flags
 * derived from it, its saved flag, its local start time, and the listeners told of state changes.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * A profiling session: the samples taken of one datasource's active sessions.
 */
public interface ISession {

	String getId();

	ISessionMetadata getMetadata();

	SessionState getState();

	/** Whether the session is still sampling. */
	boolean isRunning();

	boolean isCompleted();

	boolean isFailed();

	/** Whether the session's data is saved as it is now. */
	boolean isSaved();

	/** When sampling started, on this machine's clock. */
	long getStartTime();

	void addSessionListener(SessionStateListener listener);

	void removeSessionListener(SessionStateListener listener);
}
