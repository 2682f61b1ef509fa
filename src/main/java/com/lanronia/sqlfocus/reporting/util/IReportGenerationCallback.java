/*
 * The wizard passes the job through setJob before scheduling it, then adds this as its change
 * listener.
 */
package com.lanronia.sqlfocus.reporting.util;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Hears of the report job: it is given the job, then its changes.
 */
public interface IReportGenerationCallback extends IJobChangeListener {
	void setJob(Job job);
}
