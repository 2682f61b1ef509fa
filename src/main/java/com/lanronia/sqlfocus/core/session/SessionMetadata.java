/*
 * Holds what is known of one session. The profile id, server type, server mode and repository are
 * fixed at construction; the name, datasource binding and timings can change later.
 * JdbcRepository.storeSession writes these fields to a row, and getSessionMetadata rebuilds them
 * from it. Start and end times are volatile, because the collector thread updates the end time
 * while other threads read it.
 */
package com.lanronia.sqlfocus.core.session;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.Collection;

/**
 * What is known of a session.
 */
public class SessionMetadata implements ISessionMetadata {
	private final String profileId;
	private final EnumServerType serverType;
	private final ServerMode serverMode;
	private final IRepository repository;
	private String name;
	private String datasourceId;
	private String datasourceAlias;
	private ServerVersion serverVersion;
	private Collection<ServerOption> serverOptions;
	/**
	 * Start and end times are server-clock milliseconds.
	 */
	private volatile long startTime;
	private volatile long endTime;
	private long profileInterval;
	/**
	 * Starts at 0 until set, and is set when sampling starts or the session is read back from the
	 * repository.
	 */
	private long timeDifference;

	public SessionMetadata(String profileId, String datasourceId, String datasourceAlias, EnumServerType serverType,
			ServerVersion serverVersion, ServerMode serverMode, Collection<ServerOption> serverOptions, IRepository repository) {
		this.profileId = profileId;
		// The name defaults to the profile id until setName changes it.
		this.name = profileId;
		this.datasourceId = datasourceId;
		this.datasourceAlias = datasourceAlias;
		this.serverType = serverType;
		this.serverVersion = serverVersion;
		this.serverMode = serverMode;
		this.serverOptions = serverOptions;
		this.repository = repository;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The profiled datasource when it is registered here, else null. */
	public IETDatasource getDatasource() {
		// The lookup is by the stored id at each call, so the result changes if that datasource is
		// registered or removed later.
		return ETConfigurationManager.getDatasourcebyID(datasourceId);
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public String getDatasourceAlias() {
		return datasourceAlias;
	}

	/** Binds the session to another registered datasource. */
	public void setDatasource(IETDatasource datasource) {
		// The id and alias are always replaced. The version is replaced only when the new
		// datasource reports one that is neither null nor UNKNOWN, so a known version is not lost.
		datasourceId = datasource.getUniqueIdentifier();
		datasourceAlias = datasource.getAlias();
		if (datasource.getServerVersionNumber() != null && !datasource.getServerVersionNumber().equals(ServerVersion.UNKNOWN)) {
			serverVersion = datasource.getServerVersionNumber();
		}
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	public ServerVersion getServerVersion() {
		return serverVersion;
	}

	public ServerMode getServerMode() {
		return serverMode;
	}

	public Collection<ServerOption> getServerOptions() {
		return serverOptions;
	}

	public IRepository getRepository() {
		return repository;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getProfileInterval() {
		return profileInterval;
	}

	public void setProfileInterval(long profileInterval) {
		this.profileInterval = profileInterval;
	}

	/** This machine's clock minus the server's when the session started, in ms. */
	public long getTimeDifference() {
		return timeDifference;
	}

	public void setTimeDifference(long timeDifference) {
		this.timeDifference = timeDifference;
	}
}
