/*
 * Carries a table heading on top of an inherited report request. The profile report wizard prints
 * the title as the table's h2 and takes the columns from the inherited statistics.
 */
package com.lanronia.sqlfocus.reporting.datarequest;

import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.List;

/**
 * A table of a profile report.
 */
public class ReportTableRequest extends ReportAbstractRequest {
	/**
	 * Kept as given. The report escapes it, and a null title prints an empty heading.
	 */
	private final String title;

	public ReportTableRequest(ISessionManager sessionManager, String title, DataRequestEnum type, List<StatisticEnum> statistics) {
		super(sessionManager, type, statistics);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
