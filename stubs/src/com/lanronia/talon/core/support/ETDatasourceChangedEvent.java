/*
 * Stand-in for the tools platform's ETDatasourceChangedEvent: a datasource was added (0) or
 * removed (1).
 */
package com.lanronia.talon.core.support;

public class ETDatasourceChangedEvent implements IETModelChangeEvent {
	public static final int ADDED = 0;
	public static final int REMOVED = 1;

	private final int type;
	private final com.lanronia.common.datasource.core.support.IETDatasource datasource;

	public ETDatasourceChangedEvent(int type, com.lanronia.common.datasource.core.support.IETDatasource datasource) {
		this.type = type;
		this.datasource = datasource;
	}

	public int getEventType() {
		return type;
	}

	public com.lanronia.common.datasource.core.support.IETDatasource getDatasource() {
		return datasource;
	}
}
