/*
 * Stand-in for the tools platform's IETDBContentProvider: a content provider that connects with JDBC.
 */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.talon.core.support.IETContentProvider;

import java.sql.Connection;
import java.sql.SQLException;

public interface IETDBContentProvider extends IETContentProvider {

	/** Connects, blocking until done; afterwards isConnected tells the outcome. */
	void connect();

	void disconnect();

	/** A new JDBC connection with the datasource's credentials. */
	Connection openConnection() throws SQLException;
}
