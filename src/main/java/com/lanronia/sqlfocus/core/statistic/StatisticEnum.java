/*
 * Enumerates every statistic the profiler can handle, grouped by comments; each provider picks and
 * describes a subset, and the WC_ and IO_ prefixes mark the chart's wait classes and the I/O
 * kinds.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * Every statistic the profiler knows. Which ones a server type reports, and how, its statistic
 * provider says.
 */
public enum StatisticEnum {
	/** No statistic. */
	EMPTY_STATISTIC,

	// the session and its time
	PROFILE_ID, SNAPSHOT_TIME, STAT_TIME, EVENT_TIME,

	// the server and its instances
	INSTANCE_ID, INST_NAME, ENGINE_COUNT, USER_ENGINE_COUNT, DB_FILES,

	// the sampled sessions
	SESSION_ID, SID, SESSION_SERIAL, USER_NAME, SCHEMA_NAME, DATABASE_NAME, APPLICATION, SESSION_TYPE, SESSION_STATE,
	BLOCKING_SESSION, BLOCKING_INSTANCE, BLOCKING_SESSION_SERIAL,

	// what they waited for
	WAIT_EVENT, MODIFIED_WAIT_EVENT, WAIT_CLASS, P1, CURRENT_OBJ, OBJECT_NAME, FILE_NAME,

	// what they ran
	SQL_ID, SQL_HASH_VALUE, CHILD_NUMBER, SQL_TEXT, SQL_TYPE, SUBJECT_SQL_TEXT, PREDICATE_SQL_TEXT, REMAINDER_SQL_TEXT,
	PROCEDURE_NAME, DS_PROCEDURE_ID, PROCEDURE_TEXT, PROCEDURE_HASH_VALUE,
	VAR_NAME, VAR_TYPE, VAR_VALUE, VAR_POSITION,

	// measures computed from the samples
	SAMPLES, ACTIVE_SESSIONS, MAX_ACTIVE_SESSIONS, DB_TIME, SESSION_COUNT, SQL_COUNT, FIRST_SEEN, LAST_SEEN,
	/**
	 * TOTAL_TIME ends in _TIME, so if a provider types it NUMBER or BIGINT it is shown as a date;
	 * FIRST_SEEN and LAST_SEEN are shown as dates because of their names.
	 */
	TOTAL_TIME, TOTAL_EVENT_INTERVAL, TOTAL_IO, EVENT_INTERVAL,

	// the I/O kinds of the objects and files tab
	IO_SEQUENTIAL_READ, IO_SCATTERED_READ, IO_DIRECT_READ, IO_WRITE, IO_OTHER,

	// the wait classes of the chart
	WC_CPU, WC_USER_IO, WC_SYSTEM_IO, WC_CONCURRENCY, WC_APPLICATION, WC_COMMIT, WC_CONFIGURATION, WC_NETWORK, WC_CLUSTER,
	/**
	 * Names read from the statistics and wait-class files go through valueOf, so they must match
	 * these spellings exactly, or IllegalArgumentException is thrown.
	 */
	WC_IO, WC_LOCK, WC_BUFFER, WC_MEMORY, WC_OTHER;

	/** Whether this is a wait class of the chart. */
	public boolean isWaitClass() {
		// Depends on the constant's name: a new wait class must start with WC_ to be recognised,
		// and no other constant may start that way.
		return name().startsWith("WC_");
	}

	/** Whether this is an I/O kind of the objects and files tab. */
	public boolean isIOKind() {
		// The same prefix rule with IO_: IO_WRITE is an I/O kind, but TOTAL_IO is not, since only
		// the prefix counts.
		return name().startsWith("IO_");
	}
}
