/*
 * Signals that a session could not be created, started or restored, with a message and optionally
 * the underlying cause.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * A session that can't be created, stored or restored.
 */
public class SessionException extends Exception {
	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}

	public SessionException(String message, Throwable cause) {
		super(message, cause);
	}
}
