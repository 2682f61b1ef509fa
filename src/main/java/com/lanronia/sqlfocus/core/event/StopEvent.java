/*
 * Immutable record of a stop request that pairs the sender it came from with a text reason;
 * neither value is checked here.
 */
package com.lanronia.sqlfocus.core.event;

/**
 * Asks the receiver to stop its session.
 */
public class StopEvent {
	private final IEventSender source;
	private final String reason;

	public StopEvent(IEventSender source, String reason) {
		this.source = source;
		this.reason = reason;
	}

	public IEventSender getSource() {
		return source;
	}

	public String getReason() {
		return reason;
	}
}
