/*
 * Declares a single entry point that profiles a datasource when the profiler is started from the
 * command line.
 */
package com.lanronia.sqlfocus.core.util;

/**
 * Profiles a datasource from the command line.
 */
public interface IProfileManager {
	void profileFromCommandLine();
}
