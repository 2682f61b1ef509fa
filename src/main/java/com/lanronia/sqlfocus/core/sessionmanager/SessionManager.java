/*
 * Drives one profiling session from creation to close. createSession builds the metadata, checks a
 * connection to the monitored datasource and stores the session row. startSession measures the
 * clock difference, records the instances and starts a daemon thread that calls sample() once per
 * SAMPLE_INTERVAL. Each sample writes its rows, plus the statement and procedure texts not stored
 * before, to the repository. stopSession, fail and the duration limit all go through finish(),
 * under the lifecycle lock, which ends the collection thread, stores the end time and closes the
 * pool. Data and update requests run one at a time on a single daemon worker, in the order they
 * were dispatched.
 */
package com.lanronia.sqlfocus.core.sessionmanager;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datacollection.Collector;
import com.lanronia.sqlfocus.core.datacollection.StatementParts;
import com.lanronia.sqlfocus.core.datamodeling.DataModel;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.RequestEngine;
import com.lanronia.sqlfocus.core.datamodeling.UpdateRequest;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.log.Logger;
import com.lanronia.sqlfocus.core.messaging.Envelope;
import com.lanronia.sqlfocus.core.messaging.IMessagingDelegate;
import com.lanronia.sqlfocus.core.messaging.MessageType;
import com.lanronia.sqlfocus.core.repository.EmbeddedRepository;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.repository.JdbcRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.Session;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.core.session.SessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionState;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.runtime.IPath;

/**
 * Runs one session: a collector thread samples the monitored server's active sessions once a
 * second into the repository, and a single worker answers the data requests in the order they
 * were sent.
 */
public class SessionManager implements ISessionManager {

	/** How often the collector samples, in ms. */
	public static final long SAMPLE_INTERVAL = 1000;

	/**
	 * Shared by all managers, so each new session's profile id is distinct within this process. It
	 * is seeded from the clock, so ids usually differ across restarts too.
	 */
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	/**
	 * A single thread, so requests run one after another in submission order. It is a daemon
	 * thread, so it does not keep the process alive.
	 */
	private final ExecutorService requests = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Profile requests");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Guards start, stop, failure and save, so that only one of them acts on the session state at
	 * a time.
	 */
	private final Object lifecycle = new Object();
	private IMessagingDelegate messagingDelegate;
	private Session session;
	private JdbcRepository repository;
	private boolean saveSQL = true;
	private Collector collector;
	private ConnectionPool pool;
	private Thread collection;
	/**
	 * Checked by the collection loop before each round. It is volatile, so a stop set by another
	 * thread is seen.
	 */
	private volatile boolean stopping;
	private long refreshInterval = 5000;
	private long timeInterval;
	private long duration;
	private Logger log;

	public void setMessagingDelegate(IMessagingDelegate delegate) {
		this.messagingDelegate = delegate;
	}

	private void message(MessageType type, String text) {
		if (messagingDelegate != null) {
			messagingDelegate.send(new Envelope(type, text));
		}
	}

	public ISession getSession() {
		return session;
	}

	/** The repository of the session. */
	public JdbcRepository getRepository() {
		return repository;
	}

	// ------------------------------------------------------------------ creating and running

