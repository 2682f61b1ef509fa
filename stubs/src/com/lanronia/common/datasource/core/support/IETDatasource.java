/*
 * Stand-in for the datasource platform's IETDatasource: a registered datasource.
 */
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

public interface IETDatasource {

	String getUniqueIdentifier();

	String getAlias();

	/** The ServerIdentifier behind the datasource. */
	Object getData();

	EnumServerType getServerType();

	/** The version as display text. */
	String getServerVersion();

	/** The version learnt on connect, or null before one. */
	ServerVersion getServerVersionNumber();

	String getCatalog();
}
