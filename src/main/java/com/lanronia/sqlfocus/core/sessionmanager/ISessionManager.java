/*
 * Declares the control of one profiling session and its data requests. The call order is
 * createSession, or restoreSession for a stored one, then startSession and stopSession for a
 * created one, with closeSession at the end. Data and update requests are queued to a worker and
 * answered through each request's receiver. The manager also sends events and messages through the
 * interfaces it extends.
 */
package com.lanronia.sqlfocus.core.sessionmanager;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.UpdateRequest;
import com.lanronia.sqlfocus.core.event.IEventSender;
import com.lanronia.sqlfocus.core.messaging.IMessenger;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionException;

import org.eclipse.core.runtime.IPath;

/**
 * Creates or restores one profiling session, runs it, stores it, and answers its data requests.
 */
public interface ISessionManager extends IEventSender, IMessenger {

	/** Creates a session of the datasource, stored in the repository; it is READY when this returns. */
	ISession createSession(IRepository repository, IETDatasource datasource, ServerMode mode, boolean saveSQL) throws SessionException;

	/**
	 * Starts sampling.
	 *
	 * @param timeInterval how much history to keep, in ms
	 * @param refreshInterval how often the editor refreshes, in ms
	 * @param duration how long to sample, in ms; 0 until stopped
	 */
	void startSession(long timeInterval, long refreshInterval, long duration) throws SessionException;

	/** Stops sampling; the session completes. */
	void stopSession();

	/** The session, or null before one is created or restored. */
	ISession getSession();

	/** Writes the session to a session file, replacing the file. */
	void saveSession(IPath file);

	/** Restores a stored session, completed. */
	ISession restoreSession(ISessionMetadata metadata) throws SessionException;

	/**
	 * Changes only the session's in-memory name; this call does not write it to the repository.
	 */
	void renameSession(String name);

	/** Closes the session and forgets this manager. */
	void closeSession();

	/** Binds the session to a registered datasource. */
	void attachDataSource(String datasourceId);

	/** Answers the request later, on another thread, in the order requests were sent. */
	void dispatchDataRequest(DataRequest request);

	/** Carries the update out later, on another thread. */
	void dispatchUpdateRequest(UpdateRequest request);

	/** How often the editor refreshes a running session, in ms. */
	long getRefreshInterval();

	/** This machine's clock minus the server's, in ms. */
	long getTimeDifference();
}
