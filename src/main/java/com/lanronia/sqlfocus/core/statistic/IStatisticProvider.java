/*
 * Lets callers look up a server type's statistics by enum or by id and list them;
 * StatisticProvider implements it from data files, and StatisticProviders hands out one provider
 * per server type.
 */
package com.lanronia.sqlfocus.core.statistic;

import com.lanronia.sqlfocus.core.configuration.IConfiguration;

import java.util.Collection;

/**
 * The statistics a server type reports from a minimum version on.
 */
public interface IStatisticProvider extends IConfiguration {

	/** The statistic, or null when the server type doesn't report it. */
	IStatistic getStatistic(StatisticEnum statistic);

	/** The statistic with the id or enum name, or null. */
	IStatistic getStatistic(String id);

	/** Every statistic, in definition order. */
	Collection<IStatistic> getStatistics();

	/**
	 * The statistics whose filterable flag is set, kept in definition order.
	 */
	Collection<IStatistic> getFilterableStatistics();
}
