package com.lanronia.sqlfocus.core.datacollection;

import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Map;

/**
 * Samples a SYBASE server through its sysprocesses and monitoring tables. Statements are keyed by
 * a hash of their text.
 */
public class SybaseCollector extends Collector {

	public SybaseCollector(ServerMode mode) {
		super(mode);
	}

	protected String timeSql() {
		return "SELECT CURRENT_TIMESTAMP";
	}

	protected String sampleSql() {
		return "SELECT 1 AS INSTANCE_ID, p.spid AS SID, CASE WHEN p.blocked <> 0 THEN 1 END AS BLOCKING_INSTANCE, CAST(p.spid AS VARCHAR(16)) AS SESSION_ID, p.suid_name AS USER_NAME, p.program_name AS APPLICATION, "
				+ "CASE p.system_process WHEN 0 THEN 'USER' ELSE 'BACKGROUND' END AS SESSION_TYPE, "
				+ "CASE WHEN p.wait_event_id = 0 THEN 'ON CPU' ELSE 'WAITING' END AS SESSION_STATE, w.Description AS WAIT_EVENT, "
				+ "w.WaitClass AS WAIT_CLASS, p.object_id AS CURRENT_OBJ, o.name AS OBJECT_NAME, "
				+ "CAST(NULLIF(p.blocked, 0) AS VARCHAR(16)) AS BLOCKING_SESSION, d.name AS DATABASE_NAME, t.SQLText AS SQL_TEXT, "
				+ "p.cmd AS SQL_TYPE, p.proc_id AS DS_PROCEDURE_ID, p.proc_name AS PROCEDURE_NAME FROM master..sysprocesses p "
				+ "LEFT JOIN master..monWaitEventInfo w ON w.WaitEventID = p.wait_event_id LEFT JOIN master..sysdatabases d ON d.dbid = p.dbid "
				+ "LEFT JOIN master..sysobjects o ON o.id = p.object_id LEFT JOIN master..monProcessSQLText t ON t.SPID = p.spid";
	}

	@Override
	protected void complete(Map<StatisticEnum, Object> row) {
		Object text = row.get(StatisticEnum.SQL_TEXT);
		row.put(StatisticEnum.SQL_HASH_VALUE, text == null ? null : StatementParts.hash(text.toString()));
		super.complete(row);
	}

	protected String statementSql() {
		return null;
	}

	protected String procedureSql() {
		return "SELECT o.name AS PROCEDURE_NAME, c.text AS PROCEDURE_TEXT FROM master..syscomments c "
				+ "JOIN master..sysobjects o ON o.id = c.id WHERE c.id = ? ORDER BY c.colid";
	}

	protected String instanceSql() {
		return "SELECT 1 AS INSTANCE_ID, 'ASE' AS INST_NAME, COUNT(*) AS ENGINE_COUNT FROM master..sysengines";
	}
}
