package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.Collection;

/**
 * The answer to a data request.
 */
public interface IDataModel {

	/** The rows, in order; empty rather than null. */
	Collection<IDataResult> getResults();

	/** The statistics of the rows, in order. */
	Iterable<IStatistic> getStatistics();

	/** Whether the model was computed while the session was still collecting. */
	boolean isPartial();
}
