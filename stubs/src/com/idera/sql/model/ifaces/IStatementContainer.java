/*
 * Stand-in for the SQL parser's statement container.
 */
package com.idera.sql.model.ifaces;

public interface IStatementContainer {
	ISQLFragment getStatement();
}
