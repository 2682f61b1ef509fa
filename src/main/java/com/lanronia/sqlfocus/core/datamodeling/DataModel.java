package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A request's answer.
 */
public class DataModel implements IDataModel {
	private final List<IDataResult> results;
	private final List<IStatistic> statistics;
	private final boolean partial;

	public DataModel(List<? extends IDataResult> results, List<IStatistic> statistics, boolean partial) {
		this.results = new ArrayList<IDataResult>(results);
		this.statistics = statistics;
		this.partial = partial;
	}

	public Collection<IDataResult> getResults() {
		return results;
	}

	public Iterable<IStatistic> getStatistics() {
		return statistics;
	}

	public boolean isPartial() {
		return partial;
	}
}
