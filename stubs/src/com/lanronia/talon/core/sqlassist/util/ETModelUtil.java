/*
 * Stand-in for the tools platform's model utilities: identifiers without their quotes.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

public class ETModelUtil {

	public static ETModelUtil getInstance(EnumServerType type, ServerVersion version) {
		return new ETModelUtil();
	}

	/** "hr", [hr] and `hr` give hr. */
	public String stripDelimiters(String identifier) {
		if (identifier == null || identifier.length() < 2) {
			return identifier;
		}
		char first = identifier.charAt(0);
		char last = identifier.charAt(identifier.length() - 1);
		if ((first == '"' && last == '"') || (first == '[' && last == ']') || (first == '`' && last == '`')) {
			return identifier.substring(1, identifier.length() - 1);
		}
		return identifier;
	}
}
