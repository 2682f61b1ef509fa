package com.lanronia.sqlfocus.core.sessionmanager;

import com.lanronia.sqlfocus.core.session.ISession;

/**
 * Creates, runs and answers the data requests of one profiling session.
 */
public interface ISessionManager {

	/** The managed session, or null before one is created or restored. */
	ISession getSession();
}
