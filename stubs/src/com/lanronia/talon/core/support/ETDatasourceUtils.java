/*
 * Stand-in for the tools platform's ETDatasourceUtils.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;

public class ETDatasourceUtils {

	/** "alias (type version)": unique, since aliases are. */
	public static String getDatasourceAliasTypeVersion(IETDatasource datasource) {
		String version = datasource.getServerVersion();
		return datasource.getAlias() + " (" + datasource.getServerType().getName() + (version.isEmpty() ? "" : " " + version) + ")";
	}
}
