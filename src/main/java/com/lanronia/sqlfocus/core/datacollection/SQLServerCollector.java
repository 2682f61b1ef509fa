package com.lanronia.sqlfocus.core.datacollection;

import com.lanronia.sqlfocus.core.configuration.ServerMode;

/**
 * Samples a SQLSERVER server through its dynamic management views.
 */
public class SQLServerCollector extends Collector {

	public SQLServerCollector(ServerMode mode) {
		super(mode);
	}

	protected String timeSql() {
		return "SELECT CURRENT_TIMESTAMP";
	}

	protected String sampleSql() {
		return "SELECT 1 AS INSTANCE_ID, r.session_id AS SID, CASE WHEN r.blocking_session_id <> 0 THEN 1 END AS BLOCKING_INSTANCE, CAST(r.session_id AS VARCHAR(16)) AS SESSION_ID, s.login_name AS USER_NAME, "
				+ "s.program_name AS APPLICATION, CASE s.is_user_process WHEN 1 THEN 'USER' ELSE 'BACKGROUND' END AS SESSION_TYPE, "
				+ "CASE WHEN r.wait_type IS NULL THEN 'ON CPU' ELSE 'WAITING' END AS SESSION_STATE, "
				+ "COALESCE(r.wait_type, 'CPU') AS WAIT_EVENT, CASE WHEN r.wait_type IS NULL THEN 'CPU' "
				+ "WHEN r.wait_type LIKE 'LCK%' THEN 'LOCK' WHEN r.wait_type LIKE 'PAGEIOLATCH%' OR r.wait_type = 'WRITELOG' THEN 'USER I/O' "
				+ "WHEN r.wait_type LIKE 'PAGELATCH%' THEN 'BUFFER' WHEN r.wait_type LIKE 'RESOURCE_SEMAPHORE%' THEN 'MEMORY' "
				+ "WHEN r.wait_type LIKE 'ASYNC_NETWORK%' THEN 'NETWORK' ELSE 'OTHER' END AS WAIT_CLASS, "
				+ "r.object_id AS CURRENT_OBJ, o.name AS OBJECT_NAME, CAST(NULLIF(r.blocking_session_id, 0) AS VARCHAR(16)) AS BLOCKING_SESSION, "
				+ "d.name AS DATABASE_NAME, r.sql_handle AS SQL_ID, r.plan_number AS CHILD_NUMBER, r.command AS SQL_TYPE, "
				+ "r.procedure_id AS DS_PROCEDURE_ID, r.procedure_name AS PROCEDURE_NAME, t.text AS SQL_TEXT "
				+ "FROM sys.dm_exec_requests r JOIN sys.dm_exec_sessions s ON s.session_id = r.session_id "
				+ "CROSS APPLY sys.dm_exec_sql_text(r.sql_handle) t "
				+ "LEFT JOIN sys.databases d ON d.database_id = r.database_id LEFT JOIN sys.objects o ON o.object_id = r.object_id";
	}

	protected String statementSql() {
		return null;
	}

	protected String procedureSql() {
		return "SELECT o.name AS PROCEDURE_NAME, m.definition AS PROCEDURE_TEXT FROM sys.sql_modules m "
				+ "JOIN sys.objects o ON o.object_id = m.object_id WHERE m.object_id = ?";
	}

	protected String instanceSql() {
		return "SELECT 1 AS INSTANCE_ID, 'MSSQLSERVER' AS INST_NAME, cpu_count AS ENGINE_COUNT FROM sys.dm_os_sys_info";
	}
}
