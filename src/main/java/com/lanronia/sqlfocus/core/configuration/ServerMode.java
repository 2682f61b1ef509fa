package com.lanronia.sqlfocus.core.configuration;

/**
 * How a server is profiled: a single instance, or every instance of a cluster.
 */
public enum ServerMode {
	NORMAL, CLUSTER
}
