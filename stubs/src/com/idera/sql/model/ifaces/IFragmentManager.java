/*
 * Stand-in for the SQL parser's fragment manager: splits a script into statements.
 */
package com.idera.sql.model.ifaces;

import java.util.List;

public interface IFragmentManager {
	void parse(String sql);

	List<IStatementContainer> getStatements();
}
