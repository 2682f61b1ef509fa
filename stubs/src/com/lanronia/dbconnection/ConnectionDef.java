/*
 * Stand-in for the connection layer's connection definition: where and as whom to connect.
 */
package com.lanronia.dbconnection;

public class ConnectionDef {
	private final String url;
	private final String user;
	private final String password;

	public ConnectionDef(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
