/*
 * Stand-in for the SQL parser's token kinds.
 */
package com.idera.sql.model.infrastructure;

public enum EnumSQLTypes {
	SCHEMA, TABLE, COLUMN
}
