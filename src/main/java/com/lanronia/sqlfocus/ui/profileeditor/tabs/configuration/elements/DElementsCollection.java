/*
 * Top-level container that gathers tab configurations and data table configurations in insertion
 * order, along with a server version string. Each add call appends without checking for
 * duplicates. The getters hand back the live collections, so changes made through them affect this
 * object.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

import java.util.Collection;
import java.util.LinkedList;

public class DElementsCollection {
	
	private Collection<DTabConfiguration> tabs;
	private Collection<DDataTableConfiguration> tables;
	private String serverVersion;
	
	public DElementsCollection() {
		tabs = new LinkedList<DTabConfiguration>();
		tables = new LinkedList<DDataTableConfiguration>();		
	}
	
	public void addTab(DTabConfiguration tab) {
		tabs.add(tab);
	}
	
	public Collection<DTabConfiguration> getTabs() {
		return tabs;
	}
	
	public void addTable(DDataTableConfiguration table) {
		tables.add(table);
	}

	public Collection<DDataTableConfiguration> getTables() {
		return tables;
	}
	
	public String getServerVersion() {
		return serverVersion;
	}
	
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
}
