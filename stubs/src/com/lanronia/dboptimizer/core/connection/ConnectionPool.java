/*
 * Stand-in for the optimizer's connection pool: JDBC connections to a registered datasource with
 * its credentials, reused once checked in.
 */
package com.lanronia.dboptimizer.core.connection;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class ConnectionPool implements IConnectionPool {
	private final IETDBContentProvider provider;
	private final Deque<Connection> idle = new ArrayDeque<Connection>();
	private final List<Connection> all = new ArrayList<Connection>();

	/** @throws Exception when the datasource is unknown */
	public ConnectionPool(String datasourceId) throws Exception {
		provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		if (provider == null) {
			throw new IllegalArgumentException("Unknown datasource " + datasourceId);
		}
	}

	public synchronized Connection checkoutConnection() {
		Connection connection = idle.poll();
		try {
			while (connection != null && connection.isClosed()) {
				all.remove(connection);
				connection = idle.poll();
			}
			if (connection == null) {
				connection = provider.openConnection();
				all.add(connection);
			}
			return connection;
		} catch (SQLException e) {
			return null;
		}
	}

	public synchronized void checkinConnection(Connection connection) {
		if (connection != null && all.contains(connection)) {
			idle.push(connection);
		}
	}

	public ServerIdentifier getServerIdentifier() {
		return (ServerIdentifier) provider.getDatasource().getData();
	}

	public synchronized void closeAllConnections() {
		for (Connection connection : all) {
			try {
				connection.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
		all.clear();
		idle.clear();
	}
}
