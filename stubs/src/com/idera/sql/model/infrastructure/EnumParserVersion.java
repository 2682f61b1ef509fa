/*
 * Stand-in for the SQL parser's dialects.
 */
package com.idera.sql.model.infrastructure;

public enum EnumParserVersion {
	ORACLE, TRANSACT_SQL, DB2, ANSI
}
