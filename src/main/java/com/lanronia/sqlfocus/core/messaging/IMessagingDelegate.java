/*
 * Receives whole envelopes; how they reach the user depends on the implementation.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * Takes the core's messages to the user.
 */
public interface IMessagingDelegate {
	void send(IEnvelope envelope);
}
