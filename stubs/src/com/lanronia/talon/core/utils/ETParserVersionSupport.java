/*
 * Stand-in for the tools platform's parser dialect choice per server.
 */
package com.lanronia.talon.core.utils;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

public class ETParserVersionSupport {

	public static EnumParserVersion getParserVersion(ServerIdentifier server) {
		return getParserVersion(server.getServerType());
	}

	public static EnumParserVersion getParserVersionByDatasource(IETDatasource datasource) {
		return getParserVersion(datasource.getServerType());
	}

	private static EnumParserVersion getParserVersion(EnumServerType type) {
		if (type == EnumServerType.ORACLE) {
			return EnumParserVersion.ORACLE;
		}
		if (type == EnumServerType.SQLSERVER || type == EnumServerType.SYBASE) {
			return EnumParserVersion.TRANSACT_SQL;
		}
		return type == EnumServerType.DB2 ? EnumParserVersion.DB2 : EnumParserVersion.ANSI;
	}
}
