/*
 * Stand-in for the SQL parser's token creation: a token is its text.
 */
package com.idera.sql.facilities.editor;

import com.idera.sql.model.infrastructure.EnumSQLTypes;

public class TokenCreator {
	public static String createToken(String text, EnumSQLTypes type) {
		return text;
	}
}
