/*
 * Stand-in for the SQL formatter's options.
 */
package com.idera.sql.facilities.format;

public class SQLFormatOptions {
	private final String indent;
	private final boolean upperCaseKeywords;

	public SQLFormatOptions(String indent, boolean upperCaseKeywords) {
		this.indent = indent;
		this.upperCaseKeywords = upperCaseKeywords;
	}

	public static SQLFormatOptions getDefaultSettings() {
		return new SQLFormatOptions("  ", true);
	}

	public String getIndent() {
		return indent;
	}

	public boolean isUpperCaseKeywords() {
		return upperCaseKeywords;
	}
}