	public ISession createSession(IRepository repository, IETDatasource datasource, ServerMode mode, boolean saveSQL) throws SessionException {
		// Only JdbcRepository is supported. Any other IRepository fails this cast with
		// ClassCastException.
		this.repository = (JdbcRepository) repository;
		this.saveSQL = saveSQL;
		ServerIdentifier server = (ServerIdentifier) datasource.getData();
		ConnectionDef def = server.getConnectionDef();
		List<ServerOption> options = new ArrayList<ServerOption>();
		// These options are what storeSession writes to SERVER_OPTIONS. URL and User are null when
		// the server has no connection definition.
		options.add(new ServerOption("Alias", datasource.getAlias()));
		options.add(new ServerOption("URL", def == null ? null : def.getUrl()));
		options.add(new ServerOption("User", def == null ? null : def.getUser()));
		options.add(new ServerOption("Catalog", datasource.getCatalog()));
		// The profile id is "P" followed by the next counter value in upper-case base 36. For
		// example, a counter value of 1295 gives "P10Z".
		SessionMetadata metadata = new SessionMetadata("P" + Long.toString(ids.incrementAndGet(), 36).toUpperCase(),
				datasource.getUniqueIdentifier(), datasource.getAlias(), datasource.getServerType(), datasource.getServerVersionNumber(),
				mode, options, repository);
		session = new Session(metadata, SessionState.READY, false);
		// An embedded repository keeps its own log file; any other repository logs to "<profile
		// id>.log" in the plugin's log location.
		File logFile = repository instanceof EmbeddedRepository ? ((EmbeddedRepository) repository).getLogFile()
				: new File(SQLFocusCorePlugin.getDefault().getLogLocation(), metadata.getProfileId() + ".log");
		log = new Logger(logFile);
		collector = Collector.create(datasource.getServerType(), mode);
		// On any failure below, the READY session is still returned, with the error sent as a
		// message. If no collector exists or the pool step fails, pool is null or untested, and
		// startSession then refuses to start.
		if (collector == null) {
			message(MessageType.ERROR, "Profiling does not support " + datasource.getServerType());
			return session;
		}
		try {
			pool = new ConnectionPool(datasource.getUniqueIdentifier());
			// A connection is checked out and returned only to prove the datasource is reachable
			// before the session is stored.
			Connection connection = pool.checkoutConnection();
			if (connection == null) {
				message(MessageType.ERROR, "Cannot connect to " + datasource.getAlias());
				return session;
			}
			pool.checkinConnection(connection);
			// The first store has time difference 0; startSession stores the session again once
			// the difference is measured.
			this.repository.storeSession(metadata, 0);
		} catch (Exception e) {
			message(MessageType.ERROR, "Cannot create the session: " + e.getMessage());
			return session;
		}
		// Registration and the "created" log entry happen only when every step above succeeded.
		SQLFocusCorePlugin.getDefault().register(this);
		logEvent("created");
		return session;
	}

	public void startSession(long timeInterval, long refreshInterval, long duration) throws SessionException {
		synchronized (lifecycle) {
			// Starting is allowed once, from READY, and only after createSession got a working
			// pool. A restored or already started session throws here.
			if (session == null || session.getState() != SessionState.READY || pool == null) {
				throw new SessionException("No session ready to start");
			}
			this.timeInterval = timeInterval;
			// A non-positive refresh interval falls back to 5000 ms.
			this.refreshInterval = refreshInterval > 0 ? refreshInterval : 5000;
			this.duration = duration;
			SessionMetadata metadata = session.getMetadata();
			Connection connection = pool.checkoutConnection();
			if (connection == null) {
				throw new SessionException("Cannot connect to " + metadata.getDatasourceAlias());
			}
			try {
				// The local clock is read just before the server's. The difference is local minus
				// server; for example, local 1,000,500 and server 1,000,000 give 500.
				long client = System.currentTimeMillis();
				long server = collector.serverTime(connection);
				metadata.setStartTime(server);
				metadata.setTimeDifference(client - server);
				metadata.setProfileInterval(timeInterval);
				session.setStartTime(client);
				try (Connection store = repository.connect()) {
					for (Map<StatisticEnum, Object> instance : collector.instances(connection)) {
						// One SF_INSTANCE row per instance the collector reports.
						// USER_ENGINE_COUNT is always written as null here.
						JdbcRepository.insert(store, "INSERT INTO SF_INSTANCE VALUES (?, ?, ?, ?, ?, ?)", metadata.getProfileId(),
								instance.get(StatisticEnum.INSTANCE_ID), instance.get(StatisticEnum.INST_NAME),
								instance.get(StatisticEnum.ENGINE_COUNT), instance.get(StatisticEnum.DB_FILES), null);
					}
				}
				// Stored again so that the start time, time difference and profile interval reach
				// the repository.
				repository.storeSession(metadata, metadata.getTimeDifference());
			} catch (SQLException e) {
				throw new SessionException("Cannot start the session: " + e.getMessage(), e);
			} finally {
				// The monitored connection goes back to the pool whether or not the start
				// succeeded.
				pool.checkinConnection(connection);
			}
			stopping = false;
			collection = new Thread(this::collect, "Profile collection " + metadata.getProfileId());
			collection.setDaemon(true);
			logEvent("started");
			// The state becomes RUNNING before the thread starts, because fail() acts only on a
			// RUNNING session. A failure in the first sample would otherwise be ignored.
			session.setState(SessionState.RUNNING, null);
			collection.start();
		}
	}

