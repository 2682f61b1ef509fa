/*
 * Stand-in database servers: a workload, so that a stand-in has sessions to profile. One session
 * holds a row lock and another waits for it; one runs a CPU-bound query and one a query that
 * reads tables and one calls a routine, over and over, until closed.
 */
package com.lanronia.standin.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Workload implements AutoCloseable {
	/** The statement that burns CPU. */
	public static final String CPU = "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 20000000) WHERE MOD(X * 7, 13) = 3";
	/** The statement that reads tables. */
	public static final String IO = "SELECT COUNT(*) FROM ORDERS A, ORDERS B WHERE A.CUSTOMER_ID = B.CUSTOMER_ID AND A.ID < 3000";
	/** The statement that calls a routine. */
	public static final String BATCH = "CALL NIGHTLY_BATCH()";
	/** The statement that waits for the lock. */
	public static final String BLOCKED = "UPDATE ORDERS SET STATUS = ? WHERE ID = ?";

	private final String url;
	private final Properties info = new Properties();
	private final List<Connection> connections = new ArrayList<Connection>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private volatile boolean running = true;

	/** Starts the workload on the stand-in at the URL. */
	public Workload(String url, String user, String password) throws SQLException {
		this.url = url;
		info.setProperty("user", user);
		info.setProperty("password", password);
		info.setProperty(StandInDriver.PROGRAM, "workload");
		Connection holder = connect();
		holder.setAutoCommit(false);
		try (Statement statement = holder.createStatement()) {
			statement.executeUpdate("UPDATE ORDERS SET STATUS = 'HELD' WHERE ID = 1");
		}
		start("blocked", connection -> {
			// it waits for the lock for as long as the workload runs, not for H2's usual second
			execute(connection, "SET LOCK_TIMEOUT " + Integer.MAX_VALUE);
			try (PreparedStatement update = connection.prepareStatement(BLOCKED)) {
				update.setString(1, "PAID");
				update.setInt(2, 1);
				update.executeUpdate();
			}
		});
		start("cpu", connection -> execute(connection, CPU));
		start("io", connection -> execute(connection, IO));
		start("batch", connection -> execute(connection, BATCH));
	}

	private static void execute(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	private synchronized Connection connect() throws SQLException {
		Connection connection = DriverManager.getConnection(url, info);
		connections.add(connection);
		return connection;
	}

	private interface Work {
		void run(Connection connection) throws SQLException;
	}

	private void start(String name, Work work) throws SQLException {
		Connection connection = connect();
		Thread thread = new Thread(() -> {
			while (running) {
				try {
					work.run(connection);
					Thread.sleep(100);
				} catch (SQLException | InterruptedException e) {
					return;
				}
			}
		}, "Workload " + name);
		thread.setDaemon(true);
		thread.start();
		threads.add(thread);
	}

	/** Ends the workload: the lock is released and every session closed. */
	public void close() {
		running = false;
		for (Connection connection : connections) {
			try {
				if (!connection.getAutoCommit()) {
					connection.rollback();
				}
				connection.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
	}
}
