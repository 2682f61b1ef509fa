/*
 * Stand-in for the tools platform's ETDatasource: a datasource wrapping its ServerIdentifier.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;

public class ETDatasource implements IETDatasource {
	private final ServerIdentifier server;

	public ETDatasource(ServerIdentifier server) {
		this.server = server;
	}

	public String getUniqueIdentifier() {
		return server.getUniqueIdentifier();
	}

	public String getAlias() {
		return server.getAlias();
	}

	public Object getData() {
		return server;
	}

	public EnumServerType getServerType() {
		return server.getServerType();
	}

	public String getServerVersion() {
		ServerVersion version = server.getServerVersion();
		return version == null ? "" : version.toString();
	}

	public ServerVersion getServerVersionNumber() {
		return server.getServerVersion();
	}

	public String getCatalog() {
		return server.getCatalog();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ETDatasource && server.equals(((ETDatasource) o).server);
	}

	@Override
	public int hashCode() {
		return server.hashCode();
	}

	@Override
	public String toString() {
		return getAlias();
	}
}
