/*
 * Stand-in for the tools platform's datasource content provider: connects one datasource over
 * JDBC, learns its server version on connect, and tells its listeners of connects (0) and
 * disconnects (1).
 */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.support.IETModelChangeListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ETContentProvider implements IETDBContentProvider {

	static {
		try {
			// the stand-in server's driver registers itself with DriverManager
			Class.forName("com.lanronia.standin.server.StandInDriver");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final IETDatasource datasource;
	private final List<IETModelChangeListener> listeners = new CopyOnWriteArrayList<IETModelChangeListener>();
	private volatile boolean connected;
	private volatile boolean connecting;
	private volatile SQLException lastError;
	private Connection connection;

	public ETContentProvider(IETDatasource datasource) {
		this.datasource = datasource;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public String getUniqueIdentifier() {
		return datasource.getUniqueIdentifier();
	}

	public IETDatasource getDatasource() {
		return datasource;
	}

	/** Why the last connect failed, or null. */
	public SQLException getLastError() {
		return lastError;
	}

	public void addModelChangeListener(IETModelChangeListener listener) {
		listeners.add(listener);
	}

	public void removeModelChangeListener(IETModelChangeListener listener) {
		listeners.remove(listener);
	}

	private void fire(int type) {
		ETDBContentProviderEvent event = new ETDBContentProviderEvent(this, type);
		for (IETModelChangeListener listener : listeners) {
			listener.onModelChanged(event);
		}
	}

	public void connect() {
		synchronized (this) {
			if (connected) {
				return;
			}
			connecting = true;
			try {
				connection = openConnection();
				ServerIdentifier server = (ServerIdentifier) datasource.getData();
				server.setServerVersion(new ServerVersion(connection.getMetaData().getDatabaseProductVersion()));
				lastError = null;
				connected = true;
			} catch (SQLException e) {
				lastError = e;
			} finally {
				connecting = false;
			}
		}
		if (connected) {
			fire(ETDBContentProviderEvent.CONNECTED);
		}
	}

	public void disconnect() {
		synchronized (this) {
			if (!connected) {
				return;
			}
			connected = false;
			try {
				connection.close();
			} catch (SQLException e) {
				// the connection is gone either way
			}
			connection = null;
		}
		fire(ETDBContentProviderEvent.DISCONNECTED);
	}

	public Connection openConnection() throws SQLException {
		ConnectionDef def = ((ServerIdentifier) datasource.getData()).getConnectionDef();
		return DriverManager.getConnection(def.getUrl(), def.getUser(), def.getPassword());
	}
}
