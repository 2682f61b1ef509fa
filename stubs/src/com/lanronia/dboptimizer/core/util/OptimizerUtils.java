/*
 * Stand-in for the optimizer's utilities: the statements that switch a connection to a catalog
 * and schema before explaining, and back after.
 */
package com.lanronia.dboptimizer.core.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OptimizerUtils {

	/** The schema a datasource's user works in by default, or null for an unknown datasource. */
	public static String getDefaultSchema(String catalog, String datasourceId) {
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		if (datasource == null) {
			return null;
		}
		EnumServerType type = datasource.getServerType();
		if (type == EnumServerType.SQLSERVER || type == EnumServerType.SYBASE) {
			return "dbo";
		}
		try (Connection connection = ((IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId)).openConnection()) {
			return connection.getSchema();
		} catch (SQLException e) {
			return null;
		}
	}

	public static List<String> processSetupStatements(EnumServerType type, List<String> setup, String catalog, String userOrSchema) {
		return switchTo(type, setup, catalog, userOrSchema);
	}

	public static List<String> processCleanupStatements(EnumServerType type, List<String> cleanup, String catalog, String schema) {
		return switchTo(type, cleanup, catalog, schema);
	}

	private static List<String> switchTo(EnumServerType type, List<String> statements, String catalog, String schema) {
		List<String> result = new ArrayList<String>(statements == null ? new ArrayList<String>() : statements);
		if (catalog != null && (type == EnumServerType.SQLSERVER || type == EnumServerType.SYBASE)) {
			result.add("USE " + catalog);
		}
		if (schema != null) {
			if (type == EnumServerType.ORACLE) {
				result.add("ALTER SESSION SET CURRENT_SCHEMA = " + schema);
			} else if (type == EnumServerType.DB2) {
				result.add("SET SCHEMA " + schema);
			}
		}
		return result;
	}
}
