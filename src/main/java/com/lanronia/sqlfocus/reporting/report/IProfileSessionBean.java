/*
 * Session facts a profile report prints: alias, platform and a start and end time in milliseconds.
 */
package com.lanronia.sqlfocus.reporting.report;

/**
 * What a profile report says of its session.
 */
public interface IProfileSessionBean {

	String getDatasourceAlias();

	String getPlatform();

	long getStartTime();

	long getEndTime();

	void setEndTime(long endTime);

	/** Forgets what an earlier report gathered. */
	void resetReportData();
}
