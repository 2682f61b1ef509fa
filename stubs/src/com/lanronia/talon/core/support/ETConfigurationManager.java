/*
 * Stand-in for the tools platform's datasource registry. The datasources live in a plain
 * properties file named by the system property sqlfocus.datasources (by default
 * datasources.properties in the workspace's metadata):
 *
 *   <id>.alias, <id>.type (an EnumServerType name), <id>.url, <id>.user, <id>.password, <id>.catalog
 *
 * Each datasource gets one content provider, which connects it.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.contentproviders.ETContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;

public class ETConfigurationManager {

	/** The system property that names the settings file. */
	public static final String SETTINGS_PROPERTY = "sqlfocus.datasources";

	private static Map<String, IETDatasource> datasources;
	private static final Map<String, IETContentProvider> providers = new LinkedHashMap<String, IETContentProvider>();
	private static final List<IETModelChangeListener> listeners = new CopyOnWriteArrayList<IETModelChangeListener>();
	private static volatile IETContentProvider currentContentProvider;

	private static File settingsFile() {
		String path = System.getProperty(SETTINGS_PROPERTY);
		if (path == null) {
			path = new File(Platform.getInstanceLocation().getURL().getFile(), ".metadata/datasources.properties").getPath();
		}
		return new File(path);
	}

	private static synchronized Map<String, IETDatasource> registry() {
		if (datasources == null) {
			datasources = new LinkedHashMap<String, IETDatasource>();
			Properties settings = new Properties();
			File file = settingsFile();
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					settings.load(in);
				} catch (IOException e) {
					throw new IllegalStateException("Cannot read the datasource settings " + file, e);
				}
			}
			TreeSet<String> ids = new TreeSet<String>();
			for (String key : settings.stringPropertyNames()) {
				if (key.endsWith(".alias")) {
					ids.add(key.substring(0, key.length() - ".alias".length()));
				}
			}
			for (String id : ids) {
				ServerIdentifier server = new ServerIdentifier(id, settings.getProperty(id + ".alias"),
						EnumServerType.valueOf(settings.getProperty(id + ".type")), null, emptyToNull(settings.getProperty(id + ".catalog")),
						new ConnectionDef(settings.getProperty(id + ".url"), settings.getProperty(id + ".user", ""),
								settings.getProperty(id + ".password", "")));
				register(new ETDatasource(server));
			}
		}
		return datasources;
	}

	private static String emptyToNull(String text) {
		return text == null || text.isEmpty() ? null : text;
	}

	private static void register(IETDatasource datasource) {
		datasources.put(datasource.getUniqueIdentifier(), datasource);
		providers.put(datasource.getUniqueIdentifier(), new ETContentProvider(datasource));
	}

	private static void save() {
		Properties settings = new Properties();
		for (IETDatasource datasource : datasources.values()) {
			String id = datasource.getUniqueIdentifier();
			ServerIdentifier server = (ServerIdentifier) datasource.getData();
			settings.setProperty(id + ".alias", server.getAlias());
			settings.setProperty(id + ".type", server.getServerType().name());
			settings.setProperty(id + ".url", server.getConnectionDef().getUrl());
			settings.setProperty(id + ".user", server.getConnectionDef().getUser());
			settings.setProperty(id + ".password", server.getConnectionDef().getPassword());
			settings.setProperty(id + ".catalog", server.getCatalog() == null ? "" : server.getCatalog());
		}
		File file = settingsFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, "Registered datasources");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write the datasource settings " + file, e);
		}
	}

	/** The datasource, or null for an unknown id. */
	public static synchronized IETDatasource getDatasourcebyID(String id) {
		return id == null ? null : registry().get(id);
	}

	/** A new array of the registered datasources. */
	public static synchronized IETDatasource[] getDatasources() {
		return registry().values().toArray(new IETDatasource[0]);
	}

	/** A new array of the registered datasources of the server type. */
	public static synchronized IETDatasource[] getDatasources(EnumServerType type) {
		List<IETDatasource> ofType = new ArrayList<IETDatasource>();
		for (IETDatasource datasource : registry().values()) {
			if (datasource.getServerType() == type) {
				ofType.add(datasource);
			}
		}
		return ofType.toArray(new IETDatasource[0]);
	}

	/** The content provider of the datasource, or null. */
	public static synchronized IETContentProvider getContentProviderforDatasource(String datasourceId) {
		registry();
		return providers.get(datasourceId);
	}

	public static IETContentProvider createContentProvider(IETDatasource datasource) {
		return new ETContentProvider(datasource);
	}

	public static synchronized void addToFromDatasourcetoProviderMap(IETDatasource datasource, IETContentProvider provider) {
		registry();
		providers.put(datasource.getUniqueIdentifier(), provider);
	}

	/** The content provider of the datasource selected in the explorer, or null. */
	public static IETContentProvider getCurrentContentProvider() {
		return currentContentProvider;
	}

	public static void setCurrentContentProvider(IETContentProvider provider) {
		currentContentProvider = provider;
	}

	public static void addModelChangeListener(IETModelChangeListener listener) {
		listeners.add(listener);
	}

	public static void removeModelChangeListener(IETModelChangeListener listener) {
		listeners.remove(listener);
	}

	private static void fire(IETModelChangeEvent event) {
		for (IETModelChangeListener listener : listeners) {
			listener.onModelChanged(event);
		}
	}

	/** Registers a new datasource and stores it in the settings file. */
	public static IETDatasource addDatasource(EnumServerType type, String alias, String url, String user, String password,
			String catalog) {
		IETDatasource datasource;
		synchronized (ETConfigurationManager.class) {
			registry();
			ServerIdentifier server = new ServerIdentifier(UUID.randomUUID().toString(), alias, type, null, emptyToNull(catalog),
					new ConnectionDef(url, user == null ? "" : user, password == null ? "" : password));
			datasource = new ETDatasource(server);
			register(datasource);
			save();
		}
		fire(new ETDatasourceChangedEvent(ETDatasourceChangedEvent.ADDED, datasource));
		return datasource;
	}

	/** Unregisters a datasource, disconnecting it first. */
	public static void removeDatasource(String id) {
		IETDatasource datasource;
		IETContentProvider provider;
		synchronized (ETConfigurationManager.class) {
			datasource = registry().remove(id);
			provider = providers.remove(id);
			if (datasource == null) {
				return;
			}
			save();
		}
		if (provider instanceof ETContentProvider) {
			((ETContentProvider) provider).disconnect();
		}
		ETRootManager.getInstance().removeNode(id);
		fire(new ETDatasourceChangedEvent(ETDatasourceChangedEvent.REMOVED, datasource));
	}
}
