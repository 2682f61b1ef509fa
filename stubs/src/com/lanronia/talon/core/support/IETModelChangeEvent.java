/*
 * Stand-in for the tools platform's IETModelChangeEvent.
 */
package com.lanronia.talon.core.support;

public interface IETModelChangeEvent {
	int getEventType();
}
