/*
 * Stand-in for the SQL parser's string utilities.
 */
package com.idera.sql.utils;

public class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
