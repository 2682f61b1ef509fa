/*
 * Describes one statistic as one server type reports it; StatisticProvider builds each as a
 * Statistic from one line of its data files, and StatisticValuesUtil formats values by the type
 * reported here.
 */
package com.lanronia.sqlfocus.core.statistic;

import com.lanronia.sqlfocus.core.configuration.ServerMode;

/**
 * What a server type reports of one statistic.
 */
public interface IStatistic {

	StatisticEnum getEnum();

	/** The id the server knows it by; the enum's name unless the server names it (wait classes). */
	String getId();

	String getName();

	String getDescription();

	DataType getType();

	/** The only mode the statistic applies in, or null for every mode. */
	ServerMode getServerMode();

	/** Whether values add up across rows. */
	boolean isQuantitative();

	/** Whether the editor offers it as a filter. */
	boolean isFilterable();
}
