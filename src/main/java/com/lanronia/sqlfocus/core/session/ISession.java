package com.lanronia.sqlfocus.core.session;

/**
 * A profiling session: the samples taken of one datasource's active sessions.
 */
public interface ISession {

	/** Whether the session is still sampling. */
	boolean isRunning();
}
