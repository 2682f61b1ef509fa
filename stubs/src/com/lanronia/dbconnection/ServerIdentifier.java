/*
 * Stand-in for the connection layer's ServerIdentifier: one registered database server, with
 * its alias, unique id, type, version (learnt on connect), catalog and connection definition.
 */
package com.lanronia.dbconnection;

import java.util.UUID;

public class ServerIdentifier {
	private String alias;
	private final String uniqueIdentifier;
	private final EnumServerType serverType;
	private ServerVersion serverVersion;
	private String catalog;
	private ConnectionDef connectionDef;

	public ServerIdentifier(String alias, EnumServerType serverType, ServerVersion serverVersion) {
		this(UUID.randomUUID().toString(), alias, serverType, serverVersion, null, null);
	}

	public ServerIdentifier(String uniqueIdentifier, String alias, EnumServerType serverType, ServerVersion serverVersion,
			String catalog, ConnectionDef connectionDef) {
		this.uniqueIdentifier = uniqueIdentifier;
		this.alias = alias;
		this.serverType = serverType;
		this.serverVersion = serverVersion;
		this.catalog = catalog;
		this.connectionDef = connectionDef;
	}

	public String getAlias() {
		return alias;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	/** The version learnt on the last connect, or null before one. */
	public ServerVersion getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(ServerVersion serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getCatalog() {
		return catalog;
	}

	public ConnectionDef getConnectionDef() {
		return connectionDef;
	}

	public void setConnectionDef(ConnectionDef connectionDef) {
		this.connectionDef = connectionDef;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServerIdentifier && uniqueIdentifier.equals(((ServerIdentifier) o).uniqueIdentifier);
	}

	@Override
	public int hashCode() {
		return uniqueIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return alias;
	}
}
