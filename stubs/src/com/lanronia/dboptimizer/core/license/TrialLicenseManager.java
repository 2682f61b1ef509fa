/*
 * Stand-in for the licence server's trial queries. It always answers with a trial that has no
 * uses left.
 */
package com.lanronia.dboptimizer.core.license;

public class TrialLicenseManager {

	public static boolean isTrial() {
		return true;
	}

	public static boolean canUse(Workflow workflow) {
		return false;
	}

	public static void use(Workflow workflow) {
	}
}
