/*
 * Mutable description of one data table: its id, type, label, sort column, data request type and
 * key statistic, plus lists of columns, isolations and tabs filled through the add methods.
 * Columns arrive in batches from a DColumnCollection, while isolations and tabs are appended one
 * at a time, and the getters return the live lists.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DDataTableConfiguration {

	private String id;
	private String type;
	private String sortColumnId;
	private List<DColumnConfiguration> columns;
	private List<DIsolation> isolations;
	private List<DTab> tabs;
	private String label;
	private String dataRequestType;
	private String keyStatistic;

	public DDataTableConfiguration() {
		columns = new LinkedList<DColumnConfiguration>();
		isolations = new ArrayList<DIsolation>();
		tabs = new LinkedList<DTab>();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}	
	
	public List<DTab> getTabs() {
		return tabs;
	}
	
	public void addTab(DTab tab) {
		tabs.add(tab);
	}
	
	public List<DColumnConfiguration> getColumns() {
		return columns;
	}

	/**
	 * Appends each column of the collection in its order, skipping any already present.
	 * DColumnConfiguration does not override equals, so the check is by instance, and two distinct
	 * objects with identical settings are both kept.
	 */
	public void addColumns(DColumnCollection columns) {
		for (DColumnConfiguration columnConfig : columns.getColumns()) {
			if (!this.columns.contains(columnConfig)) {
				this.columns.add(columnConfig);
			}
		}
	}

	public List<DIsolation> getIsolations() {
		return isolations;
	}

	public void addIsolation(DIsolation isolation) {
		isolations.add(isolation);
	}

	public String getSortColumnId() {
		return sortColumnId;
	}

	public void setSortColumnId(String sortColumnId) {
		this.sortColumnId = sortColumnId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDataRequestType(String dataRequestType) {
		this.dataRequestType = dataRequestType;
	}
	
	public String getDataRequestType() {
		return dataRequestType;
	}

	public void setKeyStatistic(String keyStatistic) {
		this.keyStatistic = keyStatistic;
	}
	
	/**
	 * An unset key statistic reads as the name of StatisticEnum.EMPTY_STATISTIC rather than null,
	 * so callers always get a string back.
	 */
	public String getKeyStatistic() {
		return keyStatistic == null ? StatisticEnum.EMPTY_STATISTIC.name() : keyStatistic;
	}
}
