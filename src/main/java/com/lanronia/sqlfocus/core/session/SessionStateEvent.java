/*
 * Carries one state change of a session: the session, the state it left, the state it entered, and
 * the optional cause of a failure.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * A session changed its state.
 */
public class SessionStateEvent {
	private final ISession source;
	private final SessionState previousState;
	private final SessionState currentState;
	private final Throwable throwable;

	/**
	 * Builds an event with no cause, for changes that are not failures.
	 */
	public SessionStateEvent(ISession source, SessionState previousState, SessionState currentState) {
		this(source, previousState, currentState, null);
	}

	public SessionStateEvent(ISession source, SessionState previousState, SessionState currentState, Throwable throwable) {
		this.source = source;
		this.previousState = previousState;
		this.currentState = currentState;
		this.throwable = throwable;
	}

	public ISession getSource() {
		return source;
	}

	public SessionState getPreviousState() {
		return previousState;
	}

	public SessionState getCurrentState() {
		return currentState;
	}

	/** Why the session failed, or null. */
	public Throwable getThrowable() {
		return throwable;
	}
}
