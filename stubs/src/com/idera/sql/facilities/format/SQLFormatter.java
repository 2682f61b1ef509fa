/*
 * Stand-in for the SQL formatter.
 */
package com.idera.sql.facilities.format;

import java.io.IOException;

public interface SQLFormatter {

	/** The result of a format. */
	interface FormatResult {
		/** The formatted text, a String. */
		Object getFormattedObject();
	}

	FormatResult format(String sql) throws IOException;
}
