/*
 * Names each kind of data table, one constant per kind, holding no other data.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

public enum DataTableType {
	MAIN, SQL, EXEC_STAT, WAITS, TEXT, PROPERTY, SESSIONS, DETAILS_GRID, DETAILS_GROUPS, DOCUMENTATION, OBJECTS_IO, PROCEDURES, PROCEDURE_TEXT, BIND_VAR, BLOCKERS, BLOCKED_SESSIONS	
}
