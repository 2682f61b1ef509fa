/*
 * Declares the callback told of each session state change, on the thread that made the change.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * Hears of session state changes, on any thread.
 */
public interface SessionStateListener {
	void sessionStateChanged(SessionStateEvent event);
}