	/** Samples once a second until stopped, the duration is over, or sampling fails. */
	private void collect() {
		SessionMetadata metadata = session.getMetadata();
		// These sets live for one collection run and hold the keys already written. Each statement
		// and procedure is therefore fetched and stored at most once per run.
		Set<String> knownStatements = new HashSet<String>();
		Set<String> knownProcedures = new HashSet<String>();
		long started = System.currentTimeMillis();
		try {
			while (!stopping) {
				long roundStart = System.currentTimeMillis();
				sample(metadata, knownStatements, knownProcedures);
				// When the duration runs out, stopSession runs on a new thread while this loop
				// returns. finish() then joins a thread that has ended or is ending.
				if (duration > 0 && System.currentTimeMillis() - started >= duration) {
					new Thread(this::stopSession, "Profile duration").start();
					return;
				}
				// Each round targets one SAMPLE_INTERVAL from its own start. For example, a 300 ms
				// sample is followed by a 700 ms sleep, while a 1200 ms sample starts the next
				// round at once.
				long sleep = SAMPLE_INTERVAL - (System.currentTimeMillis() - roundStart);
				if (sleep > 0) {
					Thread.sleep(sleep);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (Exception e) {
			// Any other exception ends the loop and marks the session FAILED.
			fail(e);
		}
	}

	private void sample(SessionMetadata metadata, Set<String> knownStatements, Set<String> knownProcedures) throws SQLException {
		// A monitored connection is checked out for each round. A null result is turned into an
		// exception, so the session fails.
		Connection monitored = pool.checkoutConnection();
		if (monitored == null) {
			throw new SQLException("Lost the connection to " + metadata.getDatasourceAlias());
		}
		try (Connection store = repository.connect()) {
			long start = System.currentTimeMillis();
			// One server time is read per round and stamped on every row of that sample, so all
			// rows of a round share a SNAPSHOT_TIME.
			long time = collector.serverTime(monitored);
			List<Map<StatisticEnum, Object>> rows = collector.sample(monitored);
			for (Map<StatisticEnum, Object> row : rows) {
				row.put(StatisticEnum.SNAPSHOT_TIME, time);
				// The statement key is SQL_ID when present, else SQL_HASH_VALUE. Both must be
				// Strings for this cast. Set.add is true only for an unseen key, so only new
				// statements are stored.
				String key = (String) (row.get(StatisticEnum.SQL_ID) != null ? row.get(StatisticEnum.SQL_ID) : row.get(StatisticEnum.SQL_HASH_VALUE));
				if (key != null && knownStatements.add(key)) {
					storeStatement(monitored, store, metadata.getProfileId(), key, (String) row.get(StatisticEnum.SQL_TEXT));
				}
				Object procedure = row.get(StatisticEnum.DS_PROCEDURE_ID);
				if (procedure != null && knownProcedures.add(procedure.toString())) {
					// The procedure text array holds the name at index 0 and the body at index 1.
					// The body's hash is stored beside them. Nothing is stored when the collector
					// returns null, yet the id stays marked as seen.
					String[] text = collector.procedure(monitored, procedure.toString());
					if (text != null) {
						JdbcRepository.insert(store, "INSERT INTO SF_PROCEDURE VALUES (?, ?, ?, ?, ?)", metadata.getProfileId(), procedure.toString(),
								text[0], text[1], StatementParts.hash(text[1]));
					}
				}
			}
			// The rows are written after their statement and procedure texts, in one batch per
			// round.
			repository.insertSamples(store, metadata.getProfileId(), rows);
			// Only an embedded repository is trimmed to the history length, measured back from
			// this sample's server time. For example, time 100,000 with a 60,000 interval deletes
			// samples before 40,000. An interval of 0 keeps everything.
			if (repository instanceof EmbeddedRepository && timeInterval > 0) {
				repository.deleteSamplesBefore(store, metadata.getProfileId(), time - timeInterval);
			}
			// The end time follows the last sample written, on the server's clock.
			metadata.setEndTime(time);
			log.log(Logger.COLLECTION, start, System.currentTimeMillis(), metadata.getProfileId(), String.valueOf(rows.size()));
		} finally {
			pool.checkinConnection(monitored);
		}
	}

	private void storeStatement(Connection monitored, Connection store, String profileId, String key, String text) throws SQLException {
		// When the sampled row carries no text, the collector is asked for it by key. If neither
		// has it, nothing is stored, and the key is not retried in this run because it is already
		// marked as seen.
		if (text == null) {
			text = collector.statement(monitored, key);
		}
		if (text == null) {
			return;
		}
		// With SQL saving off, the stored text is "UNKNOWN" and all three parts are null, so no
		// statement text is kept.
		if (!saveSQL) {
			text = "UNKNOWN";
		}
		long start = System.currentTimeMillis();
		String[] parts = saveSQL ? StatementParts.split(text) : new String[3];
		JdbcRepository.insert(store, "INSERT INTO SF_SQL VALUES (?, ?, ?, ?, ?, ?)", profileId, key, text, parts[0], parts[1], parts[2]);
		Logger.getCoreLog(2).log(Logger.PARSE, start, System.currentTimeMillis(), key, String.valueOf(parts[0]));
		// Bind values are fetched and stored only together with a newly stored statement.
		for (Map<StatisticEnum, Object> bind : collector.binds(monitored, key)) {
			JdbcRepository.insert(store, "INSERT INTO SF_BIND VALUES (?, ?, ?, ?, ?, ?, ?)", profileId, key, bind.get(StatisticEnum.CHILD_NUMBER),
					bind.get(StatisticEnum.VAR_POSITION), bind.get(StatisticEnum.VAR_NAME), bind.get(StatisticEnum.VAR_TYPE),
					bind.get(StatisticEnum.VAR_VALUE));
		}
	}

	private void fail(Throwable throwable) {
		synchronized (lifecycle) {
			// A failure after a stop, or a second failure, is ignored, because only a RUNNING
			// session can fail.
			if (session.getState() != SessionState.RUNNING) {
				return;
			}
			finish();
			logEvent("failed: " + throwable.getMessage());
		}
		// Listeners are told outside the lifecycle lock, with the cause attached to the event.
		session.setState(SessionState.FAILED, throwable);
	}

	/** Ends collection and stores the session as it ended. */
	private void finish() {
		// The flag ends the loop, and the interrupt wakes a sleeping collector. The join waits at
		// most 10 s. When fail() calls this from the collection thread itself, the join is
		// skipped, because a thread cannot wait for itself.
		stopping = true;
		if (collection != null && collection != Thread.currentThread()) {
			collection.interrupt();
			try {
				collection.join(10000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		SessionMetadata metadata = session.getMetadata();
		// If no sample was written, the end time is still 0. It is raised to the start time so the
		// stored session never ends before it starts.
		if (metadata.getEndTime() < metadata.getStartTime()) {
			metadata.setEndTime(metadata.getStartTime());
		}
		try {
			repository.storeSession(metadata, metadata.getTimeDifference());
		} catch (SQLException e) {
			message(MessageType.WARNING, "Cannot store the end of the session: " + e.getMessage());
		}
		// The pool is closed in every ending, so a finished session cannot sample again.
		pool.closeAllConnections();
	}

	public void stopSession() {
		synchronized (lifecycle) {
			// A session that is missing or not RUNNING is left as it is, so repeated or late stops
			// do nothing.
			if (session == null || session.getState() != SessionState.RUNNING) {
				return;
			}
			finish();
			logEvent("stopped");
		}
		session.setState(SessionState.COMPLETED, null);
	}

	/**
	 * A stop event is handled as a stop request.
	 */
	public void send(StopEvent event) {
		stopSession();
	}

	/**
	 * Records a session event in both this session's log and core log 0, with the same timestamp
	 * as start and end.
	 */
	private void logEvent(String event) {
		SessionMetadata metadata = session.getMetadata();
		long now = System.currentTimeMillis();
		log.log(Logger.SESSION, now, now, metadata.getProfileId(), metadata.getDatasourceAlias(), event);
		Logger.getCoreLog(0).log(Logger.SESSION, now, now, metadata.getProfileId(), metadata.getDatasourceAlias(), event);
	}

	// ------------------------------------------------------------------ storing and restoring

	public void saveSession(IPath file) {
		synchronized (lifecycle) {
			// Only an embedded repository writes a file. For any other repository, saving just
			// marks the session saved.
			if (repository instanceof EmbeddedRepository) {
				SessionMetadata metadata = session.getMetadata();
				try {
					// The live log is copied aside, a header is written to it, the repository is
					// saved, and then the copy is put back. If there was no log file, the copy is
					// empty, and an empty log is left behind.
					File copy = File.createTempFile("session", ".log");
					File logFile = ((EmbeddedRepository) repository).getLogFile();
					if (logFile.isFile()) {
						java.nio.file.Files.copy(logFile.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					}
					Logger header = new Logger(logFile);
					header.header(metadata.getName(), metadata.getServerType().getName() + " " + metadata.getServerVersion(),
							metadata.getStartTime(), metadata.getEndTime());
					try {
						((EmbeddedRepository) repository).save(file.toFile());
					} finally {
						// the header ends only the saved copy; the live log goes on
						java.nio.file.Files.copy(copy.toPath(), logFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						copy.delete();
					}
				} catch (Exception e) {
					// On failure the session keeps its saved flag unchanged.
					message(MessageType.ERROR, "Cannot save the session to " + file + ": " + e.getMessage());
					return;
				}
			}
			session.setSaved(true);
		}
	}

	public ISession restoreSession(ISessionMetadata metadata) throws SessionException {
		// Only SessionMetadata backed by a JdbcRepository can be restored.
		if (!(metadata instanceof SessionMetadata) || !(metadata.getRepository() instanceof JdbcRepository)) {
			throw new SessionException("Cannot restore session " + metadata.getProfileId());
		}
		repository = (JdbcRepository) metadata.getRepository();
		// A restored session is COMPLETED and saved, with no pool or collector, so it can be read
		// but never started.
		session = new Session((SessionMetadata) metadata, SessionState.COMPLETED, true);
		// The local start time is the server start time plus the stored difference. For example,
		// server 1,000,000 plus 500 gives 1,000,500.
		session.setStartTime(metadata.getStartTime() + ((SessionMetadata) metadata).getTimeDifference());
		File logFile = repository instanceof EmbeddedRepository ? ((EmbeddedRepository) repository).getLogFile()
				: new File(SQLFocusCorePlugin.getDefault().getLogLocation(), metadata.getProfileId() + ".log");
		log = new Logger(logFile);
		SQLFocusCorePlugin.getDefault().register(this);
		return session;
	}

	public void renameSession(String name) {
		session.getMetadata().setName(name);
	}

	public void closeSession() {
		// Stops sampling if it is running. After shutdown, requests already queued still run,
		// while new dispatches are rejected by the executor.
		stopSession();
		SQLFocusCorePlugin.getDefault().unregister(this);
		requests.shutdown();
	}

	public void attachDataSource(String datasourceId) {
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		// An id that matches no registered datasource is ignored.
		if (datasource == null) {
			return;
		}
		session.getMetadata().setDatasource(datasource);
		// Rebinding marks the session unsaved and writes the new binding to the repository.
		session.setSaved(false);
		try {
			repository.storeSession(session.getMetadata(), session.getMetadata().getTimeDifference());
		} catch (SQLException e) {
			message(MessageType.WARNING, "Cannot store the datasource of the session: " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ requests

	public void dispatchDataRequest(final DataRequest request) {
		// Whether the answer is partial is fixed when the request is dispatched, not when it runs.
		final boolean partial = session != null && session.isRunning();
		requests.execute(() -> {
			long start = System.currentTimeMillis();
			IDataModel model;
			String failure = null;
			try {
				model = new RequestEngine(this).answer(request, partial);
			} catch (Exception e) {
				// A failed request still gets an empty model, so every receiver gets an answer.
				// The failure is recorded only in core log 1.
				model = new DataModel(Collections.<IDataResult> emptyList(), Collections.<IStatistic> emptyList(), partial);
				failure = "failed: " + e;
			}
			long end = System.currentTimeMillis();
			String type = String.valueOf(request.getType());
			String results = String.valueOf(model.getResults().size());
			Logger.getCoreLog(1).log(Logger.REQUEST, start, end, session.getId(), type, failure == null ? results : failure);
			log.log(Logger.REQUEST, start, end, session.getId(), type, results);
			// The receiver is called on the request worker thread.
			request.getReceiver().receive(model);
		});
	}

	public void dispatchUpdateRequest(final UpdateRequest request) {
		requests.execute(() -> {
			boolean updated;
			try {
				updated = new RequestEngine(this).update(request);
			} catch (Exception e) {
				// An exception counts as no update. Only a successful update marks the session
				// unsaved.
				updated = false;
			}
			if (updated) {
				session.setSaved(false);
			}
			request.getReceiver().receive(updated);
		});
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public long getTimeDifference() {
		// Returns 0 before any session exists.
		return session == null ? 0 : session.getMetadata().getTimeDifference();
	}
}
