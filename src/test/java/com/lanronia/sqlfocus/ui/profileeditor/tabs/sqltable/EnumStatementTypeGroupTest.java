/*
 * Checks how statement type words map to EnumStatementTypeGroup constants and display names.
 * Matching ignores case and surrounding blanks, and WITH counts as SELECT. A word outside the
 * named groups gives OTHER, and null or empty input gives UNKNOWN.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumStatementTypeGroupTest {

	@Test
	public void statementTypesFallIntoTheirGroups() {
		assertEquals(EnumStatementTypeGroup.SELECT, EnumStatementTypeGroup.getStatementTypeGroup("SELECT"));
		assertEquals(EnumStatementTypeGroup.SELECT, EnumStatementTypeGroup.getStatementTypeGroup("with"));
		assertEquals(EnumStatementTypeGroup.UPDATE, EnumStatementTypeGroup.getStatementTypeGroup(" update "));
		assertEquals(EnumStatementTypeGroup.DELETE, EnumStatementTypeGroup.getStatementTypeGroup("DELETE"));
		assertEquals(EnumStatementTypeGroup.INSERT, EnumStatementTypeGroup.getStatementTypeGroup("Insert"));
		assertEquals(EnumStatementTypeGroup.OTHER, EnumStatementTypeGroup.getStatementTypeGroup("CALL"));
		assertEquals(EnumStatementTypeGroup.UNKNOWN, EnumStatementTypeGroup.getStatementTypeGroup(null));
		assertEquals(EnumStatementTypeGroup.UNKNOWN, EnumStatementTypeGroup.getStatementTypeGroup(""));
		// the display names are the group names, and those of INSERT, UPDATE and DELETE name their images
		assertEquals("UPDATE", EnumStatementTypeGroup.getGroupName("update"));
		// MERGE has no group of its own here, so its display name is expected to be the OTHER
		// message rather than the word itself.
		assertEquals(com.lanronia.sqlfocus.ui.Messages.StatementType_OTHER, EnumStatementTypeGroup.getGroupName("MERGE"));
	}
}
