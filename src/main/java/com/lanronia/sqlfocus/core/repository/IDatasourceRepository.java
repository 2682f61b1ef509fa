/*
 * Adds to a repository the operations that apply when it lives in a registered datasource: a
 * validity check, removing one or all stored sessions, and pruning samples and texts that no
 * session owns.
 */
package com.lanronia.sqlfocus.core.repository;

import com.lanronia.sqlfocus.core.session.ISessionMetadata;

/**
 * A repository kept in a registered datasource.
 */
public interface IDatasourceRepository extends IRepository {

	/** Whether the datasource can hold a repository. */
	boolean isValid();

	void removeSession(ISessionMetadata metadata);

	void removeAllSessions();

	/** Removes the samples and texts that no stored session owns. */
	void cleanRepository();
}
