/*
 * Stand-in for the licence server's edition query. It always answers with the restricted
 * developer edition, so the features that edition lacks stay closed.
 */
package com.lanronia.dboptimizer.core.license;

public class LicenseUtil {

	public static boolean isDeveloper() {
		return true;
	}
}
