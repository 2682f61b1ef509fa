/*
 * Stand-in for the datasource platform's ETServerManagerHolder: finds a server by alias.
 */
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.ETConfigurationManager;

public class ETServerManagerHolder {
	private static final ETServerManagerHolder INSTANCE = new ETServerManagerHolder();

	public static ETServerManagerHolder getInstance() {
		return INSTANCE;
	}

	public ETServerManagerHolder getServerManager() {
		return this;
	}

	/** The server registered under the alias, or null. */
	public ServerIdentifier getServer(String alias) {
		for (IETDatasource datasource : ETConfigurationManager.getDatasources()) {
			if (datasource.getAlias().equals(alias)) {
				return (ServerIdentifier) datasource.getData();
			}
		}
		return null;
	}
}
