package com.lanronia.sqlfocus.core;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticProviders;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

	public static SQLFocusCorePlugin getDefault() {
		return plugin;
	}

	/** The open session managers. */
	public Collection<ISessionManager> getSessionManagers() {
		return new ArrayList<ISessionManager>(managers.values());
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
