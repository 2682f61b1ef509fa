package com.lanronia.sqlfocus.core;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.repository.DatasourceRepository;
import com.lanronia.sqlfocus.core.repository.EmbeddedRepository;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.sessionmanager.SessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticProviders;
import com.lanronia.talon.core.license.ETLicenseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * The profiler's core: the registry of session managers and the statistic providers. It lives in
 * the plug-in's bundle, so its state location is that bundle's.
 */
public class SQLFocusCorePlugin extends Plugin {

	private static final SQLFocusCorePlugin plugin = new SQLFocusCorePlugin();

	/** The open session managers by session id. */
	private final Map<String, ISessionManager> managers = new ConcurrentHashMap<String, ISessionManager>();

	/** The repositories in datasources, by datasource id. */
	private final Map<String, DatasourceRepository> repositories = new ConcurrentHashMap<String, DatasourceRepository>();

	public static SQLFocusCorePlugin getDefault() {
		return plugin;
	}

	/** The open session managers. */
	public Collection<ISessionManager> getSessionManagers() {
		return new ArrayList<ISessionManager>(managers.values());
	}

	/** A new session manager; it is registered once it has a session. */
	public ISessionManager getSessionManager() {
		return new SessionManager();
	}

	/** The manager of the session, or null when there is none or it was closed. */
	public ISessionManager getSessionManager(String sessionId) {
		return sessionId == null ? null : managers.get(sessionId);
	}

	/** Makes the manager's session reachable by its id. */
	public void register(ISessionManager manager) {
		managers.put(manager.getSession().getId(), manager);
	}

	public void unregister(ISessionManager manager) {
		if (manager.getSession() != null) {
			managers.remove(manager.getSession().getId(), manager);
		}
	}

	/** The statistic provider of the session, or null for an unknown session. */
	public IStatisticProvider getStatisticProvider(String sessionId) {
		ISessionManager manager = getSessionManager(sessionId);
		return manager == null ? null : getStatisticProvider(manager);
	}

	/** The statistic provider of the manager's session. */
	public IStatisticProvider getStatisticProvider(ISessionManager manager) {
		ISession session = manager.getSession();
		if (session == null) {
			return null;
		}
		ISessionMetadata metadata = session.getMetadata();
		return StatisticProviders.get(metadata.getServerType(), metadata.getServerVersion());
	}

	/**
	 * A new embedded repository for the empty path, or the repository of the session file at the
	 * path.
	 */
	public IRepository getRepository(IPath path) throws SessionException {
		if (path == null || path.isEmpty()) {
			return new EmbeddedRepository();
		}
		return EmbeddedRepository.open(path.toFile());
	}

	/** The repository in the datasource. */
	public IRepository getRepository(String datasourceId) {
		return repositories.computeIfAbsent(datasourceId, DatasourceRepository::new);
	}

	/** Whether profiling the server type is licensed; the licence server decides. */
	public boolean isProfilerLicensed(EnumServerType serverType) {
		return ETLicenseManager.isPlatformLicensed(serverType);
	}

	/** The provider of the server type that applies to the version, or null. */
	public IStatisticProvider getStatisticProvider(EnumServerType serverType, ServerVersion version) {
		return StatisticProviders.get(serverType, version);
	}

	/** Where the core's logs are: the state location, or a temporary folder outside a running platform. */
	public File getLogLocation() {
		if (Platform.isRunning()) {
			return getStateLocation().toFile();
		}
		return new File(System.getProperty("java.io.tmpdir"), "sqlfocus-" + System.getProperty("user.name"));
	}
}
