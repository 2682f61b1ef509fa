/*
 * Stand-in for the tools platform's IConnectCallback.
 */
package com.lanronia.talon.core.commands;

public interface IConnectCallback {
	void onConnect();
}
