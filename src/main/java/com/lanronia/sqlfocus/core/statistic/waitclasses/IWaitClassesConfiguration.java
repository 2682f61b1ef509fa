/*
 * Supplies the ordered wait-class statistics of one chart configuration; the digester builds each
 * as a lambda that returns an unmodifiable list.
 */
package com.lanronia.sqlfocus.core.statistic.waitclasses;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Collection;

/**
 * The wait classes of a server type's chart, in the order of its series.
 */
public interface IWaitClassesConfiguration {
	Collection<StatisticEnum> getStatistics();
}
