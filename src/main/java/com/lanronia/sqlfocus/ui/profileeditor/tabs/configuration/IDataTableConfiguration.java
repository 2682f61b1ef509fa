package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface for configuring data tables.
 *
 */
public interface IDataTableConfiguration {
	/**
	 * @return the id of the data table
	 */
	public String getID();
	
	/**
	 * @return The type of the table
	 */
	public DataTableType getType();
	
	/**
	 * @param filteringIsolations 
	 * @return the possible tabs in which the data table will be shown
	 */
	public List<ITabConfiguration> getTabs(Collection<IIsolation> filteringIsolations);
	
	/**
	 * 
	 * @return map of constraints on the tabs for this data table
	 */
	public Map<ITabConfiguration,Collection<IIsolation>> getTabIsolations();
	
	/**
	 * @param columnConfig
	 *            adds the column configuration to the table
	 */
	public void addColumn(IColumnConfiguration columnConfig);

	/**
	 * @param isolation
	 *            add the isolation for the table 
	 */
	public void addIsolation(IIsolation isolation);
	
	/**
	 * 
	 * @return the statistics used in the table
	 */
	public Set<StatisticEnum> getStatistics();

	/**
	 * @return the isolations
	 */
	public List<IIsolation> getIsolations();

	/**
	 * @return the list of columns in the data table
	 */
	public List<IColumnConfiguration> getColumns();

	/**
	 * 
	 * @return the sort column
	 */
	public IColumnConfiguration getSortColumn();
	
	/**
	 * 
	 * @return the data table's label (if it is a data grid)
	 */
	public String getLabel();
	
	/**
	 * 
	 * @return the type of data request the table represents
	 */
	public DataRequestEnum getDataRequestType();

	/**
	 * 
	 * @return the key statistic of the datatable. (e.g. "session id")
	 */
	public StatisticEnum getKeyStatistic();
}
