/*
 * Read access to values keyed by statistic; containsKey separates a stored null from a key that is
 * absent.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

/**
 * Data with a value per statistic.
 */
public interface IValuedData {

	/** The value, or null when absent. */
	Object getValue(StatisticEnum statistic);

	boolean containsKey(StatisticEnum statistic);

	/** False for grouping rows that carry no values. */
	boolean hasValues();
}
