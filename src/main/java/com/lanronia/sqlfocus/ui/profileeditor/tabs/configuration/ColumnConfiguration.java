/*
 * Holds the settings of one table column and its list of statistics. The list keeps insertion
 * order and skips duplicates, so the first statistic added becomes the main one.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a column in a data table in a tab.
 */
public class ColumnConfiguration implements IColumnConfiguration {
	private int columnId;
	/**
	 * Returned directly by getStatistics, so changes made through that list also show up in
	 * getMainStatistic.
	 */
	private List<StatisticEnum> statistics;
	private boolean inGroup;
	private boolean visible;
	private boolean expand;
	private ColumnType type;
	private String headerText;
	private int weight;
	private String metadata;

	public ColumnConfiguration(int columnId, String headerText, boolean inGroup, boolean visible, boolean expand, ColumnType type, int weight, String metadata) {
		super();
		this.columnId = columnId;
		this.headerText = headerText;
		this.inGroup = inGroup;
		this.visible = visible;
		this.expand = expand;
		this.type = type;
		this.weight = weight;
		this.metadata = metadata;
		this.statistics = new LinkedList<StatisticEnum>();
	}

	public void addStatistic(StatisticEnum stat) {
		// A statistic already present is ignored and keeps its first position.
		if(!this.statistics.contains(stat)){
			this.statistics.add(stat);
		}
	}

	@Override
	public List<StatisticEnum> getStatistics() {
		return this.statistics;
	}

	@Override
	public StatisticEnum getMainStatistic() {
		// Throws IndexOutOfBoundsException until addStatistic has been called at least once.
		return this.statistics.get(0);
	}

	@Override
	public ColumnType getType() {
		return this.type;
	}

	@Override
	public String getHeaderText() {
		return this.headerText;
	}

	@Override
	public int getColumnId() {
		return this.columnId;
	}

	@Override
	public boolean isInGroup() {
		return this.inGroup;
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public boolean isExpandable() {
		return this.expand;
	}

	@Override
	public int getWeight() {
		return this.weight;
	}

	@Override
	public String getMetadata() {
		return this.metadata;
	}

}
