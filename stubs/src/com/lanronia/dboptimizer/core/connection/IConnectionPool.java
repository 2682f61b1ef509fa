/*
 * Stand-in for the optimizer's connection pool.
 */
package com.lanronia.dboptimizer.core.connection;

import com.lanronia.dbconnection.ServerIdentifier;

import java.sql.Connection;

public interface IConnectionPool {

	/** A connection, or null when none can be had. */
	Connection checkoutConnection();

	void checkinConnection(Connection connection);

	ServerIdentifier getServerIdentifier();

	void closeAllConnections();
}
