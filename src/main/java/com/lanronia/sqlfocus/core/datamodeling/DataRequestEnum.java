package com.lanronia.sqlfocus.core.datamodeling;

/**
 * What a data request asks for.
 */
public enum DataRequestEnum {
	/** Nothing. */
	NONE,
	/** Average active sessions per wait class, a row per 5-second bucket. */
	CHART,
	/** The CPU or engine count, and the user's override. */
	ENGINE_COUNT,
	/** The instances. */
	INSTANCE_ID,
	/** The text and child number of statements by id. */
	SQL_TEXT_UTIL,
	/** The bind values of a statement. */
	BIND_VAR,
	/** The bind values of a procedure's statements. */
	PROCEDURE_BIND_VAR,
	/** The sessions that a session blocked. */
	BLOCKED_SESSIONS,
	/** The users, schemas or databases that ran something. */
	USER_NAMES, SCHEMA_NAMES, DATABASE_NAMES, USER_DATABASE_NAMES,
	/** The text of a procedure. */
	PROCEDURE_TEXT,
	/** The statements that ran, a row per statement. */
	SQL,
	/** The text of the selected statement. */
	SQL_TEXT,
	/** Activity by wait event, grouped under its wait class. */
	WAIT_EVENTS,
	/** Activity by wait class. */
	WAIT_CLASSES,
	/** Activity by session. */
	SESSIONS,
	/** The sessions that blocked others. */
	BLOCKERS,
	/** I/O by object. */
	OBJECTS,
	/** I/O by file. */
	FILES,
	/** Activity by procedure. */
	PROCEDURES,
	/** Totals of the session. */
	STATISTICS,
	/** The samples themselves, one row each. */
	SAMPLES,
	/** Activity by user, program and database. */
	DETAILS_GROUPS
}
