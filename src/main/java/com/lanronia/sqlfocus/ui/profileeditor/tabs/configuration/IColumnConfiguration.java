package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.List;

/**
 * 
 * Interface for a column configuration.
 *
 */
public interface IColumnConfiguration {

	/**
	 * @return the column id
	 */
	public int getColumnId();
	
	/**
	 * 
	 * @return the column type (eg. tree or simple)
	 */
	public ColumnType getType();
	
	/**
	 * @return the header text
	 */
	public String getHeaderText();
	
	/**
	 * @return the weight of the column (for percentage size of the column)
	 */
	public int getWeight();
	
	/**
	 * @return true if the column is in the group, false otherwise
	 */
	public boolean isInGroup();
	
	/**
	 * @return true if the column is visible, false otherwise
	 */
	public boolean isVisible();
	
	/**
	 * @return true if the column is expandable, false otherwise
	 */
	public boolean isExpandable();

	/**
	 * 
	 * @return the main statistic or the bar's statistic for the column
	 */
	public StatisticEnum getMainStatistic();
	
	/**
	 * 
	 * @return the statistics for the column
	 */
	public List<StatisticEnum> getStatistics();
	
	/**
	 * @return a string of metadata (column specific things...)
	 */
	public String getMetadata();
}
