/*
 * Stand-in for the tools platform's IETContentProvider: the connection of one datasource.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;

public interface IETContentProvider {

	boolean isConnected();

	boolean isConnecting();

	/** The datasource id. */
	String getUniqueIdentifier();

	IETDatasource getDatasource();

	void addModelChangeListener(IETModelChangeListener listener);

	void removeModelChangeListener(IETModelChangeListener listener);
}
