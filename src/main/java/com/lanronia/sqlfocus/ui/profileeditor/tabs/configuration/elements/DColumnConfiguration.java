/*
 * Mutable holder for one column's settings: id, header text, free-form metadata, grouping,
 * visibility, expandability, a type name, a weight and an ordered list of statistics. The
 * constructor gives each new column its defaults, and getMainStatistic treats the first statistic
 * added as the main one.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;

import java.util.LinkedList;
import java.util.List;

public class DColumnConfiguration {

	private int columnId;
	private String headerText;
	private String metadata;
	private boolean inGroup;
	private boolean visible;
	private boolean expandable;
	private String type;
	private int weight;
	private List<DStatistic> statistics;
	
	/**
	 * Defaults are not grouped, visible, not expandable, SIMPLE type and an empty header, while
	 * columnId and weight start at 0 and metadata at null.
	 */
	public DColumnConfiguration() {
		statistics = new LinkedList<DStatistic>();
		
		inGroup = false;
		visible = true;
		expandable = false;
		type = ColumnType.SIMPLE.toString();
		headerText = "";
	}
	
	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public boolean isInGroup() {
		return inGroup;
	}

	public void setInGroup(boolean inGroup) {
		this.inGroup = inGroup;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public void addStatistic(DStatistic statistic) {
		statistics.add(statistic);
	}
	
	public List<DStatistic> getStatistics() {
		return statistics;
	}
	
	/**
	 * Returns the id of the first statistic added, or null when none has been added, so the order
	 * of addStatistic calls decides the result.
	 */
	public String getMainStatistic() {
		return !statistics.isEmpty() ? statistics.get(0).getId() : null;
	}
	
	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
	
	public String getMetadata() {
		return metadata;
	}
	
	public void setMetadata(String metadata) {
		this.metadata = metadata;		
	}
}
