/*
 * Holds one tab's settings as strings (id, name and image) plus its data tables, kept in the order
 * addTable received them. Duplicates and null are kept as given.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

import java.util.ArrayList;
import java.util.List;

public class DTabConfiguration {

	private String id;
	private String name;
	private String image;
	private List<DDataTable> tables = new ArrayList<DDataTable>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void addTable(DDataTable table) {
		tables.add(table);
	}

	public List<DDataTable> getTables() {
		// The live list is returned, so changes a caller makes show up in this configuration.
		return tables;
	}
}
