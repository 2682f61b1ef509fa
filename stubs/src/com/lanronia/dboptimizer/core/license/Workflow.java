/*
 * Stand-in for the licence server's workflows.
 */
package com.lanronia.dboptimizer.core.license;

public enum Workflow {
	PROFILE
}
