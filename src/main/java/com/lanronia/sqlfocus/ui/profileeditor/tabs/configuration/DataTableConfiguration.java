/*
 * Describes one data table: its columns, the union of their statistics, its isolations, the tabs
 * it can appear in and optional per-tab isolation constraints. addColumn also collects each
 * column's statistics and allows at most one expandable column. getTabs filters the tab list
 * against the caller's isolations, using the constraints registered with setTabIsolations.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticUtils;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a configuration for a data table in a tab.
 */
public class DataTableConfiguration implements IDataTableConfiguration {

	private String id;

	private DataTableType type;
	private List<IColumnConfiguration> columns;
	/**
	 * LinkedHashSet keeps statistics in the order their columns were added, and a statistic shared
	 * by several columns is stored once.
	 */
	private Set<StatisticEnum> statistics;
	private List<IIsolation> isolations;

	private IColumnConfiguration sortColumn;

	private String label;

	private List<ITabConfiguration> tabs;
	private DataRequestEnum dataRequestType;
	private Map<ITabConfiguration, Collection<IIsolation>> tabIsolations;
	private StatisticEnum keyStatistic;
	/**
	 * Starts false and is set by the first expandable column that addColumn accepts.
	 */
	private boolean hasExpandableColumn;

	/**
	 * @param id
	 * 		the id of the data table (eg. "main_table")
	 * @param type
	 * 		the type of the data table
	 * @param label
	 * 		the label for the data table if it is of type GRID
	 */
	public DataTableConfiguration(String id, DataTableType type, String label, DataRequestEnum dataRequestType, StatisticEnum keyStatistic) {
		super();
		this.id = id;
		this.type = type;
		this.columns = new LinkedList<IColumnConfiguration>();
		this.statistics = new LinkedHashSet<StatisticEnum>();
		this.isolations = new ArrayList<IIsolation>();
		this.label = label;
		this.tabs = new LinkedList<ITabConfiguration>();
		this.dataRequestType = dataRequestType;
		this.tabIsolations = new HashMap<ITabConfiguration, Collection<IIsolation>>();
		this.keyStatistic = keyStatistic;
	}

	@Override
	public List<ITabConfiguration> getTabs(Collection<IIsolation> filteringIsolations) {
		if (this.tabIsolations.isEmpty()) {
			// With no constraints registered, the live tab list itself is returned rather than a
			// copy, so a caller's changes reach this configuration.
			return this.tabs;
		}
		List<ITabConfiguration> filteredTabs = new ArrayList<ITabConfiguration>();

		for (ITabConfiguration tab : this.tabs) {
			if (canReturn(tab, filteringIsolations)) {
				filteredTabs.add(tab);
			}
		}
		return filteredTabs;
	}

	private boolean canReturn(ITabConfiguration tab, Collection<IIsolation> filteringIsolations) {
		Collection<IIsolation> isolations = this.tabIsolations.get(tab);

		// A tab without registered isolations is kept. A tab with isolations is kept only when
		// StatisticUtils reports them equal to the filtering ones.
		if ((isolations != null) && !StatisticUtils.areIsolationsEqual(isolations, filteringIsolations)) {
			return false;
		}

		return true;
	}

	@Override
	public Map<ITabConfiguration, Collection<IIsolation>> getTabIsolations() {
		return this.tabIsolations;
	}

	public void setTabIsolations(ITabConfiguration tab, Collection<IIsolation> isolations) {
		// A second call for the same tab replaces its earlier isolations.
		this.tabIsolations.put(tab, isolations);
	}

	public void setTabs(List<ITabConfiguration> tabs) {
		// Replaces the list object, so later addTab calls append to the caller's list.
		this.tabs = tabs;
	}

	public void addTab(ITabConfiguration tab) {
		this.tabs.add(tab);
	}

	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public DataTableType getType() {
		return this.type;
	}

	@Override
	public void addColumn(IColumnConfiguration columnConfig) {
		// Duplicates are found with contains, so adding the same column again adds neither it nor
		// its statistics.
		if (!this.columns.contains(columnConfig)) {
			if (this.hasExpandableColumn && columnConfig.isExpandable()) {
				// Thrown before anything is added, so a rejected column leaves the columns and
				// statistics unchanged.
				throw new RuntimeException("Only one column in a table may be expandable. [" + id + "|" + columnConfig.getColumnId() + "]");
			}
			if (columnConfig.isExpandable()) {
				this.hasExpandableColumn = true;
			}
			this.columns.add(columnConfig);
			for (StatisticEnum stat : columnConfig.getStatistics()) {
				this.statistics.add(stat);
			}
		}
	}

	@Override
	public List<IColumnConfiguration> getColumns() {
		return this.columns;
	}

	@Override
	public Set<StatisticEnum> getStatistics() {
		return this.statistics;
	}

	@Override
	public List<IIsolation> getIsolations() {
		return this.isolations;
	}

	@Override
	public void addIsolation(IIsolation isolation) {
		this.isolations.add(isolation);
	}

	@Override
	public IColumnConfiguration getSortColumn() {
		return this.sortColumn;
	}

	public void setSortColumn(IColumnConfiguration sortColumn) {
		this.sortColumn = sortColumn;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public DataRequestEnum getDataRequestType() {
		return this.dataRequestType;
	}

	@Override
	public StatisticEnum getKeyStatistic() {
		return this.keyStatistic;
	}
}
