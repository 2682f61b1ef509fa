/*
 * Holds a profiled session's fixed facts, a settable end time and a map of gathered report data.
 * Only the end time and the map change after construction. The session manager is kept for callers
 * and isn't used here.
 */
package com.lanronia.sqlfocus.reporting.report;

import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a profile report says of its session, and what the report gathered for it.
 */
public class ProfileSessionBean implements IProfileSessionBean {
	private final ISessionManager sessionManager;
	private final String datasourceAlias;
	private final String platform;
	private final long startTime;
	/**
	 * Stays 0 until setEndTime is called.
	 */
	private long endTime;
	/**
	 * Insertion-ordered and keyed by any object. resetReportData empties it in place.
	 */
	private final Map<Object, Object> reportData = new LinkedHashMap<Object, Object>();

	public ProfileSessionBean(ISessionManager sessionManager, String datasourceAlias, String platform, long startTime) {
		this.sessionManager = sessionManager;
		this.datasourceAlias = datasourceAlias;
		this.platform = platform;
		this.startTime = startTime;
	}

	public ISessionManager getSessionManager() {
		return sessionManager;
	}

	public String getDatasourceAlias() {
		return datasourceAlias;
	}

	public String getPlatform() {
		return platform;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** The results gathered for the report, by the request that gave each. */
	public Map<Object, Object> getReportData() {
		return reportData;
	}

	public void resetReportData() {
		reportData.clear();
	}
}
