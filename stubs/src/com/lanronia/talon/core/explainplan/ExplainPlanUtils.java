/*
 * Stand-in for the tools platform's explain plan rules.
 */
package com.lanronia.talon.core.explainplan;

import com.lanronia.dbconnection.EnumServerType;

public class ExplainPlanUtils {

	/** Queries and data changes have plans. */
	public static boolean isAppliable(String sqlStatementType) {
		if (sqlStatementType == null) {
			return false;
		}
		switch (sqlStatementType.trim().toUpperCase()) {
		case "SELECT":
		case "INSERT":
		case "UPDATE":
		case "DELETE":
		case "MERGE":
			return true;
		default:
			return false;
		}
	}

	public static boolean isSupported(EnumServerType serverType) {
		return serverType == EnumServerType.ORACLE || serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.SYBASE
				|| serverType == EnumServerType.DB2;
	}
}
