/*
 * Stand-in for the optimizer's connection pool provider.
 */
package com.lanronia.dboptimizer.core.connection;

import com.lanronia.common.datasource.core.support.IETDatasource;

public interface IConnectionPoolProvider {
	IETDatasource getDatasource();

	IConnectionPool getConnectionPool();
}
