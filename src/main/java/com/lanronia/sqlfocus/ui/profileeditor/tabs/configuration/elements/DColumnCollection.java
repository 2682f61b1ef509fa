/*
 * Holds an ordered list of column configurations, kept in the order added and with repeats
 * allowed, which DDataTableConfiguration.addColumns copies from.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

import java.util.LinkedList;
import java.util.List;

public class DColumnCollection {
	private List<DColumnConfiguration> columns;
	
	public DColumnCollection() {
		columns = new LinkedList<DColumnConfiguration>();
	}

	public void addColumn(DColumnConfiguration column) {
		columns.add(column);
	}
	
	public List<DColumnConfiguration> getColumns() {
		return columns;
	}

}
