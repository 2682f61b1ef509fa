/*
 * Finds the main table configuration for a server type and version. The per-version configurations
 * of each type are loaded once through TabConfigurationDigester and kept in a static map shared by
 * all callers. When the exact version has no entry, it falls back to the nearest lower configured
 * version, or reports the minimum version required.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.configuration.ConfigurationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.osgi.util.NLS;

/**
 * Returns a data table configuration for a given server type.
 */
public class DataTableConfigurationFactory {

	private static final DataTableConfigurationFactory SINGLETON = new DataTableConfigurationFactory();

	private static HashMap<EnumServerType, TreeMap<ServerVersion, List<IDataTableConfiguration>>> tablesConfigurations = new HashMap<EnumServerType, TreeMap<ServerVersion, List<IDataTableConfiguration>>>();

	public static DataTableConfigurationFactory singleton() {
		return SINGLETON;
	}

	private static final String MAIN_TABLE = "main_table";

	/**
	 * @param serverType
	 * 		The profile to get the data table configuration for
	 * @return the configuration for the "main table" of the given server type
	 * @throws ConfigurationException
	 * 		if no configuration is registered for the server type or the server version is not supported
	 */
	public IDataTableConfiguration getMainDataTableConfiguration(EnumServerType serverType, ServerVersion serverVersion) throws ConfigurationException {
		TreeMap<ServerVersion, List<IDataTableConfiguration>> tablesMap = DataTableConfigurationFactory.tablesConfigurations.get(serverType);
		
		if ((tablesMap == null) || tablesMap.isEmpty()) {
			TabConfigurationDigester digester = new TabConfigurationDigester();
			tablesMap = digester.loadConfigurations(serverType);
			// Nothing is cached when the loader finds no configuration, so the next call tries to
			// load again.
			if (tablesMap.isEmpty()) {
				throw new ConfigurationException(NLS.bind(Messages.SERVER_TYPE_NOT_REGISTERED, serverType));
			}

			for (ServerVersion version : tablesMap.keySet()) {
				if(!DataTableConfigurationFactory.tablesConfigurations.containsKey(serverType)){
					DataTableConfigurationFactory.tablesConfigurations.put(serverType, new TreeMap<ServerVersion, List<IDataTableConfiguration>>());
				}
				DataTableConfigurationFactory.tablesConfigurations.get(serverType).put(version, tablesMap.get(version));
			}
		}

		List<IDataTableConfiguration> tables = tablesMap.get(serverVersion);
		
		if(tables == null){
			ServerVersion closestVersion = null;
			for (Iterator<ServerVersion> iter = tablesMap.keySet().iterator(); iter.hasNext();) {
				ServerVersion version = iter.next();
				// Keys come in ascending order; the first key is taken, then each key below the
				// requested version replaces it. With keys 9, 10 and 12, a request for 11 ends on
				// 10, while a request for 8 stays on 9 and then fails the check below.
				if((tables == null) || (version.compareTo(serverVersion) < 0)){
					closestVersion = version;
					tables = tablesMap.get(version);
				}
			}
			if((tables == null) || (serverVersion.compareTo(closestVersion) < 0)){
				throw new ConfigurationException(NLS.bind(Messages.MINIMUM_VERSION_REQUIRED, serverType, closestVersion));
			}
		}
		for (IDataTableConfiguration table : tables) {
			if (table.getID().equalsIgnoreCase(MAIN_TABLE)) {
				return table;
			}
		}
		// Returns null when the chosen version has no table whose ID matches main_table, ignoring
		// case.
		return null;
	}

}
