/*
 * Stand-in for the datasource platform's ETDatasourceUtils.
 */
package com.lanronia.common.datasource.explorer.support;

public class ETDatasourceUtils {

	/** The longest alias a datasource may have. */
	public static final int MAX_ALIAS_LENGTH = 128;

	public static boolean isDatasourceNameTooLong(String alias) {
		return alias != null && alias.length() > MAX_ALIAS_LENGTH;
	}
}
