/*
 * Declares the store of profiling sessions: it reports the server type it runs on and lists the
 * metadata of every session it holds.
 */
package com.lanronia.sqlfocus.core.repository;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;

import java.util.List;

/**
 * Where sessions' samples are stored.
 */
public interface IRepository {

	/** JDBC for an embedded or file repository, else the repository datasource's type. */
	EnumServerType getServerType();

	List<ISessionMetadata> getSessionMetadata();
}
