package com.lanronia.sqlfocus.core.datacollection;

import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Map;

/**
 * Samples a DB2 server through its SYSIBMADM administrative views. Statements are keyed by a
 * hash of their text.
 */
public class DB2Collector extends Collector {

	public DB2Collector(ServerMode mode) {
		super(mode);
	}

	protected String timeSql() {
		return "SELECT CURRENT_TIMESTAMP FROM SYSIBM.SYSDUMMY1";
	}

	protected String sampleSql() {
		return "SELECT 1 AS INSTANCE_ID, a.AGENT_ID AS SID, CASE WHEN l.AGENT_ID_HOLDING_LK IS NOT NULL THEN 1 END AS BLOCKING_INSTANCE, CAST(a.AGENT_ID AS VARCHAR(16)) AS SESSION_ID, a.AUTHID AS USER_NAME, a.APPL_NAME AS APPLICATION, "
				+ "CASE a.IS_SYSTEM_APPL WHEN 'N' THEN 'USER' ELSE 'BACKGROUND' END AS SESSION_TYPE, "
				+ "CASE a.APPL_STATUS WHEN 'UOWEXEC' THEN 'ON CPU' ELSE 'WAITING' END AS SESSION_STATE, "
				+ "CASE a.APPL_STATUS WHEN 'UOWEXEC' THEN 'CPU' WHEN 'LOCKWAIT' THEN 'LOCK WAIT' ELSE 'IO WAIT' END AS WAIT_EVENT, "
				+ "CASE a.APPL_STATUS WHEN 'UOWEXEC' THEN 'CPU' WHEN 'LOCKWAIT' THEN 'LOCK' ELSE 'USER I/O' END AS WAIT_CLASS, "
				+ "a.TABLE_ID AS CURRENT_OBJ, t.TABNAME AS OBJECT_NAME, CAST(l.AGENT_ID_HOLDING_LK AS VARCHAR(16)) AS BLOCKING_SESSION, "
				+ "a.DB_NAME AS DATABASE_NAME, a.SCHEMA_NAME AS SCHEMA_NAME, a.STMT_TEXT AS SQL_TEXT, a.ROUTINE_ID AS DS_PROCEDURE_ID, "
				+ "a.ROUTINE_NAME AS PROCEDURE_NAME FROM SYSIBMADM.APPLICATIONS a LEFT JOIN SYSIBMADM.LOCKWAITS l ON l.AGENT_ID = a.AGENT_ID "
				+ "LEFT JOIN SYSIBMADM.TABLES t ON t.TABLEID = a.TABLE_ID";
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
		return "SELECT ROUTINENAME AS PROCEDURE_NAME, TEXT AS PROCEDURE_TEXT FROM SYSIBMADM.ROUTINES WHERE ROUTINEID = ?";
	}

	protected String instanceSql() {
		return "SELECT 1 AS INSTANCE_ID, 'DB2' AS INST_NAME, CPU_ONLINE AS ENGINE_COUNT FROM SYSIBMADM.ENV_SYS_INFO";
	}
}
