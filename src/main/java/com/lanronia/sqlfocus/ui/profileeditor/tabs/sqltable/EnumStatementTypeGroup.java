/*
 * Maps a statement type value to one of six groups by comparing its trimmed, upper-cased text with
 * the names of four constants. WITH counts as a query.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.sqlfocus.ui.Messages;

/**
 * The groups the SQL tab sorts statements into by their type. The display names of INSERT,
 * UPDATE and DELETE are also the names of their shared images.
 */
public enum EnumStatementTypeGroup {
	SELECT("SELECT"), INSERT("INSERT"), UPDATE("UPDATE"), DELETE("DELETE"), OTHER(Messages.StatementType_OTHER),
	UNKNOWN(Messages.StatementType_UNKNOWN);

	private final String displayName;

	EnumStatementTypeGroup(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The group of a statement type: a query (SELECT or WITH), an INSERT, UPDATE or DELETE, any
	 * other type, or UNKNOWN when there is none. Case is ignored.
	 */
	public static EnumStatementTypeGroup getStatementTypeGroup(Object sqlType) {
		// Null, empty and blank input all become the empty string and so map to UNKNOWN. The input
		// " with " becomes WITH and so maps to SELECT.
		String type = sqlType == null ? "" : sqlType.toString().trim().toUpperCase();
		if (type.isEmpty()) {
			return UNKNOWN;
		}
		if (type.equals("WITH")) {
			return SELECT;
		}
		// Matches on the constant name, not the display name. Only four groups are tried, so a
		// type spelled OTHER or UNKNOWN falls through to OTHER, just as MERGE does.
		for (EnumStatementTypeGroup group : new EnumStatementTypeGroup[] { SELECT, INSERT, UPDATE, DELETE }) {
			if (group.name().equals(type)) {
				return group;
			}
		}
		return OTHER;
	}

	/** The display name of the statement type's group. */
	public static String getGroupName(Object sqlType) {
		return getStatementTypeGroup(sqlType).getDisplayName();
	}
}
