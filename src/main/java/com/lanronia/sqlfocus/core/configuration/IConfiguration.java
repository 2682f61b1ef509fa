package com.lanronia.sqlfocus.core.configuration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

/**
 * Configuration that applies to a server type from a minimum version on.
 */
public interface IConfiguration {

	EnumServerType getServerType();

	/** The lowest server version the configuration applies to. */
	ServerVersion getMinimumVersion();
}
