/*
 * Stand-in for the SQL parser's CREATE PROCEDURE statement.
 */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;

public interface ICreateProcedure extends ISQLFragment {
	/** The schema the name is qualified with, or null. */
	String getSchema();

	String getName();
}
