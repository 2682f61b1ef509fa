/*
 * Lists the states a session passes through.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * The life of a session: READY, then RUNNING, then COMPLETED or FAILED.
 */
public enum SessionState {
	READY, RUNNING, COMPLETED, FAILED
}
