/*
 * Stand-in for the connection layer's QuoteName: quotes an identifier the way a server type does.
 */
package com.lanronia.dbconnection;

public class QuoteName {
	private final String open;
	private final String close;

	QuoteName(String open, String close) {
		this.open = open;
		this.close = close;
	}

	/** The quoted name, or null for null. */
	public String quote(String name) {
		if (name == null) {
			return null;
		}
		return open + name.replace(close, close + close) + close;
	}
}
