/*
 * Holds one immutable statistic definition, as read from one line of the statistics files;
 * StatisticProvider creates one per line and indexes it by enum and by id.
 */
package com.lanronia.sqlfocus.core.statistic;

import com.lanronia.sqlfocus.core.configuration.ServerMode;

/**
 * One statistic as a server type reports it.
 */
public class Statistic implements IStatistic {
	private final StatisticEnum statistic;
	/**
	 * The server's id; the provider fills in the enum's name when the line leaves this field
	 * empty.
	 */
	private final String id;
	private final String name;
	private final String description;
	private final DataType type;
	/**
	 * Null means the statistic applies in every mode.
	 */
	private final ServerMode serverMode;
	private final boolean quantitative;
	private final boolean filterable;

	/**
	 * Stores the arguments as given, without checks; the parameter order differs from the file
	 * columns, where type, mode and flags come before name and description.
	 */
	public Statistic(StatisticEnum statistic, String id, String name, String description, DataType type, ServerMode serverMode,
			boolean quantitative, boolean filterable) {
		this.statistic = statistic;
		this.id = id;
		this.name = name;
		this.description = description;
		this.type = type;
		this.serverMode = serverMode;
		this.quantitative = quantitative;
		this.filterable = filterable;
	}

	public StatisticEnum getEnum() {
		return statistic;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public DataType getType() {
		return type;
	}

	public ServerMode getServerMode() {
		return serverMode;
	}

	public boolean isQuantitative() {
		return quantitative;
	}

	public boolean isFilterable() {
		return filterable;
	}

	@Override
	public String toString() {
		// Returns the display name, so a statistic reads as its name wherever it is turned into
		// text.
		return name;
	}
}
