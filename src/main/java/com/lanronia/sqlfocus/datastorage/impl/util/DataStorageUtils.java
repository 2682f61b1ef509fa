/*
 * Decides whether a configured datasource can store profile data: it resolves the datasource by id
 * and checks that a statistic provider exists for its server type and version.
 */
package com.lanronia.sqlfocus.datastorage.impl.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.statistic.StatisticProviders;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * Which datasources can hold a profile repository.
 */
public class DataStorageUtils {

	/**
	 * Whether the datasource can hold a repository: a server type the profiler supports, at a
	 * version it supports, or a version not yet known.
	 */
	public static boolean isValid(String datasourceId) {
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		if (datasource == null) {
			// An unknown id is simply not valid.
			return false;
		}
		ServerVersion version = datasource.getServerVersionNumber();
		// Null or unknown versions pass, because StatisticProviders then returns the type's
		// provider without a version check.
		return StatisticProviders.get(datasource.getServerType(), version) != null;
	}
}
