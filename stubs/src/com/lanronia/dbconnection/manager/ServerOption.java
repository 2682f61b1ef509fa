/*
 * Stand-in for the connection layer's ServerOption: one named connection option of a server.
 */
package com.lanronia.dbconnection.manager;

public class ServerOption {
	private final String name;
	private final Object value;

	public ServerOption(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
