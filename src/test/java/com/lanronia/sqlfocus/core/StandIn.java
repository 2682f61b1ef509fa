/*
 * Registers, once per JVM, a temporary settings file listing one datasource per entry of TYPES
 * plus the repository and broken datasources. It then gives tests short helpers: connect a
 * datasource, open a raw connection, start a workload, profile a datasource for a while, and send
 * a data request and wait for its answer. The helpers build on each other. profile connects
 * through connected, listens through manager, samples for the given time and stops. request turns
 * the manager's answer callback into a blocking wait.
 */
package com.lanronia.sqlfocus.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.messaging.IEnvelope;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.standin.server.Workload;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Path;

/**
 * The in-process stand-in servers of the plain tests: a datasource per server type, one for a
 * repository and one to break, registered through a settings file (./run --test writes the same).
 */
public final class StandIn {
	public static final String[] TYPES = { "oracle:11.2", "sqlserver:10.50", "sybase:15.7", "db2:9.7" };

	static {
		try {
			// A settings file already named by the property is kept as it is, so register runs
			// only when none is given. The static block runs before any StandIn method reaches
			// ETConfigurationManager.
			if (System.getProperty(ETConfigurationManager.SETTINGS_PROPERTY) == null) {
				register();
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static void register() throws IOException {
		File settings = File.createTempFile("datasources", ".properties");
		settings.deleteOnExit();
		try (FileWriter out = new FileWriter(settings)) {
			for (String type : TYPES) {
				// For "db2:9.7" this writes id db2, alias DB2, type DB2 and URL
				// jdbc:standin:db2:9.7:mem:db2, so each server type gets its own database named
				// after it.
				write(out, type.split(":")[0], type.split(":")[0].toUpperCase(), "jdbc:standin:" + type + ":mem:" + type.split(":")[0]);
			}
			write(out, "repository", "ORACLE", "jdbc:standin:oracle:11.2:mem:repository");
			write(out, "broken", "ORACLE", "jdbc:standin:oracle:11.2:mem:broken");
		}
		// The property is set only after the file is fully written and closed, so whoever reads it
		// finds the complete file.
		System.setProperty(ETConfigurationManager.SETTINGS_PROPERTY, settings.getPath());
	}

	private static void write(FileWriter out, String id, String type, String url) throws IOException {
		out.write(id + ".alias=" + id.toUpperCase() + "\n" + id + ".type=" + type + "\n" + id + ".url=" + url + ";DB_CLOSE_DELAY=-1\n"
				+ id + ".user=sa\n" + id + ".password=\n");
	}

	private StandIn() {
	}

	/** The datasource, connected so that its version is known. */
	public static IETDatasource connected(String id) {
		IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(id);
		provider.connect();
		return provider.getDatasource();
	}

	/** A new connection to the datasource's stand-in. */
	public static Connection connection(String id) throws SQLException {
		return ((IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(id)).openConnection();
	}

	/** Starts a workload on the datasource. */
	public static Workload workload(String id) throws Exception {
		ServerIdentifier server = (ServerIdentifier) connected(id).getData();
		Workload workload = new Workload(server.getConnectionDef().getUrl(), "sa", "");
		// The half-second pause gives the workload's statements time to get going before the
		// caller starts sampling.
		Thread.sleep(500);
		return workload;
	}

	/** A manager whose messages are kept in the list. */
	public static ISessionManager manager(List<IEnvelope> messages) {
		ISessionManager manager = SQLFocusCorePlugin.getDefault().getSessionManager();
		manager.setMessagingDelegate(messages::add);
		return manager;
	}

	/** A session of the datasource in a new embedded repository, sampling for the time. */
	public static ISessionManager profile(String id, long millis) throws Exception {
		return profile(id, SQLFocusCorePlugin.getDefault().getRepository(Path.EMPTY), millis);
	}

	public static ISessionManager profile(String id, IRepository repository, long millis) throws Exception {
		ISessionManager manager = manager(new ArrayList<IEnvelope>());
		ISession session = manager.createSession(repository, connected(id), ServerMode.NORMAL, true);
		// The second argument is the sampling interval in milliseconds and the third is the
		// duration, where 0 means sampling runs until stopSession, as SessionManagerTest shows.
		manager.startSession(3600000, 1000, 0);
		Thread.sleep(millis);
		manager.stopSession();
		// The caller gets null instead of the manager when createSession returned no session.
		return session == null ? null : manager;
	}

	/** The answer to a request, waited for. */
	public static IDataModel request(ISessionManager manager, DataRequestEnum type, IIsolation... isolations) throws Exception {
		CompletableFuture<IDataModel> answer = new CompletableFuture<IDataModel>();
		DataRequest request = new DataRequest(answer::complete, false, type);
		for (IIsolation isolation : isolations) {
			request.addIsolation(isolation);
		}
		manager.dispatchDataRequest(request);
		// Waits at most 30 seconds, so a request that is never answered ends in a TimeoutException
		// rather than a hang.
		return answer.get(30, TimeUnit.SECONDS);
	}
}
