/*
 * Defines a report part that fetches its data asynchronously and pushes the result to
 * java.util.Observer listeners, so observers should be registered before createDataRequest is
 * called.
 */
package com.lanronia.sqlfocus.reporting.datarequest;

import java.util.Observer;

/**
 * The data of one part of a profile report. It tells its observers its result: a data model for a
 * table, or a list of images for a chart.
 */
public interface IProfileReportDataRequest {

	/** How wide the report's images are, in pixels. */
	void setImageWidth(int imageWidth);

	/** Asks for the data; the result comes to the observers later. */
	void createDataRequest();

	/**
	 * Tells whether the result is a list of images rather than a data model.
	 */
	boolean isChartRequest();

	void addObserver(Observer observer);
}
