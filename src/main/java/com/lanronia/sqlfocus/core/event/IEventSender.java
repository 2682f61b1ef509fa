/*
 * Declares a single entry point through which stop events are delivered.
 */
package com.lanronia.sqlfocus.core.event;

/**
 * Accepts events, such as a request to stop.
 */
public interface IEventSender {
	void send(StopEvent event);
}
