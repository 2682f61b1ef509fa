/*
 * Stand-in for the tools platform's ETDBContentProviderEvent: a change of a datasource's
 * connection. 0 connected, 1 disconnected, 3 connection lost.
 */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.talon.core.support.IETModelChangeEvent;

public class ETDBContentProviderEvent implements IETModelChangeEvent {
	public static final int CONNECTED = 0;
	public static final int DISCONNECTED = 1;

	private final int type;
	private final Object source;

	public ETDBContentProviderEvent(Object source, int type) {
		this.source = source;
		this.type = type;
	}

	public int getEventType() {
		return type;
	}

	public Object getSource() {
		return source;
	}
}
