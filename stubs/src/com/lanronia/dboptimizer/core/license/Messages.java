/*
 * Stand-in for the licence server's messages.
 */
package com.lanronia.dboptimizer.core.license;

public class Messages {
	public static String TrialLicenseManager_3 = "Command-line profiling is not available in the trial version.";
}
