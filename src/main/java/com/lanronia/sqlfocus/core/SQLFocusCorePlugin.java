package com.lanronia.sqlfocus.core;

import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Plugin;

/**
 * The profiler's core: the registry of session managers. It lives in the plug-in's bundle, so its
 * state location is that bundle's.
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
}
