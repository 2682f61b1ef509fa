/*
 * Declares the read-only facts recorded for a session: the profiled datasource's id, alias, server
 * type, version, mode and connection options; the repository that stores it; and its server-clock
 * start and end times and its history length.
 */
package com.lanronia.sqlfocus.core.session;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.repository.IRepository;

import java.util.Collection;

/**
 * What is known of a session: which datasource it profiled, when, and where it is stored.
 */
public interface ISessionMetadata {

	/**
	 * The key under which the repository stores the session and all its data.
	 */
	String getProfileId();

	/** The name; the profile id until the session is renamed. */
	String getName();

	/** The profiled datasource, or null when it is not registered here. */
	IETDatasource getDatasource();

	String getDatasourceId();

	String getDatasourceAlias();

	EnumServerType getServerType();

	ServerVersion getServerVersion();

	ServerMode getServerMode();

	/** The connection options of the profiled datasource, or null. */
	Collection<ServerOption> getServerOptions();

	IRepository getRepository();

	/** When sampling started, on the server's clock. */
	long getStartTime();

	/** When sampling ended, on the server's clock; 0 while running. */
	long getEndTime();

	/** How much history the session keeps, in ms. */
	long getProfileInterval();
}
